/*
 * Builds each list row in code. Intercom items get a name, a grey address below it and a right
 * arrow. Other items are cast to SettingsMenuItem and get an 80 dp icon on the left, the arrow,
 * and a vertically centered name between them. If row building throws, including on that cast,
 * fallback views with no icon image and no text are added instead. getSelectedDetailsPanel maps
 * the selected item to its panel for the flow, and on smartphones selection starts at -1.
 */
package com.bririno.janus.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.form.SelectCustomNewPanel;
import com.bririno.janus.monitoring.intercoms.IntercomsMenuItem;
import com.bririno.janus.monitoring.intercoms.MenuItem;
import com.faac.jms.R;

import java.util.LinkedList;

//----------------------------- MasterDetailsListAdapterImpl -------------------------- /

public class MasterDetailsListAdapterImpl extends MasterDetailsListAdapter {
	
	private final Context context;
	private static final int LEFT_MARGIN = 20;
	private static final int TOP_MARGIN = 20;
	/**
	 * View-id counter, incremented after each use and never reset, so ids keep growing across rows
	 * and getView calls. For example, the first intercom row passes 1 to getArrow and gives the
	 * name 2 and the address 3; the next row starts at 4.
	 */
	private int ids = 1;

	//----------------------------- MasterDetailsListAdapterImpl -------------------------- /

	public MasterDetailsListAdapterImpl(Context context, LinkedList<?> list) {
		super(list);
		this.context = context;
		// -1 matches no row, so nothing is highlighted until the user taps one.
		if(Utils.isSmartphone())
			this.setSelectedPosition(-1);		
	}

	//----------------------------- getItem -------------------------- /

	public Object getItem(int position){
		// Throws IndexOutOfBoundsException for any position outside the list, including -1.
		return items.get(position);
	}

	//----------------------------- getItemId -------------------------- /

	public long getItemId(int position) {
		return position;
	}

	//----------------------------- getContentView -------------------------- /

	protected View getContentView(int position, View convertView,ViewGroup parent) {
		//comportamento da view
		RelativeLayout row_relativelayout = new RelativeLayout(context);

		// Every row is a new RelativeLayout 80 dp tall; convertView is never reused.
		row_relativelayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixels(context, 80)));

		try {
			// Items that are not MenuItem throw ClassCastException here and get the fallback row
			// from the catch block.
			MenuItem item = (MenuItem) getItem(position);
            if(item instanceof IntercomsMenuItem){
					View image_view_dx = Utils.getArrow(context,ids);
                ids++;
				row_relativelayout.addView(image_view_dx);

					TextViewCustom text_view_name = new TextViewCustom(context);
					text_view_name.setText(item.getName());
					text_view_name.setTextAppearance(context, R.style.myTextViewMedium);

					RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// The name is constrained between the parent's left edge and the arrow. Its
					// margins are raw pixels, not dp.
					params0.addRule(RelativeLayout.LEFT_OF, image_view_dx.getId());
					params0.setMargins(LEFT_MARGIN,TOP_MARGIN, 0, 10);
					params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					text_view_name.setGravity(Gravity.CENTER_VERTICAL);
					text_view_name.setLayoutParams(params0);
					text_view_name.setId(ids);ids++;
					row_relativelayout.addView(text_view_name);
				 TextViewCustom text_view_addr = new TextViewCustom(context);

				text_view_addr.setTextColor(context.getResources().getColor(R.color.grey_words));
				text_view_addr.setText(((IntercomsMenuItem) item).getAddress());

					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params1.setMargins(LEFT_MARGIN,0,0,0);
					// Relies on the id given to the name just above to place the address under it.
					params1.addRule(RelativeLayout.BELOW, text_view_name.getId());
					text_view_addr.setLayoutParams(params1);
					text_view_addr.setId(ids);ids++;
					row_relativelayout.addView(text_view_addr);
            }
            else {
                ImageView image_view_sx = new ImageView(context);

                // Any item that is not a SettingsMenuItem fails this cast before anything is added
                // to the row.
                image_view_sx.setImageResource(((SettingsMenuItem) item).getIcon());
                image_view_sx.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) Utils.convertDpToPixels(context, 80), (int) Utils.convertDpToPixels(context, 80));
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                image_view_sx.setLayoutParams(params1);
                image_view_sx.setId(ids);
                ids++;
                int padding = (int) Utils.convertDpToPixels(context, 2);
                image_view_sx.setPadding(padding, padding, padding, padding);
                row_relativelayout.addView(image_view_sx);

                View image_view_dx = Utils.getArrow(context,ids);
                ids++;
                row_relativelayout.addView(image_view_dx);
                
                TextViewCustom text_view_name_doorway = new TextViewCustom(context);
                text_view_name_doorway.setTextColor(context.getResources().getColor(R.color.grey_words));
                text_view_name_doorway.setText(item.getName());

                // The name spans the row's full height between the icon and the arrow and is
                // centered vertically.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params2.addRule(RelativeLayout.RIGHT_OF, image_view_sx.getId());
                params2.addRule(RelativeLayout.LEFT_OF, image_view_dx.getId());
                text_view_name_doorway.setGravity(Gravity.CENTER_VERTICAL);
                text_view_name_doorway.setLayoutParams(params2);
                text_view_name_doorway.setId(ids);ids++;
                row_relativelayout.addView(text_view_name_doorway);
            }
		} catch (Exception e) {

			// The fallback uses the same layout as a settings row but sets no icon image and no
			// text. Views added before the failure stay in the row.
			ImageView image_view_sx = new ImageView(context);

			image_view_sx.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) Utils.convertDpToPixels(context,80), (int) Utils.convertDpToPixels(context,80));
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			image_view_sx.setLayoutParams(params1);
			image_view_sx.setId(ids);ids++;
			int padding = (int) Utils.convertDpToPixels(context,2);
			image_view_sx.setPadding(padding, padding,padding,padding);
			row_relativelayout.addView(image_view_sx);

			View image_view_dx = Utils.getArrow(context,ids);ids++;
			row_relativelayout.addView(image_view_dx);


			TextViewCustom text_view_name_account = new TextViewCustom(context);
			text_view_name_account.setTextColor(context.getResources().getColor(R.color.grey_words));

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params2.addRule(RelativeLayout.RIGHT_OF, image_view_sx.getId());
			params2.addRule(RelativeLayout.LEFT_OF, image_view_dx.getId());
			text_view_name_account.setGravity(Gravity.CENTER_VERTICAL);
			text_view_name_account.setLayoutParams(params2);
			text_view_name_account.setId(ids);ids++;
			row_relativelayout.addView(text_view_name_account);


		}
		return row_relativelayout;

	}

	//----------------------------- setSelectedView -------------------------- /

	@Override
    protected void setSelectedView(View v) {
		// Applied only to the row at the selected position; rows are rebuilt on each getView, so
		// no stale highlight carries over.
		v.setBackgroundColor(context.getResources().getColor(R.color.occupancy_container));
	}

	//----------------------------- getSelectedDetailsPanel -------------------------- /

	public DetailsPanel getSelectedDetailsPanel()
	{
		DetailsPanel panel = null;

		// Needs a valid selection, since at -1 getItem throws. Items that are neither type yield
		// null.
		if(getItem(getSelectedPosition()) instanceof MenuItem)
		{
			panel=((MenuItem)getItem(getSelectedPosition())).getPanel();
		}else
		if(getItem(getSelectedPosition()) instanceof SelectCustomNewPanel)
		{
			panel=((SelectCustomNewPanel)getItem(getSelectedPosition())).getPanel();
		}


		return panel;
	}

}
