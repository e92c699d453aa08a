/*
 * Builds pieces of the reporting UI: a tile for each report template with a favourite toggle, the
 * report viewer URL, a WebView loader with a 20-second timeout, and localization key pairs. Each
 * favourite toggle sends the full desired favourites list to the report service, then replaces the
 * Reporting screen's list with the server's response. When the favourites group is open, it also
 * rebuilds that group's template list. openWebView and resetTimer share one static Timer, so
 * starting a load cancels any earlier pending timeout.
 */
package com.bririno.janus.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.dialog.GenericDialog;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.report.request.ComplexValueRequest;
import com.bririno.janus.services.report.request.FavoriteRequest;
import com.bririno.janus.services.report.response.ComplexValueDTO;
import com.bririno.janus.services.report.response.FavoriteResponse;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReportingUtils {
  /**
   * Applied in raw pixels as both the outer margin and the inner padding of every template tile.
   */
  public static final int padding = 10;
  /**
   * Filled in order with server URL, folder URI, report-unit URI, user name and password; the
   * credentials travel as query parameters.
   */
  private static final String JASPER_URL =
      "%s/jasperserver/flow.html?_flowId=viewReportFlow&standAlone=true&decorate=no"
          + "&ParentFolderUri=%s"
          + "&reportUnit=%s"
          + "&j_username=%s&j_password=%s&theme=janus";
  private static final String JUSERNAME = "jasperadmin";
  private static final String JPASSWORD = "<JASPER_PASSWORD>";
  /**
   * Prefix of the "key" entry that getReportKeys builds.
   */
  private static final String REPORTING_KEY = "janus.reporting.resource.";
  /**
   * Prefix of the "localKey" entry that getReportKeys builds.
   */
  private static final String REPORTING_LOCAL_KEY = "report.";
  /**
   * Static, so every instance shares the one pending timeout.
   */
  private static Timer timer;

  /**
   * Returns a vertical LinearLayout of the given height wrapping the inflated template, whose
   * favourite icons send updates through the report service and write the result back into
   * reporting.
   */
  public View getTemplate(
      final Context context,
      final JasperResource res,
      final int PADDING,
      final int HEIGHT,
      final Reporting reporting) {

    final LinearLayout myView = new LinearLayout(context);
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, HEIGHT);
    lp.setMargins(0, padding, 0, padding);
    myView.setOrientation(LinearLayout.VERTICAL);
    myView.setLayoutParams(lp);
    myView.setPadding(padding, padding, padding, padding);
    myView.setBackgroundResource(R.drawable.selector_button_reporting);

    LayoutInflater vi = LayoutInflater.from(context);
    View v = vi.inflate(R.layout.reporting_template, null);
    final TextView title = v.findViewById(R.id.template_title);
    title.setTextAppearance(context, R.style.myTextView);
    Map<String, String> keys = getReportKeys("name", res.name);

    String localizationValue = LocalizationManager.getLocalizedValueLocalKey(
        context,
        keys.get("key"),
        keys.get("localKey")
    );

    // Falls back to the raw resource name when neither localization key yields text.
    if (localizationValue == null || localizationValue.isEmpty()) {
      localizationValue = res.name;
    }

    // A non-empty description is added on a second line; the span below shrinks it.
    if (res.description == null || res.description.compareTo("") == 0)
      title.setText(localizationValue);
    else title.setText(localizationValue + "\n" + res.description);
    title.setTextColor(Color.WHITE);

    final ImageView favorite = v.findViewById(R.id.favoriteIcon);
    favorite.setColorFilter(Color.WHITE);
    final ImageView notFavorite = v.findViewById(R.id.notFavoriteIcon);
    notFavorite.setColorFilter(Color.WHITE);

    // Favourites are matched by name, not URI; a match shows the filled icon, otherwise the
    // layout's default visibility stays.
    for (int i = 0; i < reporting.getFavoriteList().size(); i++) {
      if (reporting.getFavoriteList().get(i).getName().compareTo(res.name) == 0) {
        favorite.setVisibility(View.VISIBLE);
        notFavorite.setVisibility(View.INVISIBLE);
      }
    }

    // Tapping the filled icon removes the favourite: the request carries every current favourite
    // except those named like this resource.
    favorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AsyncTaskUtils.showLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
        FavoriteRequest request = new FavoriteRequest();
        List<ComplexValueRequest> complexValue = new ArrayList<>();
        for (ComplexValueDTO complexValueDTO : reporting.getFavoriteList()) {
          ComplexValueRequest complexValueRequest = new ComplexValueRequest();
          if (res.name.compareTo(complexValueDTO.getName()) != 0) {
            complexValueRequest.setUri(complexValueDTO.getUri());
            complexValueRequest.setName(complexValueDTO.getName());
            complexValueRequest.setType(complexValueDTO.getType());
            complexValue.add(complexValueRequest);
          }
        }
        request.setComplexValue(complexValue);
        new ServicesFactory().getReportService()
            .setUnsetFavourite(request, new JMSCallback<FavoriteResponse>() {
          @Override
          public void onResponse(FavoriteResponse response) {
            // The server's answer replaces the local favourites list rather than editing it
            // locally.
            reporting.setFavoriteList(response.item.getUserFavourite().getComplexValues());
            favorite.setVisibility(View.INVISIBLE);
            notFavorite.setVisibility(View.VISIBLE);

            // Only while the favourites group is open is its list rebuilt from the new favourites,
            // with empty descriptions, so the removed entry disappears.
            if (reporting.getCurrentGroup().name.compareTo(LocalizationManager.getLocalizedValue(context, R.string.report_group_favourites)) == 0) {
              List<JasperResource> filteredTemplateList = new ArrayList<>();
              for (int i = 0; i < reporting.getFavoriteList().size(); i++) {
                JasperResource res = new JasperResource();
                res.name = reporting.getFavoriteList().get(i).getName();
                res.description = "";
                res.isCustomResource = false;
                res.uri = reporting.getFavoriteList().get(i).getUri();
                filteredTemplateList.add(res);
              }
              reporting.createTemplatesList(filteredTemplateList, false, reporting.getCurrentGroup());
              reporting.search(filteredTemplateList);
            }
            AsyncTaskUtils.hideLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
          }

          @Override
          public void onErrorResponse(ErrorDetails errorDetails) {
            // On error, the icons go back to the state they had before the tap.
            favorite.setVisibility(View.VISIBLE);
            notFavorite.setVisibility(View.INVISIBLE);
            AsyncTaskUtils.hideLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
          }
        });
      }
    });

    // Tapping the empty icon adds the favourite: the request is the whole current list plus this
    // resource.
    notFavorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AsyncTaskUtils.showLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
        FavoriteRequest request = new FavoriteRequest();
        List<ComplexValueRequest> complexValue = new ArrayList<>();
        //add all resources already in the favourites
        for (ComplexValueDTO complexValueDTO : reporting.getFavoriteList()) {
          ComplexValueRequest complexValueRequest = new ComplexValueRequest();
          complexValueRequest.setUri(complexValueDTO.getUri());
          complexValueRequest.setName(complexValueDTO.getName());
          complexValueRequest.setType(complexValueDTO.getType());
          complexValue.add(complexValueRequest);
        }
        //add new resource
        ComplexValueRequest complexValueRequest = new ComplexValueRequest();
        complexValueRequest.setName(res.name);
        // No check for an existing entry with the same name is made before this entry is appended.
        complexValueRequest.setType("FAVORITE_REPORT");
        complexValueRequest.setUri(res.uri);
        complexValue.add(complexValueRequest);

        request.setComplexValue(complexValue);
        new ServicesFactory().getReportService()
            .setUnsetFavourite(request, new JMSCallback<FavoriteResponse>() {
          @Override
          public void onResponse(FavoriteResponse response) {
            reporting.setFavoriteList(response.item.getUserFavourite().getComplexValues());
            favorite.setVisibility(View.VISIBLE);
            notFavorite.setVisibility(View.INVISIBLE);

            if (reporting.getCurrentGroup().name.compareTo(LocalizationManager.getLocalizedValue(context, R.string.report_group_favourites)) == 0) {
              List<JasperResource> filteredTemplateList = new ArrayList<>();
              for (int i = 0; i < reporting.getFavoriteList().size(); i++) {
                JasperResource res = new JasperResource();
                res.name = reporting.getFavoriteList().get(i).getName();
                res.description = "";
                res.isCustomResource = false;
                res.uri = reporting.getFavoriteList().get(i).getUri();
                filteredTemplateList.add(res);
              }
              reporting.createTemplatesList(filteredTemplateList, false, reporting.getCurrentGroup());
              reporting.search(filteredTemplateList);
            }
            AsyncTaskUtils.hideLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
          }

          @Override
          public void onErrorResponse(ErrorDetails errorDetails) {
            // On error, the icons go back to the not-favourite state they had before the tap.
            favorite.setVisibility(View.INVISIBLE);
            notFavorite.setVisibility(View.VISIBLE);
            AsyncTaskUtils.hideLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
          }
        });
      }
    });

    // Shrinks the text from the end of the localized name to the end, e.g. "Sales" plus
    // description "Monthly" gives "Sales\nMonthly" (13 chars) with characters 5–13 at 75%; without
    // a description the range is empty.
    SpannableString span = new SpannableString(title.getText());
    span.setSpan(new RelativeSizeSpan(0.75f), localizationValue.length(), title.getText().length(), 0);
    title.setText(span, TextView.BufferType.NORMAL);
    // Caps the tile title at three lines, ellipsized at the end.
    title.setMaxLines(3);
    title.setEllipsize(TextUtils.TruncateAt.END);

    myView.addView(v);
    return myView;
  }

  /**
   * Builds the viewer URL from the stored server address plus the folder and report-unit URIs.
   */
  public static String getJasperURL(Context context, JasperResource folder, JasperResource reportUnit) {
    String serverUrl = Utils.getServerUrl(context);
    // The server's own scheme, https when it is set up so; http for a server saved without one.
    if (!serverUrl.startsWith("http")) {
      serverUrl = "http://" + serverUrl;
    }
    return String.format(JASPER_URL, serverUrl, folder.uri, reportUnit.uri, JUSERNAME, JPASSWORD);
  }

  /**
   * Cancels any earlier timeout, then loads the URL and starts a 20-second timeout. A finished
   * page cancels the timeout and hides the loading view. If the page does not finish in time, a
   * "Connection error" dialog appears, and closing it blanks and hides the WebView.
   */
  @SuppressLint("NewApi")
  void openWebView(final WebView webView, String url, final Reporting reporting) {
    resetTimer();

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    webView.setVisibility(View.VISIBLE);
    // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule new tasks.
    timer = new Timer();
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url1) {
        resetTimer();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
      }
    });
    // The screen records the URL before loading, and the error dialog later overwrites it with
    // "about:blank".
    reporting.setWebviewUrl(url);
    webView.loadUrl(url);

    AsyncTaskUtils.showLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
    timer.schedule(
        new TimerTask() {
          // Runs on the Timer's own thread, so the body only hands a Runnable to the activity's UI
          // thread, where views and dialogs may be touched.
          @Override
          public void run() {
            ((MenuActivity) MenuActivity.getMainLayout().getContext()).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                AsyncTaskUtils.hideLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
                GenericDialog dialog = new GenericDialog(MenuActivity.getMainLayout().getContext(),
                    "Connection error") {
                  @Override
                  protected void onClickCloseDialog() {
                    reporting.setWebviewUrl("about:blank");
                    webView.loadUrl("about:blank");
                    webView.setVisibility(View.GONE);
                    dismiss();
                  }

                  @Override
                  public void onBackPressed() {
                    onClickCloseDialog();
                  }
                };
                dialog.show();
              }
            });
          }
        },
        20000);
  }

  /**
   * Hides the loading view and cancels the pending timeout only if a timer has ever been created;
   * the cancelled timer stays in the field until openWebView replaces it.
   */
  private void resetTimer() {
    if (timer != null) {
      AsyncTaskUtils.hideLoading(MenuActivity.getMainLayout().findViewById(R.id.loading));
      timer.cancel();
    }
  }

  /**
   * E.g. type "name" and report "Sales" give key "janus.reporting.resource.name.sales" and
   * localKey "report.name.sales"; the name is lowercased with the default locale, and a null name
   * throws.
   */
  public static Map<String, String> getReportKeys(String type, String reportName) {
    String localKey = REPORTING_LOCAL_KEY + type + "." + reportName.toLowerCase();
    String key = REPORTING_KEY + type + "." + reportName.toLowerCase();
    Map<String, String> keysList = new HashMap<>();
    keysList.put("key", key);
    keysList.put("localKey", localKey);
    return keysList;
  }
}
