/*
 * Shows prebuilt OccupancyPage views in a ViewPager. Each page owns its view: instantiateItem
 * attaches that view to the container and destroyItem detaches it, and the view itself serves as
 * the page key. setPages refills the held list in place. updatePage rebuilds the page whose node
 * id matches and refreshes the counters of every page.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.monitoring.OccupancyPage;
import com.bririno.janus.monitoring.OccupancyUtils;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class OccupancyPagerAdapter extends PagerAdapter {
    private final Context context;
    private List<OccupancyPage> pages;


    public OccupancyPagerAdapter(List<OccupancyPage> pages, Context context){
        super();
        this.pages = pages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Reuses the page's existing view instead of creating one. destroyItem removes it again,
        // so it can be re-added later.
        View result = pages.get(position).getView();
        container.addView(result);

        return result;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The key returned by instantiateItem is the view itself, so identity is enough to match
        // them.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setPages(List<OccupancyPage> pages) {
        Timber.i("update pages");
        // Empties and refills the held list in place, so the list given to the constructor is
        // changed too. If the argument is that same list, clear empties it first and nothing is
        // added back. No change notification is sent.
        this.pages.clear();
        this.pages.addAll(pages);

    }


    public void updatePage(ParkingTreeNode node){
        boolean found = false;
        for(int i=0; i< pages.size();i++){
            // Objects.equals lets two null ids match.
            if(Objects.equals(node.id, pages.get(i).getNode().id)){
                found = true;
                // A fresh page built from the new node replaces the old entry, and alarm counters
                // are then set on the new page's view.
                OccupancyPage page = new OccupancyPage(context, node);

                pages.set(i, page);

                OccupancyUtils.setAlarmCounters(pages.get(i).getView(), context, node);
            }
            // Runs for every page, matched or not, including the one just rebuilt.
            pages.get(i).updateCounters();
        }

        Timber.i("node found: %s", found);
    }



    public List<OccupancyPage> getPages() {
        return pages;
    }
}
