/*
 * Shows a pull-to-refresh list of reports and switches between two JSON sets kept in the
 * "Preferences" SharedPreferences: "retrieved_reports" for REMOTE and "stored_reports" for LOCAL,
 * chosen by two radio buttons. Server pages arrive through the listener built by getListener().
 * Each page is merged into "retrieved_reports" and appended to the adapter. Pulling past the list
 * end increments currentPage and asks formManager for the next page. The instance is retained, so
 * create() inflates and wires the views only when relativeLayout is null and otherwise reuses
 * them, restoring the filter form's slide position from formVisible.
 */
package com.bririno.janus.reporting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.CenteredRadioImageButton;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.RepositoryAction;
import com.bririno.janus.adapters.ReportListAdapter;
import com.bririno.janus.asynctask.AsyncTaskDownloadPDF;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.content.Tile2;
import com.bririno.janus.dialog.ReportDialog;
import com.bririno.janus.model.Report;
import com.bririno.janus.model.ReportsPage;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * This fragment represents the reports listing screen. It shows the reports retrieved
 * from the server or stored locally, and a form to filter them.
 */
public class RepositoryFragment extends MonitoringSuper implements RadioGroup.OnCheckedChangeListener, ReportDialog.DialogButtonClickListener, RepositoryFormManager.RepositoryFormListener {
    /**
     * Built in setPullToRefreshList() during the first create(), and kept across recreations
     * because the instance is retained.
     */
    private ReportListAdapter adapter;
    /**
     * setFooterTile() loops over this list with no null check, so setFooterTiles() must be called
     * before the view is created.
     */
    private List<Tile> footerTiles;
    private RepositoryFormManager formManager;
    /**
     * Read by showForm() to choose the slide direction and by resetTransaction() to restore the
     * panel's position; showForm() flips it.
     */
    private boolean formVisible = false;
    /**
     * 1-based page number sent to the server. A pull increments it, and resetPageCounter() sets it
     * back to 1.
     */
    private int currentPage = 1;
    /**
     * Selects which preference key is loaded: REMOTE reads "retrieved_reports" and LOCAL reads
     * "stored_reports"; it is also passed to adapter.filters().
     */
    private ReportListAdapter.FilterType filter = ReportListAdapter.FilterType.REMOTE;

    /**
     * Set the adapter for the list view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragmentBackbutton = false;
        // Retaining the instance keeps relativeLayout, adapter, formManager and the counters
        // across configuration changes, which is why create() checks relativeLayout for null.
        setRetainInstance(true);

        //Removes the parent view from this relativeLayout fragment if it already has it.
        if (relativeLayout != null) {
            // The retained layout may still be attached to the previous container, and a view that
            // has a parent can't be attached again. Detaching it avoids an IllegalStateException
            // when it is returned below.
            ViewGroup parent = (ViewGroup) relativeLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        create(inflater);

        // After create() the list is reloaded from preferences for the current filter, and the
        // empty-list message is updated to match.
        if (adapter != null) {
            Timber.d("set the report stored in the shared preferences");
            setReportsGroup();
        }

        return relativeLayout;
    }

    /**
     * Change the report to display based on the selection of radio buttons.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioGroup reportsButtonsGroup = getView().findViewById(R.id.reports_buttons);
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        CenteredRadioImageButton serverReportButton = (CenteredRadioImageButton) relativeLayout.findViewById(R.id.server_report_button);
        CenteredRadioImageButton localReportButton = (CenteredRadioImageButton) relativeLayout.findViewById(R.id.local_report_button);

        // Only the reports radio group is handled; events from any other group are ignored.
        if (group == reportsButtonsGroup) {
            if (checkedId == R.id.server_report_button) {
                if (adapter != null) {
                    // The filter changes only once the adapter exists. Before that, the branch
                    // below still reads the key of the previous filter.
                    filter = ReportListAdapter.FilterType.REMOTE;
                }
                ((TextViewCustom) getView().findViewById(R.id.filter_label)).setText(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.repository_remote)));
                serverReportButton.setTextColor(getContext().getResources().getColor(R.color.white));
                localReportButton.setTextColor(getContext().getResources().getColor(R.color.selector_btn_repository_text));

            }
            if (checkedId == R.id.local_report_button) {
                if (adapter != null) {
                    filter = ReportListAdapter.FilterType.LOCAL;
                }
                ((TextViewCustom) getView().findViewById(R.id.filter_label)).setText(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.repository_local)));
                serverReportButton.setTextColor(getContext().getResources().getColor(R.color.selector_btn_repository_text));
                localReportButton.setTextColor(getContext().getResources().getColor(R.color.white));

            }

            // Reloads the set for the new filter from preferences. A missing key falls back to the
            // JSON of an empty ReportsSet, so it parses to an empty set rather than null.
            if (filter == ReportListAdapter.FilterType.REMOTE) {
                Gson gson1 = new Gson();
                String reportsString = settings.getString("retrieved_reports", gson1.toJson(new ReportsSet()));
                ReportsSet storedReports = gson1.fromJson(reportsString, ReportsSet.class);
                adapter.setReports(storedReports);
            } else {
                Gson gson2 = new Gson();
                String reportsString = settings.getString("stored_reports", gson2.toJson(new ReportsSet()));
                ReportsSet retrievedReports = new Gson().fromJson(reportsString, ReportsSet.class);
                adapter.setReports(retrievedReports);
            }
            // The type filter is applied after the set is handed over, then the list is redrawn.
            // The empty message follows the filtered count.
            adapter.filters(filter);
            adapter.notifyDataSetChanged();
            showNoMessageAvailable(adapter.getCount() == 0);
        }
    }

    /**
     * Sets the list of reports stored or previously retrieved based on the current filter.
     */
    private void setReportsGroup() {
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        ReportsSet reportsSet;

        // A null filter goes to the else branch and reads "stored_reports", the same as LOCAL.
        if (filter != null && filter == ReportListAdapter.FilterType.REMOTE) {
            //set the reports contained in the shared preferences as reports item list
            Gson gson1 = new Gson();
            String reportsString = settings.getString("retrieved_reports", gson1.toJson(new ReportsSet()));
            reportsSet = new Gson().fromJson(reportsString, ReportsSet.class);

        } else {
            Gson gson2 = new Gson();
            String reportsString = settings.getString("stored_reports", gson2.toJson(new ReportsSet()));
            reportsSet = new Gson().fromJson(reportsString, ReportsSet.class);
        }
        adapter.setReports(reportsSet);
        adapter.filters(filter);
        adapter.notifyDataSetChanged();
        // The "no reports" text is shown only when zero rows are left after filtering.
        showNoMessageAvailable(adapter.getCount() == 0);
    }

    /**
     * Called to show "There are no reports to display" delayed
     *
     * @param visible Whether the text is to be visible or not
     * @param delay   delay in milliseconds
     */
    private void showNoMessageAvailableWithDelay(final boolean visible, int delay) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the UI thread. The runnable then runs there after delay
        // milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNoMessageAvailable(visible);
            }
        }, delay);
    }

    /** {@inheritDoc} */
    @Override
    protected void create(LayoutInflater inflater) {
        boolean firstTime = false;

        // relativeLayout is null only on the first call, because the retained instance keeps it.
        // Later calls skip inflation and the one-time setup below.
        if (relativeLayout == null) {
            firstTime = true;
            // Inflated with no root, because onCreateView returns it and the framework attaches it
            // to the container.
            relativeLayout = (ViewGroup) inflater.inflate(R.layout.repository_layout, null, false);
            TextView headerTitle = relativeLayout.findViewById(R.id.header_title);
            headerTitle.setText(LocalizationManager.getLocalizedValue(getActivity(), getResources().getResourceName(R.string.repository_reports)));
        }

        //Hide the monitoring counters
        View alarmsIconsLayout = relativeLayout.findViewById(R.id.alarms_icons_counters);
        alarmsIconsLayout.setVisibility(View.GONE);

        //Localize and set text on the two radio buttons
        CenteredRadioImageButton serverReportButton = (CenteredRadioImageButton) relativeLayout.findViewById(R.id.server_report_button);
        CenteredRadioImageButton localReportButton = (CenteredRadioImageButton) relativeLayout.findViewById(R.id.local_report_button);
        // The labels and colours are reset on every create(), so the server button always starts
        // highlighted, even when the retained filter is LOCAL.
        serverReportButton.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.repository_remote));
        serverReportButton.setTextColor(getContext().getResources().getColor(R.color.white));

        localReportButton.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.repository_local));
        localReportButton.setTextColor(getContext().getResources().getColor(R.color.selector_btn_repository_text));

        modifyStatusBar(LocalizationManager.getLocalizedValue(getActivity(), "dashboard.repository"));
        RadioGroup radioGroup = (RadioGroup) relativeLayout.findViewById(R.id.reports_buttons);
        // Makes onCheckedChanged() handle the server/local switch.
        radioGroup.setOnCheckedChangeListener(this);

        //Add footer tiles
        List<Tile2> fullReportingTiles = Tile2.getReportingTileList(getActivity());
        List<Tile> tiles = Tile2.getTiles(fullReportingTiles);
        String reportText = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.data_analysis");
        addFooter(tiles, relativeLayout, this, reportText, R.color.footer_reporting_title, R.color.footer_reporting, R.drawable.arrow_footer_report);

        setFooterTile();

        // Order matters on the first run. The adapter is created in setPullToRefreshList() before
        // setList() starts a request whose success handler uses it. formManager comes last; until
        // then the handler skips the formManager.setFooterButtons() call.
        if (firstTime) {
            setPullToRefreshList();
            setList();
            setSearchButton();
            setFormMargins();
            setForm();
        } else {
            // On reuse, the margins are recomputed from the current screen size. The translation
            // is then restored and formManager gets the new activity.
            setFormMargins();
            resetTransaction();
            updateFormManagerContext();
        }
    }

    /**
     * Set the inital margins for the form.
     * The form is placed off screen, so that it can be animated later on.
     */
    private void setFormMargins() {
        View form = relativeLayout.findViewById(R.id.form_panel);
        Point size = Utils.getScreenDimensions(getActivity());
        int margin = (int) Utils.convertDpToPixels(getActivity(), 10);

        RelativeLayout.LayoutParams formParams = (RelativeLayout.LayoutParams) form.getLayoutParams();
        // Places the panel just past the right screen edge. For example, with a width of 1080 px
        // and 10 dp = 30 px, the left margin is 1110 and the right margin is -1050. A later
        // translationX of -1080 then puts its left edge at 30 px.
        formParams.setMargins(size.x + margin, margin, (size.x - margin) * -1, margin);
        form.setLayoutParams(formParams);
    }

    /**
     * Show or hide the filters form.
     *
     * @param resetList Whether the last search should be reset when the form gets hidden
     */
    private void showForm(boolean resetList) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            // Hides the soft keyboard before the form slides, so it doesn't stay open over a
            // hidden form.
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        boolean restForm = false;
        Point size = Utils.getScreenDimensions(getActivity());

        float fromValue;
        float toValue;
        // A hidden form slides from 0 to -width into view. A shown form slides back to 0, off
        // screen, and only that hiding direction sets restForm.
        if (!formVisible) {
            fromValue = 0;
            toValue = -size.x;
        } else {
            fromValue = -size.x;
            toValue = 0;
            restForm = true;
        }
        Timber.i("is form visible: %s", formVisible);

        ObjectAnimator animation = ObjectAnimator.ofFloat(relativeLayout.findViewById(R.id.form_panel), "translationX", fromValue, toValue);

        // The last search is reset only when resetList is true and the form is being hidden, and
        // only once the animation ends. The search button passes true. A successful fetch passes
        // false, so its search is kept.
        if (resetList) {
            final boolean resetLastSearch = restForm;
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (formManager != null) {
                        if (resetLastSearch) {
                            formManager.resetLastSearch();
                        }
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        animation.setDuration(350);
        animation.start();
        // Flipped as soon as the animation starts rather than when it ends, so the next call
        // already sees the new state.
        formVisible = !formVisible;
    }

    /**
     * This method restore the form
     */
    private void resetTransaction() {
        Point size = Utils.getScreenDimensions(getActivity());
        float fromValue;
        float toValue;

        // A zero-length animation jumps translationX to the value that matches formVisible. When
        // hidden it lands at 0, off screen; when visible it lands at -width, on screen.
        if (!formVisible) {
            fromValue = -size.x;
            toValue = 0;
        } else {
            fromValue = 0;
            toValue = -size.x;
        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(relativeLayout.findViewById(R.id.form_panel), "translationX", fromValue, toValue);
        animation.setDuration(0);
        animation.start();
    }


    /**
     * Show the form when the search button is pushed
     */
    private void setSearchButton() {
        relativeLayout.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true: when this click hides the form, the form manager's last search is reset
                // after the slide.
                showForm(true);
            }
        });
    }


    /**
     * Gets the list of visible tiles in the footer, and
     * depending on what tile is chosen, a new fragment
     * will be created.
     *
     */
    @Override
    protected void setFooterTile() {
        RelativeLayout footerLayout = (RelativeLayout) relativeLayout.findViewById(R.id.footer);
        LinearLayout linearlayout = (LinearLayout) footerLayout.findViewById(R.id.footer_scroll_view_layout);
        // Clears the footer before re-adding each tile, so repeated create() calls don't stack
        // duplicate buttons.
        linearlayout.removeAllViews();

        for (Tile t : footerTiles) {
            ImageButton b = addFooterTile(relativeLayout, this, t);
            // The REPORTS tile, matching this screen, gets the hover icon. All other tiles get
            // their behaviour from OnClickTile.chooseFunction().
            if (t.getFunction().equals(OnClickTile.TileFunction.REPORTS)) {
                b.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_reports_hover));
            } else {
                OnClickTile.chooseFunction(t.getFunction(), footerTiles, b);
            }
        }
    }

    /**
     * Adds the filters form to the form panel.
     */
    private void setForm() {
        ViewGroup formPanel = (ViewGroup) relativeLayout.findViewById(R.id.form_panel);
        // Sharing getListener() with the form means searches run from the form land in the same
        // success handler as paging. The fragment is passed as the RepositoryFormListener.
        formManager = new RepositoryFormManager(getActivity(), getListener(), this);
        formPanel.addView(formManager.getFormIterface());
    }

    //update the context for the resource
    private void updateFormManagerContext() {
        // The retained formManager still holds the previous activity, so it is given the current
        // one after recreation.
        formManager.updateContext(getActivity());
    }

    //Create the list of reports to display
    private void setPullToRefreshList() {
        final PullToRefreshListView pullListView = (PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw);
        int padding = (int) Utils.convertDpToPixels(getActivity(), 1);
        pullListView.setPadding(0, padding, padding, padding);
        // Refresh triggers only when pulling past the end of the list, which is used to load the
        // next page.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        Utils.setLoaderPullTorefresh(pullListView, getActivity());
        //hide the label
        Utils.hidePullToRefreshLabel(pullListView);
        ListView listView = pullListView.getRefreshableView();
        // The adapter starts empty with the current filter and is filled from preferences just
        // below.
        adapter = new ReportListAdapter(new ArrayList<>(), filter, getActivity());

        ReportsSet reportsSet;
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Unlike setReportsGroup(), a null filter here reads "retrieved_reports"; only a non-null,
        // non-REMOTE filter reads "stored_reports".
        if (filter != null && filter != ReportListAdapter.FilterType.REMOTE) {
            Gson gson2 = new Gson();
            String reportsString = settings.getString("stored_reports", gson2.toJson(new ReportsSet()));
            reportsSet = new Gson().fromJson(reportsString, ReportsSet.class);

        } else {
            //add the report contains in the shared preferences to reports item list
            Gson gson1 = new Gson();
            String reportsString = settings.getString("retrieved_reports", gson1.toJson(new ReportsSet()));
            reportsSet = new Gson().fromJson(reportsString, ReportsSet.class);
        }

        adapter.addReports(reportsSet);
        listView.setAdapter(adapter);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Timber.i("list view is refreshing");
                //Retrieve the next page of reports
                currentPage++;
                if (currentPage <= 0) {
                    currentPage = 1;
                }
                formManager.filterReportList(currentPage);
                // Completes the refresh straight away, without waiting for the response; the
                // request's listener also completes it when the result arrives.
                pullListView.onRefreshComplete();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Report report = (Report) parent.getItemAtPosition(position);

                // Checks for a local PDF under the name derived from "path=" plus the report URL.
                // If there is none, a ReportDialog opens with this fragment as its button
                // listener. Otherwise download() runs directly.
                File file = new File(AsyncTaskDownloadPDF.getFileNameComplete(getActivity(), "path=" + report.getUrl()));
                if (!file.exists()) {
                    ReportDialog dialog = new ReportDialog(getActivity(), report, RepositoryFragment.this);
                    dialog.show();
                } else {
                    download(report);
                }
            }
        });
    }

    //Populate the list of relative reports
    public void setList() {
        RepositoryAction repositoryAction = new RepositoryAction();
        String serverUrl = Utils.getServerUrl(getActivity());
        String authToken = Utils.getToken(getActivity());
        // Requests the current page with the stored server URL and token. The response is handled
        // by a fresh listener from getListener().
        repositoryAction.getReports(getActivity(), serverUrl, authToken, currentPage, getListener());
    }

    /**
     * Listener for the form - REST interface
     */
    private RepositoryAction.Listener getListener() {
        return new RepositoryAction.Listener() {
            // Each listener has its own handler. showLoading() posts through it, and hideLoading()
            // and the finally block remove those posts, so the spinner appears only if loading
            // takes more than 200 ms.
            private final Handler loadingHandler = new Handler();

            @Override
            public void onActionSuccess(final String result) {
                Timber.i("result: %s", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects a JSON object with a "page" member that maps to ReportsPage. A
                    // missing key or a null items array throws and is caught below, leaving the
                    // list unchanged.
                    ReportsPage rp = new Gson().fromJson(jsonObject.getJSONObject("page").toString(), ReportsPage.class);
                    Timber.i("newReports: %s", rp.items.length);

                    if (formVisible) {
                        // Hides the form once results arrive, passing false so the search that
                        // produced them is kept.
                        showForm(false);
                    }

                    ReportsSet newReportsReq = new ReportsSet();
                    //save any new report in shared preferences
                    newReportsReq.addAll(Arrays.asList(rp.items));

                    //Compare the old set of reports retrieved so far with the new ones
                    checkIfContainsNewReports(adapter.getReports(), newReportsReq);

                    // The page is first appended to the persisted "retrieved_reports" set, then
                    // added to the adapter and filtered.
                    storeRetrievedReports(newReportsReq);

                    adapter.addReports(newReportsReq);
                    adapter.filters(filter);
                    adapter.notifyDataSetChanged();

                    //If the adapter has reports, the textview "There are no reports to display" becomes hidden
                    showNoMessageAvailable(adapter.getCount() == 0);

                } catch (Exception e) {
                    Timber.e(e, "error parsing reports response");
                } finally {
                    // Runs on success and on parse failure alike: it cancels any pending spinner
                    // post and ends the refresh animation.
                    loadingHandler.removeCallbacksAndMessages(null);
                    PullToRefreshListView pullListView = (PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw);
                    pullListView.onRefreshComplete();
                }

                if (formManager != null) {
                    // Runs after every success callback, whether or not parsing succeeded.
                    formManager.setFooterButtons();
                }
            }

            /** {@inheritDoc}
             */
            @Override
            public void onActionError() {
            }

            /** {@inheritDoc}
             */
            @Override
            public void showLoading() {

                final PullToRefreshListView pullListView = (PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw);
                // Shows the refresh spinner only after 200 ms. The isRefreshing() check avoids
                // restarting a refresh that is already running.
                loadingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!pullListView.isRefreshing()) {
                            pullListView.setRefreshing();
                        }
                    }
                }, 200);
            }

            /** {@inheritDoc}
             */
            @Override
            public void hideLoading() {
                loadingHandler.removeCallbacksAndMessages(null);
                PullToRefreshListView pullListView = (PullToRefreshListView) relativeLayout.findViewById(R.id.pullListVeiw);
                pullListView.onRefreshComplete();
            }

            /** {@inheritDoc}
             */
            @Override
            public boolean showCustomizeLoading() {
                return false;
            }
        };
    }

    private void storeRetrievedReports(ReportsSet reports) {
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // Reads the existing set, which is empty if the key is absent, and adds the new reports.
        // It then writes the result back; apply() updates memory at once and writes to disk in the
        // background.
        String reportsString = settings.getString("retrieved_reports", gson.toJson(new ReportsSet()));
        ReportsSet retrievedReports = gson.fromJson(reportsString, ReportsSet.class);
        retrievedReports.addAll(reports);
        editor.putString("retrieved_reports", gson.toJson(retrievedReports))
                .apply();
    }

    // This method checks if the server returned new reports
    private boolean checkIfContainsNewReports(Collection<Report> reportsOld, ReportsSet reportsNew) {
        // Returns true at the first new report that the old collection doesn't contain, judged by
        // Report.equals(). An empty new set returns false.
        for (Report reportNew : reportsNew) {
            // check if list already contains report
            if (!reportsOld.contains(reportNew)) {
                return true;
            }
        }
        return false;
    }

    private void showNoMessageAvailable(final boolean visible) {
        TextView noReportsAvailableText = (TextView) relativeLayout.findViewById(R.id.no_reports_available);
        //AC offline
        if (!MenuActivity.isWebsocketConnected) {
            noReportsAvailableText.setText(LocalizationManager.getLocalizedValue(getActivity(), "error.not_yet_synced"));
        } else {
            //AC online
            noReportsAvailableText.setText(LocalizationManager.getLocalizedValue(getActivity(), "generic.no_items"));
        }
        int visibility = visible ? TextView.VISIBLE : TextView.GONE;
        noReportsAvailableText.setVisibility(visibility);
    }

    /**
     * Listener for the PDF download - REST interface
     */
    private RepositoryAction.Listener getPDFDownloadListener() {
        // The PDF listener only logs success. It has no error handling and no loading UI.
        return new RepositoryAction.Listener() {
            @Override
            public void onActionSuccess(final String result) {
                Timber.i("result ok!");
            }

            /** {@inheritDoc}
             */
            @Override
            public void onActionError() {

            }

            /** {@inheritDoc}
             */
            @Override
            public void showLoading() {
            }

            /** {@inheritDoc}
             */
            @Override
            public void hideLoading() {
            }

            /** {@inheritDoc}
             */
            @Override
            public boolean showCustomizeLoading() {
                return false;
            }
        };
    }

    /** {@inheritDoc}
     */
    @Override
    public void download(Report report) {
        RepositoryAction repositoryAction = new RepositoryAction();
        String serverUrl = Utils.getServerUrl(getActivity());
        String authToken = Utils.getToken(getActivity());
        repositoryAction.getReportPDF(getActivity(), serverUrl, authToken, report.getUrl(), authToken, report, getPDFDownloadListener());
        // Sets the flag from MonitoringSuper that onCreateView() clears, then redraws the list
        // rows.
        fragmentBackbutton = true;
        adapter.notifyDataSetChanged();
    }

    /** {@inheritDoc}
     */
    @Override
    public void delete(Report report) {
        // Any delete request reaching this screen, for example from the ReportDialog, throws at
        // runtime.
        throw new UnsupportedOperationException("The report delete is not allowed here");

    }

    /** {@inheritDoc}
     */
    @Override
    public void resetPageCounter() {
        // Resetting to 1 makes the next pull request page 2, because the pull increments before
        // fetching.
        currentPage = 1;
    }


    /** {@inheritDoc}
     */
    @Override
    public void filterDatasetWith(String scheduledName, String reportName, String fileName) {
        // The name filters are applied on top of the REMOTE/LOCAL type filter already set on the
        // adapter.
        adapter.setAdditionalFilters(scheduledName, reportName, fileName);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the tiles shown in the footer.
     *
     * @param footerTiles the list of objects to be set
     */
    public void setFooterTiles(List<Tile> footerTiles) {
        // Must be called before the view is created, since create() builds the footer from this
        // list.
        this.footerTiles = footerTiles;
    }

}
