/*
 * Fragment screen that shows one VideoStreamingPage per parking node in a ViewPager, with a footer
 * of monitoring tiles and a contextual refresh action. The node list comes from the activity's
 * virtual parking trees or from saved state. addVideoStreamPages builds the pages and starts a
 * thread. Every 30 seconds that thread asks the visible page to update on the UI thread, for as
 * long as refreshView holds and the adapter still shows those pages. onPause and the back path
 * clear refreshView and unregister the pages' receivers; onResume builds the pages again if
 * refreshView was cleared.
 */
package com.bririno.janus.monitoring.videostream;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.ViewPagerGenericAdapter;
import com.bririno.janus.content.ContextualMenuItem;
import com.bririno.janus.content.ContextualMenuItems;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.model.GenericMenuItem;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class VideoStreaming extends MonitoringSuper
{

    /**
     * 1000 * 30 ms, that is a refresh every 30 seconds.
     */
    private static final int TIMER_REFRESH_VIDEOS = 1000 * 30;

    private static final String BUNDLE_NODES = "bundle_nodes";
    private static final String BUNDLE_CURRENT_PAGE = "current_page";

    private ViewPagerGenericAdapter adapter;
    private VideoStreamingPage currentView;
    /**
     * Volatile because the refresh thread reads it while the UI thread writes it.
     */
    private volatile boolean refreshView = true;
    private ArrayList<ParkingTreeNode> nodes = new ArrayList<>();
    /**
     * Index of the page to show; restored from saved state and updated on each page selection.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restores the nodes saved in onSaveInstanceState. createContent runs only when there
            // is no saved state, so the restored list is kept.
            nodes = savedInstanceState.getParcelableArrayList(BUNDLE_NODES);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null)
        {
            reloadContent(savedInstanceState);
        } else
        {
            createContent();
        }
        tileFunction = OnClickTile.TileFunction.VIDEO_STREAM;
        footerIconHover = R.drawable.icon_video_stream_over;
        // A view made again after a pause starts its own refreshes, so onResume needn't rebuild it.
        refreshView = true;
        create(inflater);

        List<GenericMenuItem> items = new LinkedList<>();
        GenericMenuItem.Listener listener = new GenericMenuItem.Listener() {
            @Override
            public void executeAction() {
                // The menu action runs the same update as the timer, and like it only while
                // refreshView is true.
                refreshVideoTiles();
            }
        };
        GenericMenuItem refresh = new GenericMenuItem(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "generic.refresh"), listener);
        items.add(refresh);

        ContextualMenuItem<GenericMenuItem> item = new ContextualMenuItem<>(LocalizationManager.getLocalizedValue(getActivity(), getActivity().getResources().getResourceName(R.string.action_actions)), items, R.drawable.logo_menu_actions, "");
        ContextualMenuItems contextualMenuItems = new ContextualMenuItems(getActivity());
        contextualMenuItems.getItems().add(item);
        MonitoringUtils.setContextualMenu(contextualMenuItems.getItems(), getActivity());

        return relativeLayout;
    }

    private void reloadContent(Bundle savedInstanceState)
    {
        // Only the page index is read here; the nodes were restored in onCreate.
        currentPage = savedInstanceState.getInt(BUNDLE_CURRENT_PAGE, 0);
    }

    private void createContent()
    {
        // nodes lives on across view recreation and is filled only while empty, so a rebuilt view
        // does not add the sites twice.
        if (nodes.isEmpty())
        {
            MenuActivity activity = (MenuActivity) Objects.requireNonNull(getActivity());

            for (VirtualParkingTree v : activity.getVpt())
            {
                nodes.addAll(v.getNodeSites());
            }
        }
    }


    @Override
    protected void create(LayoutInflater inflater)
    {
        relativeLayout = (ViewGroup) inflater.inflate(R.layout.occupancy_view, null);
        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.video_stream"));
        addFooter(tilesList, relativeLayout, this, LocalizationManager.getLocalizedValue(getActivity(), "dashboard.monitoring"), R.color.footer_monitoring_title, R.color.footer_monitoring, R.drawable.arrow_footer_monitoring);
        setFooterTile();

        addVideoStreamPages();
    }

    private void addVideoStreamPages()
    {
        final List<VideoStreamingPage> videoPages = new LinkedList<>();


        for (ParkingTreeNode node : nodes)
        {
            // One page per node in the same order, so a pager position also indexes nodes.
            videoPages.add(new VideoStreamingPage(getActivity(), node));
        }

        ViewPager viewPager = (ViewPager) relativeLayout.findViewById(R.id.occupancy_view_pager);
        adapter = new ViewPagerGenericAdapter(videoPages);
        viewPager.setAdapter(adapter);

        new Utils().setPagination(relativeLayout, (LinearLayout) relativeLayout.findViewById(R.id.pagination), videoPages.size(), viewPager);

        if (!videoPages.isEmpty())
        {
            // The first page counts as current until the user selects another page.
            currentView = videoPages.get(0);
            // Each call starts its own thread, tied to this videoPages list through the identity
            // check below.
            Thread refreshVideos = new Thread(new Runnable() {
                @Override
                public void run() {

                    // refreshView is checked only after each sleep. Once it turns false, the
                    // thread wakes once more, refreshVideoTiles skips the update, and the loop
                    // ends; so it does once the pages are built again on resume.
                    while (refreshView && adapter.getPages() == videoPages) {
                        try {
                            Thread.sleep(TIMER_REFRESH_VIDEOS);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop then refreshes and goes on.
                            Timber.e(e);
                        }
                        Timber.i("refreshView: %s", refreshView);
                        refreshVideoTiles();
                    }
                }
            });
            refreshVideos.start();
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // The node name label follows the page under the scroll position, read from nodes
                // at the same index.
                if (!nodes.isEmpty())
                {
                    ((TextView) relativeLayout.findViewById(R.id.node_name)).setText(nodes.get(position).getCompanyByFather().name);
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                Timber.i("video stream on page selected: %s", position);
                Utils.pagination(relativeLayout.findViewById(R.id.pagination), position);
                currentView = videoPages.get(position);
                // A newly selected page is updated at once instead of waiting for the next timer
                // tick.
                currentView.updatePage();
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        // Returns to the saved page, or to page 0 on a fresh start.
        viewPager.setCurrentItem(currentPage);
    }

    private void refreshVideoTiles()
    {
        if (refreshView)
        {
            // Throws NullPointerException if the fragment has no activity when the timer or the
            // menu action fires.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    currentView.updatePage();
                }
            });
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void setFooterTile()
    {
        List<Tile> tiles = Tile.getMonitoringTiles(getActivity());
        for (Tile tile : tiles)
        {
            ImageButton tileView = addFooterTile(relativeLayout, this, tile);
            // The tile for this screen gets the hover icon; every other tile gets its click action
            // from chooseFunction.
            if (tile.getFunction().equals(OnClickTile.TileFunction.VIDEO_STREAM))
            {
                tileView.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.icon_video_stream_over));
            } else
            {
                OnClickTile.chooseFunction(tile.getFunction(), tiles, tileView);
            }
        }
    }

    @Override
    public void customOpenDashboard()
    {
        // Leaving for the dashboard does the same teardown as the back button.
        isFragmentBackbutton();
    }

    @Override
    public boolean isFragmentBackbutton()
    {
        refreshView = false;
        // A raw cast is needed because getPages returns a list of ViewGroup subtypes.
        for (VideoStreamingPage v : (List<VideoStreamingPage>) (List) adapter.getPages())
        {
            v.unregisterReceivers();
        }
        Timber.i("refreshView on back button pressed: %s", refreshView);
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Back from a pause, which stopped the refreshes: the pages are built again, with their
        // receivers and the refresh timer.
        if (!refreshView)
        {
            refreshView = true;
            addVideoStreamPages();
        }
    }

    @Override
    public void onPause()
    {
        refreshView = false;
        for (VideoStreamingPage v : (List<VideoStreamingPage>) (List) adapter.getPages())
        {
            v.unregisterReceivers();
        }
        super.onPause();
    }

    public void updatePage(ParkingTreeNode nodeToUpdate)
    {
        List<? extends ViewGroup> pages = adapter.getPages();
        boolean updated = false;
        // Stops at the first page whose node id equals the given one; Objects.equals also matches
        // two null ids.
        for (int i = 0; i < pages.size() && !updated; i++)
        {
            if (Objects.equals(nodeToUpdate.id, ((VideoStreamingPage) pages.get(i)).getNode().id))
            {
                ((VideoStreamingPage) pages.get(i)).updateAlarmsCounters();
                updated = true;
            }
        }
        Timber.i("node found: %s", updated);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The nodes must be Parcelable to fit into the bundle.
        outState.putParcelableArrayList(BUNDLE_NODES, nodes);
        outState.putInt(BUNDLE_CURRENT_PAGE, currentPage);
    }

    @Override
    public ParkingTreeNode getCurrentNode()
    {
        // Returns the node of the page last selected, which is the first page until a selection is
        // made.
        return currentView.getNode();
    }
}
