/*
 * Starts the server calls of the reporting screens: listing groups, templates and favourites,
 * loading and refreshing template parameters, generating reports synchronously as PDF or
 * asynchronously through report schedules, checking user attributes and looking up template ids.
 * Most methods format an endpoint with the host, and sometimes a template uri, then start a
 * dedicated async task with the URL and auth value, leaving the results to that task. Favourites
 * instead go through the report service from ServicesFactory, and its callback turns them into
 * JasperResource entries for the Reporting fragment. Several methods read the template from the
 * current GenerateReport fragment of a MenuActivity, so their behaviour depends on which screen is
 * showing.
 */
package com.bririno.janus.actions;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.RelativeLayout;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncCheckUserProperties;
import com.bririno.janus.asynctask.AsyncGenerateAsyncReport;
import com.bririno.janus.asynctask.AsyncGenerateReport;
import com.bririno.janus.asynctask.AsyncGetReportingTemplateParameters;
import com.bririno.janus.asynctask.AsyncRefreshTemplateReportParameter;
import com.bririno.janus.asynctask.AsyncReportingGroups;
import com.bririno.janus.asynctask.AsyncReportingTemplates;
import com.bririno.janus.asynctask.AsyncResponseReportGenerated;
import com.bririno.janus.asynctask.AsyncResponseTemplateId;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.asynctask.AsyncTemplateId;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.Tile;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.reporting.GenerateReport;
import com.bririno.janus.reporting.Reporting;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.report.response.ComplexValueDTO;
import com.bririno.janus.services.report.response.FavoriteResponse;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//### REPORTING
public class ReportingAction {
    private static final String GET_GROUPS = "%s/janus/api/jasperreporting/groups/allowed";
    private static final String GET_TEMPLATES = "%s/janus/api/jasperreporting/templates/group/allowed?groupName=";
    private static final String GET_REPORT_PARAMETERS = "%s/janus/api/jasperreporting/template/parameters?templateName=%s&ignoreCache=true";
    private static final String REFRESH_REPORT_PARAMETERS = "%s/janus/api/jasperreporting/template/parameters/values?templateName=%s";
    private static final String GENERATE_SYNC_REPORT = "%s/janus/api/jasperreporting/template/generatereport/pdf?templateName=%s";
    private static final String GENERATE_ASYNC_REPORT = "%s/janus/api/reportschedules/run/report/async";
    private static final String CHECK_ATTRIUTES = "%s/janus/api/jasperreporting/user/attributes/update";
    private static final String GET_TEMPLATE_ID = "%s/janus/api/jasperreporting/template/details?templateUri=%s";


    /**
     * Retrieving the list of groups
     *
     * @param host
     * @param auth
     * @param context
     * @param templateList
     */
    public void getGroups(String host, String auth, MenuActivity context, List<Tile> templateList) {
        String url = String.format(GET_GROUPS, host);

        new AsyncReportingGroups(context, templateList).execute(url, auth);
    }

    /**
     * Retrieving the list of templates for a specific group
     *
     * @param host
     * @param auth
     * @param groupName
     * @param reporting
     */
    public void getTemplates(String host, final String auth, String groupName, Reporting reporting) {
        // The template ends with "groupName=", so format fills only the host and the group name is
        // appended after it.
        String url = String.format(GET_TEMPLATES, host);
        // Uri.encode percent-escapes the name, so "Main Lot" is sent as "Main%20Lot" and reserved
        // characters cannot split the query.
        url += Uri.encode(groupName);
        new AsyncReportingTemplates(reporting).execute(url, auth);
    }

    /**
     * Retrieving the list of favorites
     *
     * @param host
     * @param auth
     * @param groupName
     * @param reporting
     */
    public void getFavorites(String host, final String auth, String groupName, final Reporting reporting) {

        // Favourites come back through a JMSCallback rather than an AsyncTask, and the loading
        // view found by R.id.loading is hidden in both callbacks.
        new ServicesFactory().getReportService().getFavorite(new JMSCallback<FavoriteResponse>() {
            @Override
            public void onResponse(FavoriteResponse response) {
                Log.d("success", "success");
                // Nothing is done if the fragment is no longer attached when the response arrives.
                // On error the loading view is hidden, the user is told and no favourites are listed.
                if (reporting.getActivity() == null) {
                    return;
                }
                AsyncTaskUtils.hideLoading((RelativeLayout) reporting.getActivity().findViewById(R.id.loading));
                List<ComplexValueDTO> favoriteList = new ArrayList<>();
                // A null response or item skips setFavoriteList, so the fragment's list is left as
                // it was, but an empty list is still passed on below.
                if (response != null && response.item != null) {
                    if (response.item.getUserFavourite() != null && response.item.getUserFavourite().getComplexValues() != null) {
                        favoriteList = response.item.getUserFavourite().getComplexValues();
                        reporting.setFavoriteList(favoriteList);
                    } else {
                        reporting.setFavoriteList(favoriteList);
                    }
                }
                // Reached for every attached response, so an empty favourites list still rebuilds
                // the displayed template list.
                ReportingAction.this.createListForFavorites(favoriteList, reporting);
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                Log.d("error", "error");
                if (reporting.getActivity() != null) {
                    AsyncTaskUtils.hideLoading((RelativeLayout) reporting.getActivity().findViewById(R.id.loading));
                    // The title is the localized "generic.error" text and the body is the server's
                    // error message.
                    ManageDialog.openDialog(LocalizationManager.getLocalizedValue(reporting.getActivity(), "generic.error"), error.message, reporting.getActivity());
                    ReportingAction.this.createListForFavorites(new ArrayList<ComplexValueDTO>(), reporting);
                }
            }
        });

    }

    // create list from the favorite report items
    public void createListForFavorites(List<ComplexValueDTO> cv, Reporting reporting) {
        // Each ComplexValueDTO becomes a JasperResource carrying only its name and uri, with an
        // empty description and isCustomResource false; two favourites give two entries in the
        // same order.
        List<JasperResource> jrList = new ArrayList<JasperResource>();
        for (int i = 0; i < cv.size(); i++) {
            JasperResource jr = new JasperResource();
            jr.name = cv.get(i).getName();
            jr.description = "";
            jr.isCustomResource = false;
            jr.uri = cv.get(i).getUri();
            jrList.add(jr);
        }
        // The same list goes to createTemplatesList, with the flag true and the fragment's current
        // group, and then to search.
        reporting.createTemplatesList(jrList, true, reporting.getCurrentGroup());
        reporting.search(jrList);
    }

    /**
     * Retrieving the report parameters for a specific template
     *
     * @param host
     * @param auth
     * @param context
     * @param group
     * @param template
     */
    public void getReportParameters(String host, String auth, Context context, JasperResource group, JasperResource template) {
        // template.uri fills the templateName query value, so template must not be null.
        String url = String.format(GET_REPORT_PARAMETERS, host, template.uri);

        new AsyncGetReportingTemplateParameters(context, group, template).execute(url, auth);
    }

    /**
     * Refreshing report parameters
     *
     * @param host
     * @param auth
     * @param context
     * @param objParam
     */
    public void refreshReportParameters(String host, String auth, Context context, JSONObject objParam) {
        // The context must be a MenuActivity. The refresh only starts when its current fragment is
        // a GenerateReport; otherwise nothing is sent and no callback follows.
        Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) context);
        if (currentFragment instanceof GenerateReport) {
            GenerateReport generateReport = (GenerateReport) currentFragment;
            // The template uri comes from the fragment, not from the caller, while the parameter
            // values come from objParam.
            String url = String.format(REFRESH_REPORT_PARAMETERS, host, generateReport.getTemplate().uri);

            new AsyncRefreshTemplateReportParameter(context, objParam).execute(url, auth);
        }
    }

    /**
     * Generating report for a specific template
     *
     * @param host
     * @param auth
     * @param context
     * @param objParam
     */
    public void generateReport(String host, String auth, Context context, JSONObject objParam) {
        // Same rule as refreshReportParameters: without a GenerateReport fragment on screen the
        // call does nothing.
        Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) context);
        if (currentFragment instanceof GenerateReport) {
            GenerateReport generateReport = (GenerateReport) currentFragment;
            // Group and template are both read from the fragment and handed to the task along with
            // objParam.
            final JasperResource template = generateReport.getTemplate();
            final JasperResource group = generateReport.getGroup();
            String url = String.format(GENERATE_SYNC_REPORT, host, template.uri);

            new AsyncGenerateReport(context, objParam, group, template).execute(url, auth);
        }
    }

    /**
     * Generating report for a specific template
     *
     * @param host
     * @param auth
     * @param context
     * @param objParam
     * @param group
     * @param template
     */
    public void generateReport(String host, String auth, Context context, JSONObject objParam, JasperResource group, JasperResource template) {
        // Takes group and template from the caller, so it works without a GenerateReport fragment
        // on screen.
        final String url = String.format(GENERATE_SYNC_REPORT, host, template.uri);

        new AsyncGenerateReport(context, objParam, group, template).execute(url, auth);
    }

    /**
     * Checking the updated user resource-attribute
     *
     * @param host
     * @param auth
     * @param context
     * @param group
     * @param template
     */
    public void checkUserProperties(String host, String auth, Context context, JasperResource group, JasperResource template) {
        // Only the host goes into this URL; group and template are passed to the task instead.
        String url = String.format(CHECK_ATTRIUTES, host);

        new AsyncCheckUserProperties(context, group, template).execute(url, auth);
    }


    /**
     * Getting the templateId
     *
     * @param auth
     * @param host
     * @param context
     * @param jasperResource
     */
    public void getTemplateId(String host, String auth, Context context, JasperResource jasperResource, AsyncResponseTemplateId delegate) {
        // With a JasperResource, its uri is used. With null, the current fragment must be a
        // GenerateReport, or the cast throws ClassCastException.
        String templateUri = null;
        if (jasperResource != null) {
            templateUri = jasperResource.uri;
        } else {
            Fragment currentFragment = Utils.getCurrentFragment((MenuActivity) context);
            templateUri = ((GenerateReport) currentFragment).getTemplate().uri;
        }

        String url = String.format(GET_TEMPLATE_ID, host, templateUri);

        AsyncTemplateId asyncTask = new AsyncTemplateId(context);
        // The delegate is set before execute, so it is in place when the task starts.
        asyncTask.setDelegate(delegate);
        asyncTask.execute(url, auth);
    }

    /**
     * Performing an asynchronous report generation
     *
     * @param host
     * @param auth
     * @param context
     * @param objParam
     */
    public void performAsyncReport(String host, String auth, Context context, JSONObject objParam, AsyncResponseReportGenerated delegate) {
        // No template appears in this URL; what to run is carried in objParam.
        String url = String.format(GENERATE_ASYNC_REPORT, host);

        AsyncGenerateAsyncReport asyncTask = new AsyncGenerateAsyncReport(context, objParam);
        // As in getTemplateId, the delegate is set before execute so it is in place when the task
        // starts.
        asyncTask.setDelegate(delegate);
        asyncTask.execute(url, auth);
    }
}
