/*
 * Runs the reporting screen as a fragment: a list of report groups (a plain list on tablets, a
 * ComboBox drop-down on phones) beside paged report templates for the chosen group, with a search
 * box and a web view. Choosing a group stores its position and asks ReportingAction for that
 * group's templates or, for position 0, its favourites, passing this fragment along.
 * createTemplatesList then splits a template list into ViewPager pages with a row of pagination
 * bullets. The selection, lists, search text and web view URL live in fields that are written to
 * the arguments or saved bundle, and a later onCreateView rebuilds the screen from them after the
 * first layout pass.
 */
package com.bririno.janus.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ReportingAction;
import com.bririno.janus.adapters.ReportingGroupsAdapter;
import com.bririno.janus.adapters.ReportingGroupsAdapterSmart;
import com.bririno.janus.adapters.TemplatesViewPagerAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.bririno.janus.services.report.response.ComplexValueDTO;
import com.faac.jms.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Extends MonitoringSuper, which supplies addFooter, addFooterTile and modifyStatusBar; create and
 * setFooterTile override methods declared there.
 */
public class Reporting extends MonitoringSuper {

    public static final String TAG = "reporting";
    /**
     * Bundle keys for the saved state; onSaveInstanceState writes and onActivityCreated reads
     * them, so both must use the same constants.
     */
    private static final String GROUPS = "JasperGroups";
    private static final String TEMPLATES = "JasperTemplates";
    private static final String WEB_VIEW_URL = "webviewUrl";
    private static final String SLECTED_GROUP = "groupPositionSelected";
    private static final String SEARCH_STRING = "searchString";
    /**
     * Report groups shown in the list; setJasperResources puts a favourites entry at index 0,
     * which onClickListener treats specially.
     */
    private List<JasperResource> jasperResources = new ArrayList<>();
    private List<ComplexValueDTO> favoriteList = new ArrayList<>();
    private ViewGroup relativeLayout;
    private ListView m_listView;
    /**
     * Index into jasperResources of the chosen group; -1 until a group is clicked or state is
     * restored, where a missing key yields 0.
     */
    private int groupPositionSelected = -1;
    /**
     * Unfiltered templates of the chosen group; search filters from this list, and
     * createTemplatesList replaces it only when called with updateTempaltes true.
     */
    private List<JasperResource> templates = new ArrayList<>();
    /**
     * Static, so one footer tile list is shared by every instance; setTilesList must fill it
     * before create runs, because setFooterTile iterates it.
     */
    private static List<Tile> tilesList;
    /**
     * URL of the report shown in the web view; reloadContent reopens it unless it is empty or
     * about:blank.
     */
    private String webviewUrl = "";
    private String searchString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * State is written into the fragment arguments, made here while the state is not yet saved,
     * else into outState, and onCreateView restores from that bundle. The lists are cast to
     * Serializable, so they must be serializable or the cast throws.
     */
    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        if(outState != null) {
            if(getArguments() == null && !isStateSaved()) {
                setArguments(new Bundle());
            }
            Bundle state = getArguments() != null ? getArguments() : outState;
            state.putInt(SLECTED_GROUP, groupPositionSelected);
            state.putSerializable(GROUPS, (Serializable)jasperResources);
            state.putSerializable(TEMPLATES, (Serializable)templates);
            state.putString(SEARCH_STRING, searchString);
            state.putString(WEB_VIEW_URL, webviewUrl);
            // The chosen bundle is passed up, so when arguments exist the superclass receives the
            // arguments bundle rather than outState.
            super.onSaveInstanceState(state);
        } else {
            super.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments win over the saved bundle, matching where onSaveInstanceState writes when
        // arguments exist.
        Bundle state = getArguments() != null ? getArguments() : savedInstanceState;
        if(state != null) {
            groupPositionSelected = state.getInt(SLECTED_GROUP , 0);
            jasperResources = (List<JasperResource>) state.getSerializable(GROUPS);
            templates = (List<JasperResource>) state.getSerializable(TEMPLATES);
            // No default here, so searchString can become null; filterResources treats null like
            // an empty search.
            searchString = state.getString(SEARCH_STRING);
            // Defaulting to about:blank keeps the web view closed on restore, since reloadContent
            // skips that URL.
            webviewUrl = state.getString(WEB_VIEW_URL, "about:blank");
            super.onActivityCreated(state);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onActivityCreated reads getArguments(), or the passed bundle when there are no
        // arguments, so both restore branches rebuild the saved state.
        if(savedInstanceState != null) {
            onActivityCreated(savedInstanceState);
            reloadContent(inflater, savedInstanceState);
        } else {
            if(getArguments() != null) {
                onActivityCreated(getArguments());
                reloadContent(inflater,getArguments());
            } else {
                // A fresh instance, as from startNewFragment, has neither saved state nor
                // arguments, so it builds the view and selects the first group if any.
                createContent(inflater);
            }
        }
        MonitoringUtils.setContextualMenu(new ContextualMenuItems(getActivity()).getItems(), getActivity());
        return relativeLayout;
    }

    /**
     * Rebuilds the view from restored fields without clicking a group: it restores the selection
     * in the adapter and, on phones, rewires the ComboBox and labels it with the raw name of the
     * selected group.
     */
    private void reloadContent(LayoutInflater inflater, Bundle savedInstanceState) {
        create(inflater);
        ListView listView = m_listView;
        if(Utils.isTablet()) {
            ReportingGroupsAdapter adapter = (ReportingGroupsAdapter)listView.getAdapter();
            adapter.setSelected(groupPositionSelected);
        } else {
            ReportingGroupsAdapterSmart adapter = (ReportingGroupsAdapterSmart) listView.getAdapter();
            adapter.setSelected(groupPositionSelected);
            ComboBox reporting = ((ComboBox) relativeLayout.findViewById(R.id.selector));
            reporting.setAdapter(adapter);
            reporting.setPickerBackground(getActivity().getResources()
                    .getDrawable(R.drawable.selector_menu_popup_green));
            reporting.setListBackground(getActivity().getResources()
                    .getColor(R.color.footer_monitoring));
            reporting.setButtonClickListenerChangeBackground(R.drawable.box_monitoring_dots_patch, R.drawable
                    .box_monitoring_hover_dots_patch);
            m_listView = reporting.getListView();
            reporting.setLabel(((JasperResource) adapter.getItem(groupPositionSelected)).name);
        }
        // Uses the list captured before the phone branch reassigns m_listView.
        setItemColor(listView, groupPositionSelected);


        // Templates are built after the first layout pass because createTemplatesList sizes its
        // rows from the ViewPager height, which is zero before layout; the listener removes itself
        // so this runs once.
        final ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Rebuilds the pages from the saved search text; false keeps templates as the full
                // list.
                createTemplatesList(filterResources(templates, searchString), false,  jasperResources.get(groupPositionSelected));
                // search gets the unfiltered list, so later typing filters from all templates of
                // the group.
                search(templates);
                if(!webviewUrl.isEmpty() && !webviewUrl.equals("about:blank")){
                    WebView webView = (WebView) relativeLayout.findViewById(R.id.reporting_webview);
                    new ReportingUtils().openWebView(webView, webviewUrl, Reporting.this);
                }
                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Returns an instance with no arguments, so its first onCreateView takes the createContent
     * path.
     */
    public static Reporting startNewFragment(){
        return new Reporting();
    }

    /**
     * Builds a fresh view and, when groups exist, selects position 0, which setJasperResources
     * fills with the favourites entry, so the favourites request starts at once.
     */
    private void createContent(LayoutInflater inflater){
        create(inflater);
        if(!jasperResources.isEmpty()) {
            ListView listView = m_listView;
            ReportingGroupsAdapter adapter = (ReportingGroupsAdapter) listView.getAdapter();
            onClickListener(relativeLayout, adapter, 0, listView);
        }
    }

    /**
     * Inflates the layout, picks the groups list (the layout's list on tablets, the list inside
     * the selector ComboBox on phones), then builds the status bar, footer and group adapter.
     */
    @Override
    protected void create(LayoutInflater inflater){
        relativeLayout = (RelativeLayout)inflater.inflate(R.layout.reporting_view, null);
        if(Utils.isTablet()) {
            m_listView = (ListView)relativeLayout.findViewById(R.id.list_view_reporting);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            ComboBox cb = (ComboBox)(Objects.requireNonNull(getActivity())).findViewById(R.id.show_actions_button);
            if(Utils.isTablet(getActivity())) {
                // The target density changes the decoded bitmap's pixel height, and that height is
                // what resetListDimensions receives.
                options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            } else { options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH; }
            Bitmap bm = BitmapFactory.decodeResource(getActivity().getApplicationContext().getResources(), R.drawable.box_report, options);
            ComboBox reporting = ((ComboBox) relativeLayout.findViewById(R.id.selector));
            reporting.setPickerBackground(getActivity().getResources().getDrawable(R.drawable.selector_menu_popup_green));
            reporting.setListBackground(getActivity().getResources().getColor(R.color.footer_monitoring));
            reporting.setButtonClickListenerChangeBackground(R.drawable.box_monitoring_dots_patch, R.drawable.box_monitoring_hover_dots_patch);
            reporting.resetListDimensions(bm.getHeight());
            m_listView = reporting.getListView();
        }
        // Status bar and footer text are localized; the footer uses the static tilesList with the
        // reporting colors and arrow before setFooterTile adds the tiles.
        modifyStatusBar(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.create_report"));
        String text = LocalizationManager.getLocalizedValue(getActivity(),"dashboard.data_analysis");
        addFooter(tilesList,relativeLayout, this, text, R.color.footer_reporting_title, R.color.footer_reporting, R.drawable.arrow_footer_report);
        setFooterTile();
        setListGroups();

    }

    /**
     * Adds one footer button per tile; the report creation tile gets its over icon, and every
     * other tile gets its behaviour from OnClickTile.chooseFunction.
     */
    @Override
    protected void setFooterTile(){
        List<Tile> data = tilesList;
        ImageButton footerTile;
        for(Tile t : data){
            footerTile = addFooterTile(relativeLayout, this, t);
            if (t.getFunction().equals(OnClickTile.TileFunction.REPORT_CREATION)) {
                footerTile.setImageResource(R.drawable.icon_custom_reports_over);
            } else {
                // handle function
                OnClickTile.chooseFunction(t.getFunction(), tilesList, footerTile);
            }
        }
    }

    /**
     * Attaches the group adapter and click handler when groups exist; otherwise shows the
     * localized no-items text and hides the container view.
     */
    private void setListGroups(){
        final ListView m_listView = this.m_listView;
        if(jasperResources != null && !jasperResources.isEmpty()) {
            m_listView.setAdapter(Utils.isTablet() ? new ReportingGroupsAdapter(
                    jasperResources, getActivity()) : new ReportingGroupsAdapterSmart(jasperResources, getActivity()));
            m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ReportingGroupsAdapter adapter = (ReportingGroupsAdapter) parent.getAdapter();
                    onClickListener(view, adapter, position, m_listView);
                }

            });
        } else {
            TextView noItemsText = (TextView)relativeLayout.findViewById(R.id.no_items_available);
            noItemsText.setVisibility(View.VISIBLE);
            noItemsText.setText(
                    LocalizationManager.getLocalizedValue(relativeLayout.getContext(),"generic.no_items"));
            relativeLayout.findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    /**
     * Selects a group: labels the ComboBox if the layout has one, highlights the row, records the
     * position and requests the group's content.
     */
    private void onClickListener(View view, ReportingGroupsAdapter adapter, int position, ListView m_listView) {
        ComboBox cb = (ComboBox) (relativeLayout.findViewById(R.id.selector));
        if(cb != null) {
            cb.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
            JasperResource jasperResource = (JasperResource) adapter.getItem(position);
            // The label uses the localized group name from the keys ReportingUtils builds, falling
            // back to the raw name when the lookup gives null or empty text.
            Map<String, String> reportKeys = ReportingUtils.getReportKeys("group", jasperResource.name);
            String localValue = LocalizationManager.getLocalizedValueLocalKey((Objects.requireNonNull(getActivity())),
                    reportKeys.get("key"), reportKeys.get("localKey"));
            cb.setLabel((localValue == null || localValue.isEmpty()) ? jasperResource.name : localValue);
        }
        setItemColor(m_listView, position);
        adapter.setSelected(position);
        JasperResource jasperResource = (JasperResource) adapter.getItem(position);
        // Stored so that getCurrentGroup and the saved state refer to this group.
        groupPositionSelected = position;
        String server_url = Utils.getServerUrl(view.getContext());
        String token = Utils.getToken(view.getContext());
        ReportingAction ra = new ReportingAction();
        // Position 0 holds the favourites entry from setJasperResources, so it loads favourites;
        // any other position loads that group's templates.
        if(position != 0) {
            ra.getTemplates(server_url, token, jasperResource.name, this);
        } else {
            ra.getFavorites(server_url, token, jasperResource.name, this);
        }
    }

    /**
     * Restyles only rows on screen: adapter position i maps to child index i minus the first
     * visible position plus the header count, e.g. first visible 4 with one header puts position 6
     * at child 3; off-screen rows are skipped.
     */
    private void setItemColor(ListView m_listView, int position){
        int actualFirstViewPosition = m_listView.getFirstVisiblePosition()-m_listView.getHeaderViewsCount();
        for (int i = m_listView.getFirstVisiblePosition(); i <= m_listView.getLastVisiblePosition(); i++) {
            View v = m_listView.getChildAt(i -actualFirstViewPosition);
            if (v == null) {
                continue;
            }
            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.resource_container);
            ImageView reportingContainerArrow = (ImageView)v.findViewById(R.id.reporting_container_arrow);
            if(rl != null) {
                // The selected row gets the solid background and a visible arrow; others get the
                // selector and an invisible arrow that still takes its space.
                if(i == position){
                    reportingContainerArrow.setVisibility(View.VISIBLE);
                    rl.setBackgroundResource(R.color.reporting_container);
                } else {
                    reportingContainerArrow.setVisibility(View.INVISIBLE);
                    rl.setBackgroundResource(R.drawable.selector_button_reporting);
                }
            }
        }
    }


    /**
     * Rebuilds the template pager for the given list: portrait tablets get pages of 5, other
     * layouts pages of 6, with row heights derived from the pager height, followed by the
     * pagination bullets.
     */
    public void createTemplatesList(List<JasperResource> templates, boolean updateTempaltes, JasperResource jasperResource){

        final ViewPager viewPager = (ViewPager) relativeLayout.findViewById(R.id.templates_view_pager);
        viewPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero before the first layout, which is why reloadContent waits for a global layout
        // before calling here.
        int height = viewPager.getHeight();
        int listChildCount = m_listView.getChildCount();


        // The empty message shows only when the groups list has no child rows and there are no
        // templates.
        if(listChildCount <= 0 && templates.isEmpty()) {
            TextView noItemsText = (TextView)relativeLayout.findViewById(R.id.no_items_available_reports);
            noItemsText.setText(
                    LocalizationManager.getLocalizedValue(relativeLayout.getContext(), "generic.no_items"));
            noItemsText.setVisibility(View.VISIBLE);
            relativeLayout.findViewById(R.id.templates_view_pager).setVisibility(View.GONE);
        } else {
            // Only callers passing true replace the stored full list; search passes false so
            // filtering never shrinks it.
            if(updateTempaltes){
                this.templates = templates;
            }
            int numberPages;
            if(Utils.isViewPortrait(relativeLayout)  && Utils.isTablet()){
                // E.g. a pager height of 1020 becomes 920, so each of the 5 rows gets (920 - 20) /
                // 5 = 180 px.
                height -= 100;
                int heightOfView = (height - 20) / 5;
                numberPages = (int)Utils.roundUp(templates.size(),5);
                List<TemplatePagePortrait> pages = new ArrayList<>();
                int start = 0;
                // Pages are subList views of the given list: with 12 templates, starts 0, 5 and 10
                // give [0,5), [5,10) and the short page [10,12).
                while(start < templates.size()) {
                    int end = start + 5;
                    List<JasperResource> templatesPage = (end-1)>=templates.size()? templates.subList
                            (start, templates.size()):templates.subList(start,end);
                    pages.add(new TemplatePagePortrait(templatesPage, relativeLayout, jasperResource, this, heightOfView));
                    // Passing a fresh non-null bundle makes onSaveInstanceState take its first
                    // branch. That branch copies the current selection, lists, search text and URL
                    // into the arguments, when there are any.
                    onSaveInstanceState(new Bundle());
                    start+=5;
                }
                TemplatesViewPagerAdapter adapter = new TemplatesViewPagerAdapter((List) pages);
                viewPager.setAdapter(adapter);
            }   else {
                int heightOfView;
                // Three rows per page, less 10 dp above and below each; e.g. if 10 dp is 30 px and
                // the height 600, tablets get (600 - 180) / 3 = 140 px.
                heightOfView = (height - (int)Utils.convertDpToPixels(Objects.requireNonNull(getActivity()),
                        10.0F)*2*3)/3;
                if(!Utils.isTablet()) {
                    // Phones subtract padding for two rows instead of three, so the same numbers
                    // give (600 - 120) / 3 = 160 px.
                    heightOfView = (height - (int)Utils.convertDpToPixels(getActivity(),10.0F)*2*2)/3;
                }
                // The bullet count comes from Utils.roundUp of the template count by the page size
                // of 6.
                numberPages = (int)Utils.roundUp(templates.size(),6);
                List<TemplatePageLandscape> pages = new ArrayList<>();
                int start = 0;
                while(start < templates.size()) {
                    int end = start + 6;
                    List<JasperResource> templatesPage = (end-1)>=templates.size()? templates.subList
                            (start, templates.size()):templates.subList(start,end);
                    pages.add(new TemplatePageLandscape(templatesPage, relativeLayout, jasperResource, this, heightOfView));
                    onSaveInstanceState(new Bundle());
                    start+=6;
                }
                TemplatesViewPagerAdapter adapter = new TemplatesViewPagerAdapter((List) pages);
                viewPager.setAdapter(adapter);
            }
            LinearLayout pagination = (LinearLayout)relativeLayout.findViewById(R.id.reporting_pagination);
            // Clears bullets from an earlier build so repeated searches do not stack them.
            pagination.removeAllViewsInLayout();
            for (int i=0;i<numberPages;i++) {
                final ImageView bullet = new ImageView(relativeLayout.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Bullet 0 gets btn_pagination and the others btn_pagination_hover; onPageSelected
                // later hands the new position to Utils.pagination.
                if(i==0) {
                    bullet.setBackgroundResource(R.drawable.btn_pagination);
                } else {
                    bullet.setBackgroundResource(R.drawable.btn_pagination_hover);
                }
                bullet.setLayoutParams(params);
                // Copied to a final local so each click listener keeps its own page index.
                final int pos = i;
                bullet.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(pos, true);
                    }
                });

                pagination.addView(bullet);
            }
            // setOnPageChangeListener replaces the listener from an earlier build, so only one is
            // active on the pager.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }
                @Override
                public void onPageSelected(int position) {
                    View root = relativeLayout.findViewById(R.id.reporting_pagination);
                    Utils.pagination(root, position);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Adds a watcher whose afterTextChanged stores the text in searchString, filters the list
     * passed here and rebuilds the pages for the current group without replacing templates.
     */
    public void search(final List<JasperResource> templates){
        EditText search = (EditText) relativeLayout.findViewById(R.id.reporting_search);
        search.setHint(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()),"generic.search"));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchString = s.toString();
                List<JasperResource> filteredTemplates = filterResources(templates, s.toString());
                createTemplatesList(filteredTemplates, false, getCurrentGroup());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps resources whose name contains the text, ignoring case, e.g. sal matches Sales Summary;
     * null or empty text returns the given list instance itself, not a copy.
     */
    private List<JasperResource> filterResources(List<JasperResource> resources, String searchCharSequence){
        List<JasperResource> array = new ArrayList<>();
        if(searchCharSequence == null || searchCharSequence.isEmpty()) {
            return resources;
        }
        JasperResource resource;
        for (int i=0; i < resources.size();i++){
            resource= resources.get(i);
            if(resource.name.toLowerCase().contains(searchCharSequence.toLowerCase())) {
                array.add(resource);
            }
        }
        return array;
    }

    /**
     * Returns the group at groupPositionSelected, or null only when jasperResources is null; the
     * position must be a valid index into the list.
     */
    public JasperResource getCurrentGroup(){
        if(jasperResources != null)
            return jasperResources.get(groupPositionSelected);
        else
            return null;
    }

    /**
     * Sets the footer tiles for every instance, since the field is static.
     */
    public static void setTilesList(List<Tile> tilesList) {
        Reporting.tilesList = tilesList;
    }

    /**
     * Inserts a favourites entry with no uri and a localized name at index 0 of the given list
     * itself, then keeps that list; the list must allow insertion, and every server group moves
     * down one position.
     */
    public void setJasperResources(List<JasperResource> jasperResources, Context context) {
        JasperResource favs = new JasperResource();
        favs.uri = null;
        favs.description = "";
        favs.isCustomResource = false;
        favs.name = LocalizationManager.getLocalizedValue(context, R.string.report_group_favourites);
        jasperResources.add(0, favs);
        this.jasperResources = jasperResources;
    }

    public void setFavoriteList(List<ComplexValueDTO> favoriteList) {
        this.favoriteList = favoriteList;
    }

    public List<ComplexValueDTO> getFavoriteList() {
        return favoriteList;
    }

    /**
     * Root view built by create; null until onCreateView has run.
     */
    public ViewGroup getRelativeLayout() {
        return relativeLayout;
    }

    /**
     * Stored and saved with the state; after a rebuild reloadContent reopens it in the web view
     * unless it is empty or about:blank.
     */
    public void setWebviewUrl(String webviewUrl) {
        this.webviewUrl = webviewUrl;
    }
}
