/*
 * Builds and runs a report-parameter form for one report template inside a monitoring screen.
 * setParams(group, template, parameters) must be called before the view is created, because create
 * reads the group and template names for the breadcrumb title. Then one ReportingFormElement is
 * built per visible typed parameter, and these elements are kept across view recreation. Tapping
 * the generate button runs checkParameters, then generateReportOrShowErrorDialog, then a
 * storage-permission check, then generateReportSynchronously. That last step either sends the
 * request at once or takes an asynchronous route: getTemplateId, then setTemplateId, then
 * performAsyncReport, then reportGeneratorResponse. formElements, reportParameters and the choice
 * dialog are the state that all these steps share.
 */
package com.bririno.janus.reporting;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.asynctask.AsyncResponseReportGenerated;
import com.bririno.janus.asynctask.AsyncResponseTemplateId;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.content.Tile2;
import com.bririno.janus.dialog.DialogYesNo;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.dialog.GenericDialogContents;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.ReportTemplateParameter;
import com.bririno.janus.model.ReportTemplateParameterRuleType;
import com.bririno.janus.model.TemplateParameterState;
import com.bririno.janus.model.User;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.bririno.permissionmanager.PermissionListener;
import com.bririno.permissionmanager.PermissionManager;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as the callback target for both asynchronous steps, template-id lookup and job
 * submission, so ReportingAction calls back into this instance.
 */
public class GenerateReport extends MonitoringSuper implements AsyncResponseTemplateId, AsyncResponseReportGenerated {

    /**
     * Root inflated in create and returned by onCreateView; every findViewById here searches under
     * it.
     */
    private View view;
    /**
     * Breadcrumb format with the group first and the template second, e.g. group "A" and template
     * "B" give "A > B".
     */
    private static final String BREAD_CRUMP = "%s > %s";
    /**
     * Replaced in each create from the reporting tile list and walked by setFooterTile to build
     * the footer buttons.
     */
    private List<Tile> tilesList = new ArrayList<>();
    /**
     * Shared with every ReportingFormElement constructor and with ParameterRecalculation, which
     * builds the request from it at generation time.
     */
    private List<ReportTemplateParameter> reportParameters = new ArrayList<>();
    /**
     * Both group and template must be set through setParams before onCreateView, since create and
     * setTemplateId dereference them.
     */
    private JasperResource group;
    private JasperResource template;
    /**
     * Final and built only once; with the retained instance it outlives each view, and its order
     * follows the order of the visible parameters that have a type.
     */
    private final List<ReportingFormElement> formElements = new ArrayList<>();
    /**
     * Stays null until the all-valid branch of generateReportOrShowErrorDialog; setTemplateId and
     * reportGeneratorResponse dismiss it, so they rely on that branch having run first.
     */
    private DialogYesNo dialogSychronouslyGenerationChoice = null;

    public GenerateReport() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps fields such as formElements alive across configuration changes, which lets create
        // reattach existing elements instead of rebuilding them and losing entered values.
        setRetainInstance(true);
        // create assigns view, so it must run before view is returned.
        create(inflater);
        return view;
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // With a null root the layout_* attributes of the layout's root element are not applied.
        view = inflater.inflate(R.layout.generate_report_view, null);
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "reporting.create_report"));
        // getReportKeys yields a map with "key" and "localKey"; when the localized lookup gives
        // null or empty, the raw template name is shown instead.
        Map<String, String> templateKeys = ReportingUtils.getReportKeys("name", this.template.name);
        String templateName = LocalizationManager.getLocalizedValueLocalKey(getActivity(), templateKeys.get("key"), templateKeys.get("localKey"));
        if (templateName == null || templateName.isEmpty()) {
            templateName = this.template.name;
        }
        Map<String, String> groupKeys = ReportingUtils.getReportKeys("group", this.group.name);
        String groupName = LocalizationManager.getLocalizedValueLocalKey(getActivity(), groupKeys.get("key"), groupKeys.get("localKey"));
        if (groupName == null || groupName.isEmpty()) {
            groupName = this.group.name;
        }
        ((TextView) view.findViewById(R.id.title)).setText(String.format(BREAD_CRUMP, groupName, templateName));
        // On the first creation the elements are built from the parameters. Later creations move
        // the existing element views into the new container, removing each from its old parent
        // first, because a view with a parent cannot be added again.
        if (formElements.isEmpty())
            setParams();
        else {
            LinearLayout cont = view.findViewById(R.id.params_container);
            for (ReportingFormElement el : formElements) {
                if (el.element.getParent() != null) {
                    ((ViewGroup) el.element.getParent()).removeView(el.element);
                }
                // Rebinds the element to the current activity, since the retained element may
                // still point to the activity that created it.
                el.setContext(getActivity());
                cont.addView(el.element);
            }
        }

        setGenerateReportButton();
        // The footer is rebuilt on every create from the reporting tile list and then customised
        // by setFooterTile.
        tilesList = Tile2.getTiles(Tile2.getReportingTileList(getActivity()));
        String headerTitle = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.data_analysis");
        addFooter(tilesList, (LinearLayout) view, this, headerTitle, R.color.footer_reporting_title, R.color.footer_reporting, R.drawable.arrow_footer_report);
        setFooterTile();
    }

    private void setGenerateReportButton() {
        TextView textView = view.findViewById(R.id.create_report_text);
        textView.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "reporting.create_the_report"));
        RelativeLayout relativeLayout = view.findViewById(R.id.generate_report_button);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateReportOrShowErrorDialog(checkParameters());
            }
        });
    }

    /**
     * Parameters that are hidden or have a null type get no element, and so checkParameters never
     * sees them. The four select types all share the checkbox builder. A type not listed in the
     * switch also produces no element.
     */
    private void setParams() {
        LinearLayout cont = view.findViewById(R.id.params_container);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (ReportTemplateParameter param : reportParameters) {
            if (param.type != null && param.isVisible) {
                switch (param.type) {
                    case SINGLE_VALUE:
                        addSimpleEditText(param, layoutInflater, cont);
                        break;
                    case SINGLE_VALUE_TEXT:
                        addTextEditText(param, layoutInflater, cont);
                        break;
                    case SINGLE_VALUE_NUMBER:
                        addNumberEditText(param, layoutInflater, cont);
                        break;
                    case SINGLE_SELECT_RADIO:
                    case SINGLE_SELECT:
                    case MULTI_SELECT:
                    case MULTI_SELECT_CHECKBOX:
                        addMultiSelectCheckbox(param, layoutInflater, cont);
                        break;
                    case SINGLE_VALUE_DATETIME:
                        addSingleDateTime(param, layoutInflater, cont);
                        break;
                    case SINGLE_VALUE_DATE:
                        addDate(param, layoutInflater, cont);
                        break;
                    case SINGLE_VALUE_TIME:
                        addTime(param, layoutInflater, cont);
                        break;
                    case BOOLEAN:
                        addSwitchButton(param, layoutInflater, cont);
                        break;
                }
            }
        }
    }

    /**
     * Each add* helper follows the same pattern: construct an element bound to the shared
     * parameter list, take its view, record the element in formElements, then add the view to the
     * container.
     */
    private void addSimpleEditText(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View simpleText = element.getSimpleEditText();
        formElements.add(element);
        cont.addView(simpleText);
    }

    private void addTextEditText(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View textText = element.getTextEditText();
        formElements.add(element);
        cont.addView(textText);
    }

    private void addNumberEditText(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View numberText = element.getNumberEditText();
        formElements.add(element);
        cont.addView(numberText);
    }

    private void addSwitchButton(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View switchView = element.getSwitchElement();
        formElements.add(element);
        cont.addView(switchView);
    }

    /**
     * Date-time uses the shared picker layout with both pickers visible. addDate and addTime reuse
     * the same layout and hide one part, and the full-width, wrap-height params are set before the
     * element wraps the picker.
     */
    private void addSingleDateTime(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View datePicker = layoutInflater.inflate(R.layout.reporting_datepicker, null, false);
        datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View dateTimeElement = element.getDateAndTimeElement(datePicker);
        formElements.add(element);
        cont.addView(dateTimeElement);
    }

    private void addDate(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View datePicker = layoutInflater.inflate(R.layout.reporting_datepicker, null);
        datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hiding the time part leaves only the date picker for SINGLE_VALUE_DATE.
        datePicker.findViewById(R.id.time_picker).setVisibility(View.GONE);
        View dateTimeElement = element.getDateAndTimeElement(datePicker);
        formElements.add(element);
        cont.addView(dateTimeElement);
    }

    private void addTime(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View datePicker = layoutInflater.inflate(R.layout.reporting_datepicker, null, false);
        datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hiding the date part leaves only the time picker for SINGLE_VALUE_TIME.
        datePicker.findViewById(R.id.date_picker).setVisibility(View.GONE);
        View dateTimeElement = element.getDateAndTimeElement(datePicker);
        formElements.add(element);
        cont.addView(dateTimeElement);
    }

    private void addMultiSelectCheckbox(ReportTemplateParameter param, LayoutInflater layoutInflater, LinearLayout cont) {
        ReportingFormElement element = new ReportingFormElement(group, template, layoutInflater, param, getActivity(), reportParameters);
        View multiSelectView = element.getMultiSelectCheckbox();
        formElements.add(element);
        cont.addView(multiSelectView);
    }

    @Override
    protected void setFooterTile() {
        for (Tile el : tilesList) {
            ImageButton btn = addFooterTile((ViewGroup) view, this, el);
            if (el.getFunction().equals(OnClickTile.TileFunction.REPORT_CREATION)) {
                btn.setImageResource(R.drawable.icon_custom_reports_over);
            } else {
                OnClickTile.chooseFunction(el.getFunction(), tilesList, btn);
            }
        }
    }


    /**
     * Only replaces the list; elements already in formElements are not rebuilt.
     */
    public void setReportParameters(List<ReportTemplateParameter> reportParameters) {
        this.reportParameters = reportParameters;
    }

    /**
     * Must precede onCreateView; elements are built from these values only while formElements is
     * empty.
     */
    public void setParams(JasperResource group, JasperResource template, List<ReportTemplateParameter> reportParameters) {
        this.group = group;
        this.template = template;
        this.reportParameters = reportParameters;
    }

    public JasperResource getTemplate() {
        return template;
    }

    /**
     * For each incoming state, formElements is scanned linearly and the scan stops at the first
     * element whose parameter id matches. That parameter's options are cleared and refilled in
     * place, and the element redraws. States with no matching element are ignored. For example, 3
     * states against 5 elements cost at most 15 id comparisons.
     */
    public void refreshViews(List<TemplateParameterState> newParams) {

        for (TemplateParameterState newParam : newParams) {
            boolean find = false;
            for (int i = 0; i < formElements.size() && !find; i++) {
                ReportTemplateParameter current = formElements.get(i).param;

                if (current.id.equals(newParam.id)) {
                    Timber.i("previous options size: %s", current.options.size());
                    current.options.clear();
                    current.options.addAll(newParam.options);
                    Timber.i("new options size: " + current.options.size() + " state options: " + newParam.options.size());
                    Timber.i("refresh options");
                    formElements.get(i).refreshElement();
                    find = true;
                }
            }
        }
    }

    /**
     * A parameter counts as mandatory when its flag is set or any of its validation rules has type
     * MANDATORY; the rule loop stops at the first such rule. Optional parameters are never
     * checked, and BOOLEAN falls into the default case, so it always passes. The result lists the
     * ids of failing parameters, and an empty list means the form may be submitted.
     */
    private List<String> checkParameters() {
        List<String> wrongParams = new ArrayList<>();
        for (ReportingFormElement e : formElements) {
            boolean isValidated = true;
            ReportTemplateParameterRuleType elemType;
            boolean isMandatory = false;
            for (int i = 0; i < e.param.validationRules.size() && !isMandatory;i++) {
                elemType = e.param.validationRules.get(i).type;
                isMandatory = elemType.equals(ReportTemplateParameterRuleType.MANDATORY);
            }
            Timber.i("elemen: "+ e.param.label + " is mandatory: "+e.param.isMandatory+" "+isMandatory);
            if (e.param.isMandatory || isMandatory) {
                // type is never null here, because setParams only builds elements for parameters
                // with a non-null type.
                switch (e.param.type) {
                    case SINGLE_VALUE:
                    case SINGLE_VALUE_NUMBER:
                    case SINGLE_VALUE_TEXT:
                        isValidated = e.checkSingleValue();
                        break;
                    case SINGLE_VALUE_DATE:
                    case SINGLE_VALUE_TIME:
                    case SINGLE_VALUE_DATETIME:
                        isValidated = e.checkDateTime();
                        break;
                    case MULTI_SELECT_CHECKBOX:
                    case MULTI_SELECT:
                    case SINGLE_SELECT_RADIO:
                    case SINGLE_SELECT:
                        isValidated = e.checkIsMandatoryMultiSelect();
                        break;
                    default:
                        isValidated = true;
                }
                Timber.i(" add element: "+(!isValidated)+" element type: "+e.param.type.name());
                if (!isValidated) {
                    wrongParams.add(e.param.id);
                }
            }
        }

        return wrongParams;
    }

    private void generateReportOrShowErrorDialog(List<String> wrongParams){
        // Any failure shows a warning dialog and then marks every element. Marking true flags a
        // failing field and false clears a flag left from an earlier attempt. Date and time fields
        // use their own header marker, and BOOLEAN switches have no marker.
        if (!wrongParams.isEmpty()) {
            GenericDialogContents dialogContents = new GenericDialogContents(getActivity(), R.style.myDialog, R.layout.dialog) {
                @Override
                public void onClickOkDialog() {
                    dismiss();
                }
            };
            TextView message = new TextView(getActivity());
            String popup_complete_all_fields = LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "reporting.popup_complete_all_fields");
            message.setText(popup_complete_all_fields);
            message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            message.setPadding(20, 20, 20, 20);
            message.setTextSize(18);
            message.setTextColor(getActivity().getResources().getColor(R.color.grey_words));
            dialogContents.setContentWarning(message, LocalizationManager.getLocalizedValue(getActivity(), "generic.info"));
            dialogContents.show();
            for (ReportingFormElement e : formElements) {
                boolean marked = wrongParams.contains(e.param.id);
                switch (e.param.type) {
                    case SINGLE_VALUE_DATE:
                    case SINGLE_VALUE_TIME:
                    case SINGLE_VALUE_DATETIME:
                        e.setWrongParamHeaderDateTime(marked);
                        break;
                    case BOOLEAN:
                        break;
                    default:
                        e.setWrongParamHeader(marked);
                        break;
                }
            }
        }
        else {
            // When every check passes, a yes/no dialog offers the two modes. Its cancel button
            // starts asynchronous generation and its ok button starts synchronous generation; both
            // first ask for external-storage read and write permission.
            dialogSychronouslyGenerationChoice = new DialogYesNo(getActivity(), R.style.myDialog, LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "reporting.creation_choice"), LocalizationManager.getLocalizedValue(getActivity(), "generic.info"));
            dialogSychronouslyGenerationChoice.show();
            dialogSychronouslyGenerationChoice.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionManager
                            .with(getActivity())
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // The dialog is not dismissed here, because
                                    // generateReportSynchronously(false) turns it into a loader
                                    // that the later callbacks dismiss.
                                    generateReportSynchronously(false);
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {
                                    // On denial the dialog is dismissed and nothing is generated.
                                    dialogSychronouslyGenerationChoice.dismiss();

                                }
                            })
                            .setDeniedMessage(LocalizationManager.getLocalizedValue(GenerateReport.this.getActivity(), R.string.permission_deniedMessage))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();

                }
            });

            dialogSychronouslyGenerationChoice.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionManager
                            .with(getActivity())
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // In synchronous mode the dialog closes right after the
                                    // request is started.
                                    generateReportSynchronously(true);
                                    dialogSychronouslyGenerationChoice.dismiss();
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {
                                    dialogSychronouslyGenerationChoice.dismiss();

                                }
                            })
                            .setDeniedMessage(LocalizationManager.getLocalizedValue(GenerateReport.this.getActivity(), R.string.permission_deniedMessage))
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();

                }
            });
        }
    }

    /**
     * The flag selects the route. First all error markers are cleared, using the same per-type
     * split as the error branch, and the request is built from reportParameters.
     */
    private void generateReportSynchronously(boolean synchronously) {
        for (ReportingFormElement e : formElements) {
            switch (e.param.type) {
                case SINGLE_VALUE_DATE:
                case SINGLE_VALUE_TIME:
                case SINGLE_VALUE_DATETIME:
                    e.setWrongParamHeaderDateTime(false);
                    break;
                case BOOLEAN:
                    break;
                default:
                    e.setWrongParamHeader(false);
                    break;
            }
        }
        JSONObject request = new ParameterRecalculation(reportParameters).getSettedParams(synchronously);
        if(synchronously) {
            // Synchronous route: the built request goes straight to generateReport, with no
            // callback to this instance.
            new ReportingAction().generateReport(Utils.getServerUrl(Objects.requireNonNull(getActivity())), Utils.getToken(getActivity()), getActivity(), request);
        }
        else {
            // Asynchronous route: only the template id is fetched here, with this instance as
            // callback. The job itself is sent later by setTemplateId, while the dialog meanwhile
            // shows a loader and a sending-request message.
            new ReportingAction().getTemplateId(Utils.getServerUrl(Objects.requireNonNull(getActivity())), Utils.getToken(getActivity()), getActivity(), null, this);
            dialogSychronouslyGenerationChoice.hideButtons();
            dialogSychronouslyGenerationChoice.showLoader();
            dialogSychronouslyGenerationChoice.setTitle(LocalizationManager.getLocalizedValue(getActivity(), "generic.info"));
            dialogSychronouslyGenerationChoice.setMessage(LocalizationManager.getLocalizedValue(getActivity(), "generic.sending_request"));
        }

    }


    public JasperResource getGroup() {
        return group;
    }

    @Override
    public void setTemplateId(Integer templateId) {
        // A non-null id leads to a job description with three parts. The action holds the template
        // id, the user's culture, the template name, the parameters recomputed with false, and
        // type CREATE_REPORT at NORMAL priority. The output asks for PDF only, with no
        // shared-folder or FTP copy and OVERWRITE retention. The notification disables attachments
        // and failure mail. The job goes to performAsyncReport, whose reply arrives in
        // reportGeneratorResponse.
        if(templateId!=null) {

            try {
                JSONObject action = new JSONObject();
                action.put("templateId", templateId);
                action.put("cultureId", User.getInstance().cultureId);
                action.put("reportName", template.name);
                action.put("parameters", (new ParameterRecalculation(reportParameters)).getSettedParams(false));
                action.put("type", "CREATE_REPORT");
                action.put("priority", "NORMAL");
                JSONObject output = new JSONObject();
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
                JSONObject finalJson = new JSONObject();
                finalJson.put("action", action);
                finalJson.put("output", output);
                finalJson.put("visibleToTenant", true);
                finalJson.put("notification", notification);
                new ReportingAction().performAsyncReport(Utils.getServerUrl(getActivity()), Utils.getToken(getActivity()), getActivity(), finalJson, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // A null id ends the asynchronous route at once: the loader closes and the generic
            // error dialog is shown.
            dialogSychronouslyGenerationChoice.dismiss();
            showErrorDialog();
        }
    }

    @Override
    public void reportGeneratorResponse(String response) {
        // The loader dialog closes first in both outcomes. An empty response string is treated as
        // failure, and any other string as success, which shows a "done" dialog.
        dialogSychronouslyGenerationChoice.dismiss();
        if(!response.equals("")){
            // The dialog uses the main menu layout's context rather than this fragment's activity,
            // while the text is still localized through getActivity.
            new GenericDialog(MenuActivity.getMainLayout().getContext(), LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.done")){
                @Override
                protected void onClickCloseDialog() {
                    dismiss();
                }

                @Override
                public void onBackPressed() {
                    // Back behaves like the close button, so the dialog is always dismissed the
                    // same way.
                    onClickCloseDialog();
                }
            }.show();
        }
        else {
            showErrorDialog();
        }
    }

    /**
     * Shared failure dialog for a null template id and an empty job response, with a localized
     * error title; close and back both dismiss it.
     */
    private void showErrorDialog(){
        new GenericDialog(MenuActivity.getMainLayout().getContext(), LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.error")){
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
