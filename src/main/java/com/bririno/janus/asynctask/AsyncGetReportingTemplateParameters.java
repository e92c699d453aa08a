/*
 * Loads a report template's parameters from the server and, depending on the result, either opens
 * a parameter form or offers a yes/no choice for a report with no parameters. doInBackground
 * fetches the body, and onPostExecute parses its "items" array into ReportTemplateParameter
 * objects. An empty list leads to the choice dialog, whose two buttons take different routes. The
 * ok route asks ReportingAction for a template id, comes back through setTemplateId, sends a
 * create-report request and ends in reportGeneratorResponse. The jsonObject field and the choice
 * dialog are shared by these callbacks, so the click handler must set both before the callbacks
 * run.
 */
package com.bririno.janus.asynctask;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.DialogYesNo;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.ReportTemplateParameter;
import com.bririno.janus.model.ResponseStatus;
import com.bririno.janus.model.User;
import com.bririno.janus.reporting.GenerateReport;
import com.bririno.janus.reporting.ParameterRecalculation;
import com.bririno.permissionmanager.PermissionListener;
import com.bririno.permissionmanager.PermissionManager;
import com.faac.jms.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The context must be a MenuActivity, because the loading view, the fragment manager and the
 * dialogs are all reached by casting it. The instance is passed as the callback to
 * ReportingAction, which calls setTemplateId and reportGeneratorResponse on it.
 */
public class AsyncGetReportingTemplateParameters extends AsyncTask<String, Integer, String> implements AsyncResponseTemplateId, AsyncResponseReportGenerated {

    private final Context context;
    private final JasperResource group;
    private final JasperResource template;
    /**
     * Holds the parameters picked in a dialog click handler, so that setTemplateId can put them in
     * the request it builds after the template id arrives.
     */
    private JSONObject jsonObject;
    /**
     * Created only in the no-parameter branch of onPostExecute; setTemplateId and
     * reportGeneratorResponse dereference it, so they rely on that branch having run first.
     */
    private DialogYesNo dialogSychronouslyGenerationChoice = null;

    public AsyncGetReportingTemplateParameters(Context context, JasperResource group,
                                               JasperResource template) {
        this.context = context;
        this.group = group;
        this.template = template;
    }

    private static final String TEMPLATE_PARAMETER = "templateparameter";

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            // publishProgress triggers onProgressUpdate on the UI thread, which shows the loading
            // view before the blocking request starts.
            publishProgress();
            result = AsyncTaskUtils.standardConnection(context, strings);
        } catch (Exception e) {
            // Any failure becomes the "error" sentinel, which onPostExecute turns into the
            // connection error dialog.
            result = "error";
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        AsyncTaskUtils.showLoading(((MenuActivity) context).findViewById(R.id.loading));
    }

    @Override
    protected void onPostExecute(String result) {
        // The loading view is hidden first so it goes away on every path, including a null result,
        // which ends the method with nothing shown.
        AsyncTaskUtils.hideLoading(((MenuActivity) context).findViewById(R.id.loading));

        if (result != null) {
            Properties properties = Data.loadProperties(context);

            if (result.equalsIgnoreCase("error")) {
                // The message comes from the loaded properties and falls back to "Connection
                // Error" when the key is missing.
                ManageDialog.openDialog(properties.getProperty("error_connection", "Connection Error"), context);
            } else {
                try {
                    Timber.i("result: %s", result);
                    Gson gson = new Gson();

                    JSONArray items = null;
                    JSONObject obj = null;
                    ResponseStatus response = null;

                    // If the body is not valid JSON, obj and response both stay null.
                    try {
                        obj = new JSONObject(result);
                        response = gson.fromJson(result, ResponseStatus.class);
                    } catch (JSONException e) {
                        Timber.e("error reading report parameters json");
                    }

                    // A null response is handled like an ok status, so an unparsable body carries
                    // on with an empty parameter list into the no-parameter branch. Any other
                    // status ends here without a dialog.
                    if (response == null ||
                            response.getStatus().name().equalsIgnoreCase("ok")) {

                        List<ReportTemplateParameter> reportTemplateParameters = new ArrayList<>();

                        if (obj != null) {
                            try {
                                // Each array entry wraps its parameter under the
                                // "templateparameter" key, for example
                                // {"templateparameter":{...}}, and only that inner object is
                                // deserialized.
                                items = obj.getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    reportTemplateParameters.add(gson.fromJson(items.getJSONObject(i).getJSONObject(TEMPLATE_PARAMETER).toString(),
                                            ReportTemplateParameter.class));
                                }
                            } catch (Exception e) {
                                // A failure partway through stops the loop but keeps the
                                // parameters already added, so a bad later entry still leaves a
                                // shorter, non-empty list.
                                Timber.i(e, "Error reading report parameters array");
                            }
                        }

                        // An empty list leads to the generation choice dialog. One or more
                        // parameters opens the GenerateReport form instead.
                        if (reportTemplateParameters.isEmpty()) {
                            //reports without parameters generation
                            ParameterRecalculation params = new ParameterRecalculation(reportTemplateParameters);

                            // show the choice of the async reports
                            ReportingAction action = new ReportingAction();
                            // The cancel handler uses url, token and the action created here,
                            // while the ok handler reads its own copies at click time.
                            String url = Utils.getServerUrl(context);
                            String token = Utils.getToken(context);
                            dialogSychronouslyGenerationChoice = new DialogYesNo(context, R.style.myDialog,
                                    LocalizationManager.getLocalizedValue(context, "reporting.creation_choice"),
                                    LocalizationManager.getLocalizedValue(context, "generic.info"));
                            dialogSychronouslyGenerationChoice.show();

                            dialogSychronouslyGenerationChoice.findViewById(R.id.ok).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // jsonObject must be set before getTemplateId runs,
                                            // because the setTemplateId callback reads it when it
                                            // builds the request. This route passes false to
                                            // getSettedParams.
                                            jsonObject = params.getSettedParams(false);
                                            ReportingAction action = new ReportingAction();
                                            String serverUrl = Utils.getServerUrl(context),
                                                    token = Utils.getToken(context);

                                            // Both routes first check storage read and write
                                            // permissions, and a denial only dismisses the choice
                                            // dialog.
                                            PermissionManager.with(context)
                                                    .setPermissionListener(new PermissionListener() {
                                                        @Override
                                                        public void onPermissionGranted() {
                                                            // Passing this makes ReportingAction deliver the id
                                                            // through setTemplateId.
                                                            action.getTemplateId(serverUrl, token,
                                                                    context, template,
                                                                    AsyncGetReportingTemplateParameters.this);
                                                            // hide buttons
                                                            dialogSychronouslyGenerationChoice.hideButtons();
                                                            //show loader
                                                            dialogSychronouslyGenerationChoice.showLoader();
                                                            // change title and copy
                                                            dialogSychronouslyGenerationChoice.setTitle(
                                                                    LocalizationManager.getLocalizedValue(context, "generic.info")
                                                            );
                                                            dialogSychronouslyGenerationChoice.setMessage(
                                                                    LocalizationManager.getLocalizedValue(context, "generic.sending_request")
                                                            );
                                                        }

                                                        @Override
                                                        public void onPermissionDenied(List<String> deniedPermissions) {
                                                            dialogSychronouslyGenerationChoice.dismiss();
                                                        }
                                                    }).setDeniedMessage(LocalizationManager.getLocalizedValue(context, R.string.permission_deniedMessage))
                                                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    .check();

                                        }

                                    });

                            dialogSychronouslyGenerationChoice.findViewById(R.id.cancel).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The cancel route passes true to getSettedParams and
                                            // skips the template-id step, calling generateReport
                                            // directly with group and template.
                                            jsonObject = params.getSettedParams(true);

                                            PermissionManager.with(context)
                                                    .setPermissionListener(new PermissionListener() {
                                                        @Override
                                                        public void onPermissionGranted() {
                                                            action.generateReport(url, token,
                                                                    context, jsonObject, group, template);
                                                            // The dialog is dismissed right after generation is
                                                            // started, so this route gets no done or error
                                                            // dialog from this class.
                                                            dialogSychronouslyGenerationChoice.dismiss();
                                                        }

                                                        @Override
                                                        public void onPermissionDenied(List<String> deniedPermissions) {
                                                            dialogSychronouslyGenerationChoice.dismiss();
                                                        }
                                                    }).setDeniedMessage(LocalizationManager.getLocalizedValue(context, R.string.permission_deniedMessage))
                                                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    .check();

                                        }
                                    });
                        } else {
                            //show generate report page
                            GenerateReport generateReport = new GenerateReport();
                            // The form receives group, template and the parsed parameters before
                            // it is shown.
                            generateReport.setParams(group, template, reportTemplateParameters);
                            FragmentManager fragmentManager = ((MenuActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content, generateReport);
                            // The back stack entry lets Back return to the screen that started the
                            // request.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                } catch (Exception e) {
                    Timber.i(e, "Error managing server response");
                }
            }
        }
    }

    @Override
    public void setTemplateId(Integer id) {
        // A null id means no template was found, so the waiting dialog is closed and the error
        // dialog shown instead.
        if (id != null) {
            try {

                // The request has three parts: the action to run with the chosen parameters, the
                // output settings and the notification settings.
                JSONObject action = new JSONObject();
                action.put("templateId", id);
                // cultureId is read from the User singleton at the moment the id arrives.
                action.put("cultureId", User.getInstance().cultureId);
                action.put("reportName", template.name);
                action.put("parameters", jsonObject);
                action.put("type", "CREATE_REPORT");
                action.put("priority", "NORMAL");

                JSONObject output = new JSONObject();
                // Output is a PDF, with saving to a shared folder or FTP server turned off and
                // retention set to OVERWRITE.
                output.put("fileExtensions", "PDF");
                output.put("saveOnSharedFolder", false);
                output.put("saveOnFtpServer", false);
                output.put("selectedRetentionType", "OVERWRITE");
                output.put("selectedRetentionTimeType", "");
                output.put("selectedLastDocuments", 0);
                output.put("reportViewName", "");

                JSONObject notification = new JSONObject();
                notification.put("attachOutputFiles", false);
                notification.put("sendFailure", false);

                JSONObject params = new JSONObject();
                params.put("action", action);
                params.put("output", output);
                params.put("visibleToTenant", true);
                params.put("notification", notification);


                // this is the callback, so the server's answer arrives in reportGeneratorResponse.
                new ReportingAction().performAsyncReport(Utils.getServerUrl(context),
                        Utils.getToken(context),
                        context,
                        params,
                        this);
            } catch (JSONException e) {
                // On a JSONException nothing is sent.
                e.printStackTrace();
            }
        } else {
            dialogSychronouslyGenerationChoice.dismiss();
            showErrorDialog();
        }
    }


    @Override
    public void reportGeneratorResponse(String response) {
        // The waiting dialog is closed before either outcome is shown.
        dialogSychronouslyGenerationChoice.dismiss();
        // Only an empty string counts as failure; any other response text shows the done message.
        if (response.equals("")) {
            showErrorDialog();
        } else {
            // The dialog is built on the main layout's context, and Back closes it the same way as
            // the close button.
            new GenericDialog(MenuActivity.getMainLayout().getContext(),
                    LocalizationManager.getLocalizedValue(context, "generic.done")) {
                @Override
                protected void onClickCloseDialog() {
                    dismiss();
                }

                @Override
                public void onBackPressed() {
                    onClickCloseDialog();
                }
            }.show();
        }
    }

    /**
     * Used by the null-id path of setTemplateId and by an empty reportGeneratorResponse; Back
     * closes it the same way as the close button.
     */
    private void showErrorDialog() {
        new GenericDialog(MenuActivity.getMainLayout().getContext(),
                LocalizationManager.getLocalizedValue(context, "generic.error")) {
            @Override
            protected void onClickCloseDialog() {
                dismiss();
            }

            @Override
            public void onBackPressed() {
                onClickCloseDialog();
            }
        }.show();
    }
}
