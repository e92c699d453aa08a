/*
 * Builds the dashboard fragment's view: onCreateView inflates a vertical scroll layout, and create
 * adds one caption and one horizontal strip for each category from getTiles. createTiles fills
 * each strip with square tiles, each an icon above a label, and hands each tile to OnClickTile by
 * its function. Tile size comes from the screen metrics and is kept in the dimensions field. A
 * runnable posted for each label reads that field later and rebuilds the tile when its label wraps
 * to two lines. After all strips exist, the activity's title bar and contextual menu are updated.
 */
package com.bririno.janus.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.Data;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.monitoring.MonitoringUtils;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class Dashboard extends Fragment {
	
	ScrollView dashboard;
	LayoutInflater inflater;
	/**
	 * Top margin in raw pixels, since setMargins takes pixels, above every category caption except
	 * the first, which uses 5.
	 */
	private static final int MARGIN_TOP = 30; 
	int countId = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is inflated without a parent because the fragment framework attaches the
		// returned view; dashboard must be set before create, which looks up vertical_scroll
		// inside it.
		dashboard = (ScrollView) inflater.inflate(R.layout.dashboard, null, false);
		create();
		return dashboard;
	}
	
	protected void create()
	{
		// Captions are inflated with a null root, so they get no layout params from the parent and
		// params are set explicitly below.
		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout dashboardLayout = (LinearLayout) dashboard.findViewById(R.id.vertical_scroll);
		List<TilesCategory> tilesCategoryList = getTiles();
		for (int i = 0; i < tilesCategoryList.size(); i++) {
			TilesCategory tilesCategory = tilesCategoryList.get(i);
			TextView text = (TextView) inflater.inflate(R.layout.dashboard_label, null);
			
			text.setText(tilesCategory.getLabel(getActivity()));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// convert dp to pixel
			int columnSize = 20;
			if (Utils.isSmartphone()){
				columnSize = 10;
			}
			// The left indent is 20dp, or 10dp on a smartphone, converted to pixels before it is
			// used as a margin.
			int marginLeft = (int) Utils.convertDpToPixels(getActivity(), columnSize);
			
			// The first caption sits 5px from the top; each later caption gets MARGIN_TOP to
			// separate it from the strip above.
			if(i==0){
				params.setMargins(marginLeft, 5, 0, 0);
			}else{
				params.setMargins(marginLeft, MARGIN_TOP, 0, 0);
			}
			text.setLayoutParams(params);

			dashboardLayout.addView(text);

			// The strip is inflated with attachToRoot false so it gets LinearLayout params from
			// dashboardLayout, then added explicitly; createTiles expects its first child to be a
			// LinearLayout.
			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.horizontal_scroll_view, dashboardLayout, false);
			dashboardLayout.addView(horizontalScrollView);

			createTiles(horizontalScrollView, tilesCategory);
		}

		// The title and context buttons belong to the activity, not this fragment's view, so they
		// are found through getActivity.
		modifyStatusBar();
		
		ContextualMenuItems items = new ContextualMenuItems(getActivity());
		MonitoringUtils.setContextualMenu(items.getItems(), getActivity());
	}
	
	@SuppressLint("NewApi")
	private void modifyStatusBar(){
		
		// hide the context buttons
		getActivity().findViewById(R.id.context_buttons).setVisibility(View.GONE);

		// set title
		TextView title = (TextView)getActivity().findViewById(R.id.title);
		Data.loadProperties(getActivity());
		title.setText(LocalizationManager.getLocalizedValue(getActivity(),"generic.dashboard"));

	}
	
	/**
	 * Side length in pixels of every square tile; it is overwritten for each tile and read again
	 * by the posted relayout runnable.
	 */
	private int dimensions;
	private LinearLayout linearLayout;
	
	@SuppressLint("ResourceAsColor")
	private void createTiles(HorizontalScrollView parent, TilesCategory tilesCategory)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A HorizontalScrollView holds a single child, and tiles are added to it in list order,
		// left to right.
		LinearLayout parentLayout = (LinearLayout) parent.getChildAt(0);

		for (int i = 0; i < tilesCategory.tiles.size(); i++) {
			Tile tile = tilesCategory.tiles.get(i);
			
			ImageView button = new ImageView(getActivity());

			Drawable img = getActivity().getResources().getDrawable(tile.icon);

			int padding = (int)Utils.convertDpToPixels(getActivity(), 3);
			button.setPadding(padding, padding, padding, padding);
			button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setFocusable(false);

			button.setImageDrawable(img);

			final TextViewCustom label = new TextViewCustom(getActivity());

			label.setText(tile.getLabel(getActivity()));
			label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.WHITE);
			label.setPadding(10, 0, 10, 0);
			if (Utils.isTablet(getActivity()))
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 20);
			else
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15);
			
			// At most two lines; the posted runnable below rebuilds only tiles whose label reached
			// exactly two lines.
			label.setMaxLines(2);
			
			linearLayout = new LinearLayout(getActivity());

			// Inflated with attachToRoot false so the tile is added to the strip only after its
			// children and size are set.
			linearLayout = (LinearLayout) inflater.inflate(R.layout.new_tile, parentLayout, false);
			linearLayout.setBackgroundResource(tile.backgroundColor);

			// Add listener
			OnClickTile.chooseFunction(tile.function, tilesCategory.tiles, linearLayout);

			// Display size in pixels, taken for each tile; it feeds the size formulas below.
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			
			// resize tiles with given margins
			if(Utils.isPortait(getActivity())){
				
				int visibleTiles;
				if (Utils.isTablet(getActivity()))
					visibleTiles = 4;
				else 
					visibleTiles = 3;
				
				// In portrait, ten pixels per visible tile are taken off for margins and the rest
				// is divided by visibleTiles minus one half, so a partial tile shows at the edge:
				// a 1080px phone gives (1080-30)/2.5 = 420, and a 1600px tablet gives
				// (1600-40)/3.5 = 445.
				dimensions = (int) ((1/((float)visibleTiles-0.5))*(width - visibleTiles*10));

			} else{
				// In landscape, each tile is a quarter of the shorter side, so 1080x1920 gives
				// 270.
				dimensions = (height<width)?(height / 4):(width/4);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimensions, dimensions);
			
			linearLayout.setWeightSum(10);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			// The last tile also gets a right margin, so the strip ends with the same 10px gap it
			// starts with.
			if(i == tilesCategory.tiles.size()-1){
				params.setMargins(10, 10, 10, 0);
			}else{
				params.setMargins(10, 10, 0, 0);
			}

			linearLayout.setLayoutParams(params);
			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Both children are MATCH_PARENT in a vertical layout, so LinearLayout spreads
			// negative leftover space by weight: weight 3 leaves the icon about 70% of the height
			// and weight 7 leaves the label about 30%.
			img_params.weight = 3;
			linearLayout.addView(button,img_params);
			LinearLayout.LayoutParams label_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			label_params.weight = 7;
			linearLayout.addView(label, label_params);
			
			parentLayout.addView(linearLayout);

			// when the label wraps to two lines, split the tile 50% image and 50% text
			label.post(new Runnable() {

				// getLineCount returns 0 until the label has a layout, so the check is deferred
				// through post; posted runnables run after this whole loop finishes on the UI
				// thread.
				@Override
				public void run() {

					if(label.getLineCount() == 2){
						
						// get the views
						LinearLayout p = (LinearLayout)label.getParent();
						// Index 0 is the icon and index 1 the label, matching the order of the
						// addView calls above.
						ImageView im = (ImageView)p.getChildAt(0);
						TextViewCustom tvc = ((TextViewCustom)p.getChildAt(1));
						// remove them
						p.removeAllViews();
						
						// rebuild the tile layout
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimensions, dimensions);
						p.setWeightSum(10);

						p.setOrientation(LinearLayout.VERTICAL);
						
						// The loop index is not available here, so the tile's position is checked
						// in the strip instead; by now every tile of the category has been added.
						if(isLastTile(p)){
							params.setMargins(10, 10, 10, 0);
						}else{
							params.setMargins(10, 10, 0, 0);
						}

						p.setLayoutParams(params);
						LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						// Equal weights of 5 within the weight sum of 10 give the icon and label
						// the same height.
						img_params.weight = 5;
						p.addView(im,img_params);
						LinearLayout.LayoutParams label_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						label_params.weight = 5;
						p.addView(tvc, label_params);
					}
				}
				
				// Returns true only when p is the final child of its strip.
				private boolean isLastTile(LinearLayout p){
					
					Log.i("linee", p.getParent()+ ": "+((LinearLayout)p.getParent()).getChildCount());
					int size = ((LinearLayout)p.getParent()).getChildCount();
					if(p.equals(((LinearLayout)p.getParent()).getChildAt(size-1))){
						return true;
					}
					return false;
				}

			});
		}
	}
	
	/**
	 * Returns a copy scaled to half of each side, so 200x100 becomes 100x50, without filtering;
	 * the argument must be a BitmapDrawable or the cast throws.
	 */
	private Drawable resize(Drawable image) {
		
		BitmapDrawable bd=(BitmapDrawable) image;
		int height =  bd.getBitmap().getHeight();
		int width =  bd.getBitmap().getWidth();
		
		
		Log.i("linee", width + "x" + height +"\t-> " + (int) (width-width*0.1) + "x" + (int) (height-height*0.1));
		
	    Bitmap b = ((BitmapDrawable)image).getBitmap();
	    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, (int) (width-width*0.5), (int) (height-height*0.5), false);
	    return new BitmapDrawable(getResources(), bitmapResized);
	}
	
	/**
	 * Labels are localized when the tiles are built; tiles appear left to right in add order, and
	 * the monitoring category comes above the data analysis one.
	 */
	private List<TilesCategory> getTiles() {
		List<TilesCategory> tilesCategoryList = new ArrayList<TilesCategory>();

		List<Tile> tiles = new ArrayList<Tile>();

		tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.monitoring"), R.drawable.monitoring, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.MONITORING, R.drawable.selector_button_monitoring_footer));
		tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.occupancy"), R.drawable.occupancy, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.OCCUPANCY, R.drawable.selector_button_occupancy));
		tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.parking"), R.drawable.parking, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.PARKING, R.drawable.selector_button_parking));
		tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.video_stream"), R.drawable.video_stream, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.VIDEO_STREAM, R.drawable.selector_button_video_stream));
		tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.intercoms"), R.drawable.requests, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.INTERCOMS, R.drawable.selector_button_request_footer));
        tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.lpr"), R.drawable.lpr, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.LPR, R.drawable.selector_button_lpr));
        tiles.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.geo"), R.drawable.geo, R.drawable.selector_button_monitoring, OnClickTile.TileFunction.GEO, R.drawable.selector_button_geo));

        List<Tile> tilesReporting = new ArrayList<Tile>();
        tilesReporting.add(new Tile(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.create_report"), R.drawable.custom_reports, R.drawable.selector_button_reporting, OnClickTile.TileFunction.REPORT_CREATION, R.drawable.selector_reporting_footer));

        TilesCategory tilesCategoryMonitoring = new TilesCategory(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.monitoring"), tiles);
		tilesCategoryList.add(tilesCategoryMonitoring);

		TilesCategory tilesCategoryReporting = new TilesCategory(LocalizationManager.getLocalizedValue(getActivity(),"dashboard.data_analysis"), tilesReporting);
		tilesCategoryList.add(tilesCategoryReporting);

		return tilesCategoryList;
	}

	/**
	 * A category label is either a string resource id or a ready string.
	 */
	public class TilesCategory {

		int label;
		String labelString;
		/**
		 * Both constructors replace this list with the caller's list reference.
		 */
		List<Tile> tiles = new ArrayList<Tile>();

		public TilesCategory(int label, List<Tile> tiles) {
			this.label = label;
			this.tiles = tiles;
		}

		public TilesCategory(String label, List<Tile> tiles) {
			this.labelString = label;
			this.tiles = tiles;
		}

		/**
		 * labelString wins when set; otherwise label is resolved as a resource id through the
		 * given context.
		 */
		public String getLabel(Context context) {
			if(labelString!=null){
				return labelString;
			}
			return context.getResources().getString(label);
		}
	}
	
}
