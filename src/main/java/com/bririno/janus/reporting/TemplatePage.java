package com.bririno.janus.reporting;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.bririno.janus.Utils;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.model.JasperResource;
import com.faac.jms.R;

/*TemplatePage contains the common methods and attributes of TemplatePageLandscape and TemplatePagePortrait
 */
abstract class TemplatePage {

    /**
     * Shared by TemplatePageLandscape and TemplatePagePortrait.
     */
    public static final String BLANK_URL = "about:blank";
    Reporting reporting;
    JasperResource currentGroup;
    View parent;
    /**
     * Set by the Landscape constructor; TemplatePagePortrait keeps its own height field, so for
     * portrait pages this one stays 0.
     */
    int height = 0;

    /*generateReport() asks ReportingAction to check the user properties for the given group and report
     */
    void generateReport(JasperResource currentGroup, JasperResource resource) {
        // The server URL and token are read from the parent's context at click time, not when the
        // page is created.
        ReportingAction action = new ReportingAction();
        action.checkUserProperties(Utils.getServerUrl(parent.getContext()), Utils.getToken(parent.getContext()), parent.getContext(), currentGroup, resource);
    }

    @SuppressLint("NewApi")
    void openWebView(JasperResource resource) {
        // parent must contain R.id.reporting_webview. The URL uses this page's currentGroup.
        final WebView webView = (WebView) parent.findViewById(R.id.reporting_webview);
        String jasperURL = ReportingUtils.getJasperURL(parent.getContext(), currentGroup, resource);
        new ReportingUtils().openWebView(webView, jasperURL, reporting);
    }

}
