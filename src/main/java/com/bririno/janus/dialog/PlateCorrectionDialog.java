package com.bririno.janus.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.CenteredRadioImageButton;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.actions.ParkingAction;
import com.bririno.janus.adapters.NodeAdapter;
import com.bririno.janus.asynctask.AsyncJournalPlateImage;
import com.bririno.janus.asynctask.AsyncSearchOperations;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.JournalDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.PlateImage;
import com.faac.jms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Dialog that swaps search or correction content into R.id.container and listens to its own mode
 * buttons; the owner context must be a MenuActivity, since the constructor casts it.
 */
public class PlateCorrectionDialog extends AlarmDetailsDialog implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Search form view, built once by setSearch and reused each time search mode is selected.
	 */
	private ViewGroup searchView;
	/**
	 * Correction fields in the order old plate ("plate"), "newPlate", "reason"; setExecuteButton
	 * and the ok listener find them by these ids to decide the button state and build the request.
	 */
	private final List<DialogForm> correctionForm = new ArrayList<DialogForm>();
	/**
	 * Search fields; each field's id is used as its query parameter name when the search is sent.
	 */
	private final List<DialogForm> searchForm = new ArrayList<DialogForm>();
	private final PlateImage image;
	private final ParkingTreeNode node;
	private ViewGroup form;
	/**
	 * Form field height is the dialog height divided by this; for a 1536 px dialog each text field
	 * gets 307 px and each date field half that, 153 px.
	 */
	private static final int divider = 5;
	/**
	 * Results panel with header and list; null until the first page arrives, and set back to null
	 * by a new search or by close so the next page builds a fresh panel.
	 */
	private LinearLayout contentSearchPlate;
	/**
	 * Adapter of the result list; while it is null, the next non-empty page creates the list view
	 * instead of appending to it.
	 */
	private JournalDetailsAdapter adapterSearchPlate;
	/**
	 * Page number and page size as last reported to setJournalDetails; searchPage is sent again
	 * when the list scrolls near its end.
	 */
	private int pageSize;
	private int searchPage;
	/**
	 * Row count of the most recent page; scrolling fetches more only while it reaches
	 * AsyncSearchOperations.MAX_ITEMS_FOR_PAGE, so a short or empty page ends paging.
	 */
	private int lastPageSize;
	/**
	 * Query from the last search click, kept so scroll-triggered page loads repeat the same
	 * filters.
	 */
	private StringBuilder query;
	/**
	 * Replaced by the computed dialog height in setMainContent; half of it sizes the plate image
	 * on phones.
	 */
	private int dialogHeight = 400;
    private View contentView;
    /**
     * NORMAL makes the search prefill the card number and the correction read the details of the
     * journal's event; any other value leaves both to the journal's own details.
     */
    private OpenFrom openFrom;
    private ViewGroup infoDetails;
    private ViewGroup correctionView;
    /**
     * Operation being corrected; replaced by a new Journal when a search result row is picked.
     */
    private Journal journal;

    /**
     * Stores the inputs, then builds the content; setMainContent replaces the first content view
     * with the inflated plate_correction layout, so every view looked up later comes from that
     * layout.
     */
    public PlateCorrectionDialog(final Context context, final ParkingTreeNode node, final Journal journal, final PlateImage image, OpenFrom openFrom) {
		super(context);
		this.setOwnerActivity((MenuActivity) context);
		this.activity = (MenuActivity) getOwnerActivity();
		this.node = node;
		this.journal = journal;
		this.image = image;
        this.openFrom = openFrom;
		this.setContentView(R.layout.extended_lost_ticket_dialog);
        this.setCanceledOnTouchOutside(false);
        setMainContent();
	}

	/**
	 * Sizes the dialog from the screen, labels the title and mode buttons, shows correction mode
	 * and sets up close. The layout params are cast to FrameLayout.LayoutParams, which relies on
	 * the preceding setContentView having attached the view under the dialog's frame.
	 */
	private void setMainContent() {
		contentView = LayoutInflater.from(getOwnerActivity()).inflate(R.layout.plate_correction, null);
		this.setContentView(contentView);
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		final Point screenDimensions = Utils.getScreenDimensions(getOwnerActivity());
		// Tablets get two thirds of the screen height with a minimum of 400 dp, capped at the
		// screen height; phones get 8/10 of the height and 13/14 of the width, so a 1920 x 1080
		// screen gives 1536 x 1002 px.
		if (Utils.isTablet(getOwnerActivity())) {
			//tablet
			layoutParams.height = (screenDimensions.y * 2) / 3;
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentView.setMinimumHeight(Math.min((int)Utils.convertDpToPixels(Objects.requireNonNull(getOwnerActivity()), 400), screenDimensions.y));
		} else {
            //smartphone
            layoutParams.height = (screenDimensions.y * 8) / 10;
            layoutParams.width = (screenDimensions.x * 13) / 14;
        }
		dialogHeight = layoutParams.height;
		contentView.setLayoutParams(layoutParams);

		
		this.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.title)).setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), this.getContext().getResources().getResourceName(R.string.action_resolve_plate_mismatch)));
		((CenteredRadioImageButton)findViewById(R.id.search_button)).setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.action_search)));
		((CenteredRadioImageButton)findViewById(R.id.correction_button)).setText(LocalizationManager.getLocalizedValue(getOwnerActivity(), getOwnerActivity().getResources().getResourceName(R.string.action_correction)));
		((RadioGroup)findViewById(R.id.buttons)).setOnCheckedChangeListener(this);
		// Correction is shown first; when the journal has no details, setCorrection checks the
		// search button, and that check change calls setSearch through onCheckedChanged.
		setCorrection();
		setCloseButton();
	}


	/**
	 * Reacts only to the dialog's own mode group. Choosing correction without journal details
	 * checks search instead, and that check calls this listener again with the search id, so the
	 * user ends up in search mode.
	 */
	@Override
	public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
		final RadioGroup radioButtons = ((RadioGroup)findViewById(R.id.buttons));
		if(radioGroup==radioButtons){
			if(checkedId==(R.id.search_button)){
				setSearch();
			}
			if(checkedId==(R.id.correction_button)){
				if(this.journal == null || this.journal.getJournalDetails() == null){
					radioButtons.check(R.id.search_button);
				}else{
					setCorrection();
				}
			}
		}
	}
	
	/**
	 * Sets close by the state of R.id.content: while it is hidden behind results the label reads
	 * cancel and the listener set by setJournalDetails stays, which returns to the form; while
	 * visible the label reads close and the button dismisses the dialog.
	 */
	private void setCloseButton(){
		final View content = findViewById(R.id.content);
		final TextView close = ((TextView) findViewById(R.id.close));
		final TextView ok = ((TextView)findViewById(R.id.ok));
		if(content.getVisibility()!=View.VISIBLE){
			close.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), "generic.cancel"));
		}else{
			close.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()), "generic.close"));
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					PlateCorrectionDialog.this.dismiss();
				}
			});
		}
		setMarginEnable(true);
		// Once the form content is visible, this also restores the ok button that
		// setJournalDetails hides while results are shown.
		if(content.getVisibility()==View.VISIBLE){
			ok.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows correction content, building the two-page pager only once and caching it in
	 * correctionView; setting that field to null forces a rebuild. Afterwards ok is enabled or
	 * disabled, labelled, and wired to send the correction.
	 */
	@SuppressWarnings("deprecation")
	private void setCorrection(){
		final ViewGroup container = (ViewGroup)findViewById(R.id.container);
		container.removeAllViews();
        if (correctionView == null) {
            correctionView = (ViewGroup) LayoutInflater.from(this.getOwnerActivity()).inflate(R.layout.pagination, null);
            final ViewPager viewPager = correctionView.findViewById(R.id.view_pager);
            // The page count given to the indicator, 2, has to match getCount below.
            new Utils().setPagination(contentView, correctionView.findViewById(R.id.pagination), 2, viewPager);
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                    View view = null;
                    // Pages are only added when the journal has details; page 0 shows them and
                    // page 1 the editable form.
                    if (journal != null && journal.getJournalDetails() != null) {
                        if (position == 0) {
                            view = PlateCorrectionDialog.this.getDetails(journal.getJournalDetails());
                        } else {
                            view = PlateCorrectionDialog.this.getForm();
                        }
                        container.addView(view);
                    }
                    return view;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
            // Keeps the pagination indicator in step with the visible page.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }

                @Override
                public void onPageSelected(final int position) {
                    Utils.pagination(correctionView.findViewById(R.id.pagination), position);
                }
            });
        }
        // The cached view is re-added after the container was cleared, so switching modes keeps
        // the pager and its current page.
        container.addView(correctionView);
        
		setExecuteButton();
		setOkButton(activity.getResources().getResourceName(R.string.action_plate_correction));
		setCorrectionButton();
        // Leaves correction mode when there is nothing to correct; checking the search button
        // triggers onCheckedChanged and so setSearch.
        if (journal == null || (journal != null && journal.getJournalDetails() == null)) {
            ((RadioGroup) findViewById(R.id.buttons)).check(R.id.search_button);
        }
	}
	
	/**
	 * Shows the search form, built once on first use. Field heights derive from the dialog height,
	 * and each field is also put into searchForm so the ok listener can read its value.
	 */
	private void setSearch(){
		final int fieldHeight = contentView.getLayoutParams().height/divider;
		final ViewGroup container = (ViewGroup)findViewById(R.id.container);
		container.removeAllViews();
		if(searchView==null){
			searchView = new RelativeLayout(getOwnerActivity());
			
			final ScrollView cardLostLayout = new ScrollView(activity);
			cardLostLayout.setSmoothScrollingEnabled(false);
			cardLostLayout.setVerticalScrollBarEnabled(false);
			cardLostLayout.setHorizontalScrollBarEnabled(false);
			
			final LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			cardLostLayout.addView(layout);
			searchView.addView(cardLostLayout);
					
			// In NORMAL mode the card number is prefilled from the details of the journal's event,
			// which requires a journal; otherwise the field starts empty.
			final DialogForm cardId = this.openFrom == OpenFrom.NORMAL ? new DialogForm(this.journal.getJournalDetailsFromDetails(this.journal.event).getCardNumber(), getContext(), fieldHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_ticket_number)), this, false, true) : new DialogForm("", getContext(), fieldHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_ticket_number)), this, false, true);
			cardId.setId("cardNumber");
			final DialogForm plateForm = new DialogForm("", getContext(), fieldHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.msEvent_plateRead_numberplate)), this, false, false);
			plateForm.setId("plate");
			final DialogForm startTimePick = new DialogForm("", getContext(), fieldHeight/2, DialogForm.DialogFormType.DATE_TIME, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_date_start)), this, false, true);
			startTimePick.setId("dateStart");
			startTimePick.enableElement(true);
			final DialogForm endTimePick = new DialogForm("", getContext(), fieldHeight/2, DialogForm.DialogFormType.DATE_TIME, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_date_end)), this, false, true);
			endTimePick.setId("dateEnd");
			final DialogForm wrongLicensePlateReading = new DialogForm("", getContext(), fieldHeight, DialogForm.DialogFormType.SWITCH, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_only_wrong_numberplate_reading)), this, false, true);
			wrongLicensePlateReading.setId("isOnlyWrongOperation");
			final DialogForm onlyOperationLPImage = new DialogForm("", getContext(), fieldHeight, DialogForm.DialogFormType.SWITCH, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_only_operations_with_lp_image)), this, false, true);
			onlyOperationLPImage.setId("isOnlyOperationWithImages");
			
			layout.addView(cardId.createElement(activity));
            if (this.openFrom == OpenFrom.NORMAL) {
                cardId.setValue(this.journal.getJournalDetailsFromDetails(this.journal.event).getCardNumber());
            } else {
                cardId.setValue("");
            }
			layout.addView(plateForm.createElement(activity));
			layout.addView(startTimePick.createElement(activity));
			layout.addView(endTimePick.createElement(activity));
			layout.addView(wrongLicensePlateReading.createElement(activity));
			layout.addView(onlyOperationLPImage.createElement(activity));
			searchForm.add(cardId);
			searchForm.add(plateForm);
			searchForm.add(startTimePick);
			searchForm.add(endTimePick);
			searchForm.add(wrongLicensePlateReading);
			searchForm.add(onlyOperationLPImage);
			
			// Switches keep their value as the text "true" or "false"; until toggled the value is
			// empty and the filter is left out of the query, while a switch turned off again sends
			// false.
			onlyOperationLPImage.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
					onlyOperationLPImage.setValue(String.valueOf(isChecked));
				}
			});
			
			wrongLicensePlateReading.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
					wrongLicensePlateReading.setValue(String.valueOf(isChecked));
				}
			});
			
			// The scroll view starts 65 dp down to leave room for the node combo box, which is
			// added after it and so lies above it.
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parms.setMargins(0, (int)Utils.convertDpToPixels(activity, 65), 0, 0);
			cardLostLayout.setLayoutParams(parms);
			final ComboBox comboBox = getComboBox();
			searchView.addView(comboBox);
		}
		container.addView(searchView);
		setExecuteButton();
		setOkButton(activity.getResources().getResourceName(R.string.action_search));
		setSearchButton();
		
	}

	/**
	 * Builds the node picker for all nodes of the current node's management system, with the
	 * current node selected. The popup bitmap is decoded at medium density on tablets and
	 * extra-extra-high density on phones only to read its height for the list size.
	 */
	@SuppressWarnings("deprecation")
	private ComboBox getComboBox() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		final ComboBox cb = new ComboBox(activity, null);
		cb.setId(R.id.combobox_selector);
		if (Utils.isTablet(getActivity())){
			options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
		}else{
			options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
		}
		final Bitmap b = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.box_action_popup, options);
		cb.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
		cb.setListBackground(getContext().getResources().getColor(R.color.blue_background));
		cb.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
		cb.resetListDimensions(b.getHeight());
		cb.bringToFront();

		final ArrayList<ParkingTreeNode> allNodes = activity.getAllNodesFromMS(node.getManagementSystemId());
		final NodeAdapter nodesAdapter = new NodeAdapter(allNodes, activity);
		nodesAdapter.setSelectedNode(node.id);
		cb.setAdapter(nodesAdapter);
		cb.setLabel(nodesAdapter.getSelectedNode().name);
		// A pick moves the adapter's selection, hides the list and relabels the picker;
		// setSearchButton later reads the selection back through R.id.combobox_selector.
		cb.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				nodesAdapter.setSelected(position);
				cb.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
				cb.setLabel(nodesAdapter.getSelectedNode().name);
			}
		});
		return cb;
	}
	
	/**
	 * Ensures the details scroll view exists, fills its title and text columns, and returns it as
	 * pager page 0.
	 */
	private ViewGroup getDetails(final JournalDetails details){
		setInfoDetailsScroolView();
		populateDetails(details, (LinearLayout)infoDetails.findViewById(R.id.info_titles), (LinearLayout)infoDetails.findViewById(R.id.info_text));
		return infoDetails;
	}

	/**
	 * Creates the scroll view around info_layout once; later calls reuse it, so a refill needs the
	 * columns emptied first, as the row click does.
	 */
	private void setInfoDetailsScroolView() {
		if(infoDetails==null){
			infoDetails = new ScrollView(getOwnerActivity());
			final ViewGroup infoDetailsContent = (ViewGroup) LayoutInflater.from(getOwnerActivity()).inflate(R.layout.info_layout, null);
			infoDetails.addView(infoDetailsContent);
		}
	}
	
	/**
	 * Collects label and value pairs and hands them to setInfo. LinkedHashMap keeps insertion
	 * order, so the rows appear as card, event, date and time, node, device, plate, even though
	 * the date is computed before the event.
	 */
	private void populateDetails(final JournalDetails details, final LinearLayout infoTitles, final LinearLayout infoText){
		final LinkedHashMap<String, String> infos = new LinkedHashMap<String, String>();
		final String cardIdentifier = details.getCardNumber();
		infos.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_card_number)), cardIdentifier);
		final String dateTimeString = Utils.getDateFormatted(ApplicationContext.getDateTimeFormat(), details.getTimestamp(), details.getGmt(getOwnerActivity()), getOwnerActivity());
		final String eventAndMode = details.getType() + " - " + details.getJoinType();
		infos.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.journal_event)), eventAndMode);
		infos.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_date_time)), dateTimeString);
		// A node with a device is a device node: its parent names the node row and its own name
		// the device row. A node without a device names the node row, and the device row shows
		// "-".
		final ParkingTreeNode node = ParkingTreeNode.findNodeById(activity.getAllNodes(), details.getVirtualParkingId(), details.getDeviceId(), null);
		final String nodeName = node.getDevice()==null ? node.getName() : node.getFather().getName();
		infos.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_node)), nodeName);
		
		final String deviceName = node.getDevice()==null ? "-" : node.getName();
		infos.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_device)), deviceName);
		
		final String plate = details.getPlate();
		infos.put(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_plate)), plate);
		setInfo(infos, infoTitles, infoText);
	}
	
	/**
	 * Builds the correction form: read-only old plate, new plate, reason, and the plate image when
	 * one was given. The inflated layout is kept in form, where the image callback and
	 * setJournalDetails look up its image container.
	 */
	@SuppressWarnings("deprecation")
	private ViewGroup getForm(){
		if(form==null){
			form = (ViewGroup) LayoutInflater.from(getOwnerActivity()).inflate(R.layout.plate_correction_form, null);
		}
        ViewGroup formContainer = form.findViewById(R.id.form);
		// Same height rule as the search fields: dialog height divided by divider.
		final int fieldHeight = contentView.getLayoutParams().height/divider;
		final DialogForm oldPlate = new DialogForm(this.journal.getJournalDetails().getPlate(), getContext(), fieldHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_old_plate)), this, false, false);
		oldPlate.setId("plate");
		final DialogForm newPlate = new DialogForm("", getContext(), fieldHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_new_plate)), this, true, true);
		newPlate.setId("newPlate");
		final DialogForm reason = new DialogForm("", getContext(), fieldHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT, LocalizationManager.getLocalizedValue(this.getContext(), this.getContext().getResources().getResourceName( R.string.action_reason)), this, false, true);
		reason.setId("reason");
		formContainer.addView(oldPlate.createElement(activity));
		// Disabled so the current plate is only shown; the correction request skips this field.
		oldPlate.enableElement(false);
        oldPlate.setValue(this.journal.getJournalDetails().getPlate());
		formContainer.addView(newPlate.createElement(activity));
		formContainer.addView(reason.createElement(activity));
		if(image!=null){
			final ImageView imageView = new ImageView(activity);
			// On tablets the image height has to wait for layout because form has no height before
			// it; the listener then gives the image half the form's height. Phones use half of
			// dialogHeight, e.g. 768 px for a 1536 px dialog.
			if(Utils.isTablet()){
				form.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, form.getHeight()/2);
						params.setMargins(0, 0, 0, (int)Utils.convertDpToPixels(activity, 10));
						imageView.setLayoutParams(params);
					}
				});				
			}else{
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight/2);
				params.setMargins(0, 0, 0, (int)Utils.convertDpToPixels(activity, 10));
				imageView.setLayoutParams(params);
			}
			// The image content is Base64 text; it is decoded to bytes and then to a bitmap.
			final byte[] decodedString = Base64.decode(image.content, Base64.DEFAULT);
			final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			imageView.setImageBitmap(decodedByte);
			// Tablet layouts hold the image in R.id.plates, phone layouts in the form column below
			// the fields.
			final ViewGroup plates = form.findViewById(Utils.isTablet()?R.id.plates:R.id.form);
			plates.addView(imageView);
		}
		// Added in this order so setExecuteButton and the ok listener find them by id.
		correctionForm.add(oldPlate);
		correctionForm.add(newPlate);
		correctionForm.add(reason);		
		return form;
	}

	/**
	 * Returns from the results to the form: shows R.id.content, removes the view setContent tagged
	 * new_content_layout, restores close, then relabels and rewires ok for whichever mode button
	 * is checked and refreshes its enabled state.
	 */
	public void resetContent() {
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		((ViewGroup)findViewById(R.id.main_content)).removeView(findViewById(R.id.new_content_layout));
		setCloseButton();
		final int checkedId = ((RadioGroup)findViewById(R.id.buttons)).getCheckedRadioButtonId();
		if(checkedId==(R.id.search_button)){
			setOkButton(activity.getResources().getResourceName(R.string.action_search));
			setSearchButton();
		}else{
			setOkButton(activity.getResources().getResourceName(R.string.action_plate_correction));
			setCorrectionButton();
		}
		setExecuteButton();
		
	}
	
	/**
	 * Puts a view over the form area: R.id.content is hidden, the view fills the space above the
	 * ok and cancel bar, and with content hidden setCloseButton labels close as cancel.
	 */
	public void setContent(final View view) {
		// The fixed id lets resetContent find and remove this view again.
		view.setId(R.id.new_content_layout);
		findViewById(R.id.content).setVisibility(View.GONE);
		final RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parms.addRule(RelativeLayout.ABOVE, R.id.ok_cancel_layout);
		view.setLayoutParams(parms);
		((ViewGroup)findViewById(R.id.main_content)).addView(view);
		setCloseButton();
		setOkButton(activity.getResources().getResourceName(R.string.generic_ok));
	}

	/**
	 * Looks up the localized label by resource name and shows it on ok.
	 */
	private void setOkButton(final String stringId) {
		final String text = LocalizationManager.getLocalizedValue(activity, stringId);
		((TextView)findViewById(R.id.ok)).setText(text);
	}
	
	/**
	 * Enables ok always in search mode; in correction mode only when correction fields exist and
	 * every "newPlate" field has a non-empty value. Example: before pager page 1 is built,
	 * correctionForm is empty, so ok stays disabled.
	 */
	@Override
	public void setExecuteButton(){
		boolean setButton = true;
		if(((RadioGroup)findViewById(R.id.buttons)).getCheckedRadioButtonId()==(R.id.search_button)){
			setButton = true;
		}else{
			setButton = !correctionForm.isEmpty();
			// The loop stops at the first failing field, since setButton turns false.
			for (int i = 0; i < correctionForm.size() && setButton; i++) {
				final DialogForm form = correctionForm.get(i);
				if("newPlate".equals(form.getId())){
					if(form.getValue()==null || form.getValue().isEmpty()){
						setButton = false;
					}
				}
			}
		}
		final TextView ok = (TextView)findViewById(R.id.ok);
		if(!setButton){
			ok.setEnabled(false);
		}else{
			ok.setEnabled(true);
		}
	}

	/**
	 * Returns the first field whose id equals the given id, or null when none matches; the id
	 * itself must not be null.
	 */
	private DialogForm getElementById(final String id, final List<DialogForm> form) {
		DialogForm element = null;
		boolean find = false;
		for (int i = 0; i < form.size() && !find; i++) {
			final DialogForm field = form.get(i);
			if (id.equals(field.getId())) {
				find = true;
				element = field;
			}
		}
		return element;
	}
	
	/**
	 * Applies UTF-8 form encoding to a query value, so "AB 12&3" becomes "AB+12%263". UTF-8 is a
	 * charset every Java platform must support, so the raw-value fallback is not expected to run.
	 */
	private static String encodeValue(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Wires ok to send the correction built from the journal's details and the correction fields.
	 */
	private void setCorrectionButton(){
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				final StringBuilder query = new StringBuilder();
                JournalDetails journalDetails;
                // NORMAL reads the details of the journal's event until a search row is picked.
                // Otherwise the journal's own details are read, which may come from a picked row.
                if (PlateCorrectionDialog.this.openFrom == OpenFrom.NORMAL && PlateCorrectionDialog.this.journal.detail != null) {
                    journalDetails = PlateCorrectionDialog.this.journal.getJournalDetailsFromDetails(PlateCorrectionDialog.this.journal.event);
                } else {
                    journalDetails = PlateCorrectionDialog.this.journal.getJournalDetails();
                }
				// Each parameter begins with an ampersand, so the query starts with
				// "&cardIdentifier=".
				query.append("&cardIdentifier=");
				query.append(journalDetails.getCardNumber());
				// Seasonal and transient card ids are sent only when present.
				if (journalDetails.getSeasonalCardId()!=null) {
					query.append("&seasonalCardId=");
					query.append(journalDetails.getSeasonalCardId());
				}
				if (journalDetails.getTransientCardId()!=null) {
					query.append("&transientCardId=");
					query.append(journalDetails.getTransientCardId());
				}
				query.append("&operationId=");
				query.append(journalDetails.getId());
				// Empty fields and the read-only old plate ("plate") are skipped; "newPlate" is
				// sent under the name plate and reason under its own id. Example: operation id 42,
				// new plate "AB 123" and reason "misread" end the query with
				// "&operationId=42&plate=AB+123&reason=misread".
				for (final DialogForm dialogForm : correctionForm) {
					final String value = dialogForm.getValue();
					if(TextUtils.isEmpty(value) || "plate".equals(dialogForm.getId())){
						if(!TextUtils.isEmpty(value) && "reason".equals(dialogForm.getId())){
							query.append("&");
							query.append("reason");
							query.append("=");
							query.append(encodeValue(value));
						}
						continue;
					}
                    String id = (("newPlate").equals(dialogForm.getId())?"plate":dialogForm.getId());
					query.append("&");
					query.append(id);
					query.append("=");
					query.append(encodeValue(value));
				}
				final ParkingAction action = new ParkingAction();
				// The node sent is the one the dialog was opened with, not the one picked in the
				// search combo box.
				action.resolvePlateMismatch(Utils.getToken(activity), Utils.getServerUrl(activity), node, query.toString(), activity, PlateCorrectionDialog.this);

			}
		});
	}
	
	/**
	 * Wires ok to start a new search, keeping the query in the query field for later page loads.
	 */
	private void setSearchButton(){
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				query = new StringBuilder();
				final NodeAdapter nodesAdapter = (NodeAdapter)((ComboBox)findViewById(R.id.combobox_selector)).getListView().getAdapter();
				// Only a real selection adds location filters: a device node sends its parent's id
				// as virtualParkingId plus its own id as deviceId, any other node only
				// virtualParkingId.
				if(nodesAdapter.getSelected()!=-1){
					final ParkingTreeNode node = nodesAdapter.getSelectedNode();
					if(node!=null){
						if(node.getDevice()!=null){
							query.append("virtualParkingId=");
							query.append(node.getFather().getId());
							query.append("&deviceId=");
							query.append(node.getId());
						}else{
							query.append("virtualParkingId=");
							query.append(node.getId());
						}
					}
				}
				// Each non-empty field is sent under its id; empty text and untouched switches are
				// left out.
				for (final DialogForm dialogForm : searchForm) {
					final String value = dialogForm.getValue();
					if(TextUtils.isEmpty(value)){
						continue;
					}
					try {
						String formatValue = value;
						if("dateStart".equals(dialogForm.getId()) || "dateEnd".equals(dialogForm.getId())){
							// dates are sent as unix timestamps
							formatValue = "" + ApplicationContext.getUininxTimestamp(getContext(), value).getTime();
						}else if("isOnlyWrongOperation".equals(dialogForm.getId())){
						}else if("isOnlyOperationWithImages".equals(dialogForm.getId())){
						}
						// An ampersand precedes each field unless the query so far is exactly "?".
						// Example: device 7 under parking 3 with plate X1 gives
						// "virtualParkingId=3&deviceId=7&plate=X1".
						query.append(query.toString().equals("?")? "" : "&");
						query.append(dialogForm.getId());
						query.append("=");
						query.append(formatValue);
					} catch (final Exception e) {
						Timber.e(e);
					}
				}
				// Dropping the old panel and adapter makes setJournalDetails build a fresh result
				// list instead of appending to the previous search.
				contentSearchPlate = null;
				adapterSearchPlate = null;
				final ParkingAction action = new ParkingAction();
				searchPage = 1;
				action.searchOperations(Utils.getToken(activity), Utils.getServerUrl(activity), PlateCorrectionDialog.this, query.toString(), null, activity, searchPage);
			}
		});
	}
	
	/**
	 * Takes one page of search results. The first call builds the results panel with header, close
	 * handling and list; later non-empty pages are appended to the adapter; an empty first page
	 * shows a no-items message. The panel is put over the form the first time it has no parent.
	 */
	public void setJournalDetails(final List<JournalDetails> details, final int selectedPage, final int selectedPageSize){
		this.searchPage = selectedPage;
		this.pageSize = selectedPageSize;
		// Drives paging: onScroll asks for more only while this reaches MAX_ITEMS_FOR_PAGE.
		this.lastPageSize = details.size();
		// Drops the loading row added by the scroll listener before new rows are shown.
		if(adapterSearchPlate!=null){
			adapterSearchPlate.removeLoadingItem();
		}
		if(contentSearchPlate==null){
			contentSearchPlate = new LinearLayout(activity);
			contentSearchPlate.setOrientation(LinearLayout.VERTICAL);
			contentSearchPlate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			final LinearLayout headerSearchPlate = new LinearLayout(activity);
			headerSearchPlate.setOrientation(LinearLayout.HORIZONTAL);
			// Header weights 2+2+1+1+2 fill the weight sum of 8 and match the row weights in
			// JournalDetailsAdapter.getView, so headers line up with the columns.
			headerSearchPlate.setWeightSum(8.0f);
			headerSearchPlate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			headerSearchPlate.setBackgroundColor(activity.getResources().getColor(R.color.blue_background));
			final int padding = (int) Utils.convertDpToPixels(activity, 5);
			headerSearchPlate.setPadding(padding, 0, 0, 0);
			headerSearchPlate.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.journal_status)), 2));
			headerSearchPlate.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_date)), 2));
			headerSearchPlate.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.journal_node)), 1));
			headerSearchPlate.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_device)), 1));
			headerSearchPlate.addView(getHeader(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.ticket_plate)), 2));
			contentSearchPlate.addView(headerSearchPlate);

			// Content is still visible here, so setCloseButton sets close to dismiss; the listener
			// below replaces it so close clears the results and returns to the form. When
			// setContent later hides the content, the label becomes cancel.
			setCloseButton();
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					contentSearchPlate = null;
					adapterSearchPlate = null;
					resetContent();
				}
			});
			
			// Ok is hidden while results show; setCloseButton shows it again once the form is
			// visible.
			findViewById(R.id.ok).setVisibility(View.GONE);
			setMarginEnable(false);
		}
		if(!details.isEmpty() && adapterSearchPlate==null){
			final ListView listView = new ListView(activity);
			listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.occupancy_border)));
            listView.setDividerHeight((int)Utils.convertDpToPixels(activity, 1));
            contentSearchPlate.addView(listView);
			// The adapter keeps the same list object as details, so pages appended later through
			// addAll are also reachable by position in the click listener below.
			adapterSearchPlate = new JournalDetailsAdapter(activity, details);
			listView.setAdapter(adapterSearchPlate);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				}
				
				// Fetches the next page when the last visible row is within two of the end, the
				// last page was full and no load is running. Example: 20 rows with row 18 last
				// visible gives 20 <= 20 and starts a load with the stored query and searchPage.
				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
					// load the next page when the end of the list is near
					if (listView.getAdapter().getCount()<=(view.getLastVisiblePosition()+2)
							&& lastPageSize>=AsyncSearchOperations.MAX_ITEMS_FOR_PAGE
							&& !adapterSearchPlate.isLoading) {
						// Marks loading first so further scroll events do not send duplicate
						// requests.
						adapterSearchPlate.addLoadingItem();
						final ParkingAction action = new ParkingAction();
						action.searchOperations(Utils.getToken(activity), Utils.getServerUrl(activity), PlateCorrectionDialog.this, query.toString(), null, activity, searchPage);
					}
				}
			});
			// Turns a picked row into the journal to correct, fills the details, fetches its plate
			// image and switches to correction mode.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The loading placeholder is a null entry, so clicking it does nothing.
					final JournalDetails selectedDetails = details.get(position);
					if(selectedDetails==null){
						return;
					}
					LinearLayout titlesLayout;
					LinearLayout textLayout;
					PlateCorrectionDialog.this.journal = new Journal();
					PlateCorrectionDialog.this.journal.setJournalDetails(selectedDetails);
					PlateCorrectionDialog.this.journal.deviceId = selectedDetails.getDeviceId();
					PlateCorrectionDialog.this.journal.virtualParkingId = selectedDetails.getVirtualParkingId();
					PlateCorrectionDialog.this.journal.timestamp = selectedDetails.timestamp;
					// If the details view was never built, infoDetails is null and the lookup
					// throws; the catch then forces a new pager, runs setCorrection and creates
					// the details view before reading its columns.
					try {
						titlesLayout = PlateCorrectionDialog.this.infoDetails.findViewById(R.id.info_titles);
						textLayout = PlateCorrectionDialog.this.infoDetails.findViewById(R.id.info_text);
					} catch (Exception e) {
						PlateCorrectionDialog.this.journal = new Journal();
						PlateCorrectionDialog.this.journal.setJournalDetails(selectedDetails);
						PlateCorrectionDialog.this.journal.deviceId = selectedDetails.getDeviceId();
						PlateCorrectionDialog.this.journal.virtualParkingId = selectedDetails.getVirtualParkingId();
						PlateCorrectionDialog.this.journal.timestamp = selectedDetails.timestamp;
						PlateCorrectionDialog.this.correctionView = null;
						setCorrection();
						setInfoDetailsScroolView();
						titlesLayout = PlateCorrectionDialog.this.infoDetails.findViewById(R.id.info_titles);
						textLayout = PlateCorrectionDialog.this.infoDetails.findViewById(R.id.info_text);
					}
					// Cleared first because setInfoDetailsScroolView reuses the view and
					// populateDetails only adds rows.
					titlesLayout.removeAllViewsInLayout();
					textLayout.removeAllViewsInLayout();
					populateDetails(selectedDetails, titlesLayout, textLayout);
					final ActionJournals action = new ActionJournals();
					// Requests the image by the selected operation's id; the loading view follows
					// the request's loading state.
					action.getPlateImage(Utils.getServerUrl(activity), Utils.getToken(activity), activity, null, null, new AsyncJournalPlateImage.Listener() {
						@Override
						public void postExecuted(final List<PlateImage> result) {
							// Only the first image is shown, sized and placed as in getForm; this
							// relies on form having been built.
							if(result!=null && !result.isEmpty()){
								final View form_container = PlateCorrectionDialog.this.form.findViewById(R.id.form_container);
								final ImageView imageView = new ImageView(activity);
								if(Utils.isTablet()){
									PlateCorrectionDialog.this.form.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
										
										@Override
										public void onGlobalLayout() {
											final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PlateCorrectionDialog.this.form.getHeight()/2);
											params.setMargins(0, 0, 0, (int)Utils.convertDpToPixels(activity, 10));
											imageView.setLayoutParams(params);
										}
									});
								}else{
									final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight/2);
									params.setMargins(0, 0, 0, (int)Utils.convertDpToPixels(activity, 10));
									imageView.setLayoutParams(params);
								}
								final byte[] decodedString = Base64.decode(result.get(0).content, Base64.DEFAULT);
								final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
								imageView.setImageBitmap(decodedByte);
								final ViewGroup plates = form_container.findViewById(Utils.isTablet()?R.id.plates:R.id.form);
								plates.addView(imageView);
							}
						}
						@Override
						public void showLoader(final boolean loading) {
							findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);
						}
					}, selectedDetails.getId());
					// Returns to the form; switching the check to correction then runs
					// onCheckedChanged, which now finds journal details and calls setCorrection.
					resetContent();
                    ((RadioGroup) findViewById(R.id.buttons)).check(R.id.correction_button);
					// Writes the selected plate into the old plate field, the first field with id
					// "plate".
					boolean find = false;
					for (int i = 0; i < PlateCorrectionDialog.this.correctionForm.size() && !find; i++) {
						final DialogForm form = PlateCorrectionDialog.this.correctionForm.get(i);
						if("plate".equals(form.getId())){
							form.setValue(selectedDetails.getPlate());
							find = true;
						}
					}
				}
			});

			// A new result list removes at most one ImageView from the form so a previous plate
			// image is not shown for the next pick.
			if(form!=null){
				final View form_container = form.findViewById(R.id.form_container);
				final ViewGroup form_groups =  form_container.findViewById(Utils.isTablet()?R.id.plates:R.id.form);
				for (int i = 0; i < form_groups.getChildCount(); i++) {
					final View view = form_groups.getChildAt(i);
					if(view instanceof ImageView){
						form_groups.removeView(view);
						break;
					}
				}
			}
			
			listView.setSelector(R.color.grey_login_over);
		}else if(!details.isEmpty() && adapterSearchPlate!=null){
			// Later pages extend the adapter's list and refresh the rows.
			adapterSearchPlate.details.addAll(details);
			adapterSearchPlate.notifyDataSetChanged();
		}else if(adapterSearchPlate==null && details.isEmpty()){
			// Empty first page: a centred no-items message fills the panel. An empty later page
			// adds nothing, and a lastPageSize of 0 stops further loads.
			final TextViewCustom text = new TextViewCustom(activity);
			text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			text.setGravity(Gravity.CENTER);
			text.setTextSize(20);
			text.setText(LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.generic_no_items)));
			contentSearchPlate.addView(text);
		}
		// The panel is attached only once; later pages update it in place.
		if(contentSearchPlate.getParent()==null){
			setContent(contentSearchPlate);
		}
		
	}
	
	/**
	 * Adapts result rows to the list. A null entry is the loading row, drawn as a spinner while
	 * isLoading is set; each getView builds a new row without reusing convertView.
	 */
	class JournalDetailsAdapter extends BaseAdapter{
		final MenuActivity context;
		/**
		 * Same list object that setJournalDetails passed in, so rows added here are seen by its
		 * click listener.
		 */
		final List<JournalDetails> details;
		/**
		 * True while a loading row is present; the scroll listener checks it to avoid a second
		 * request.
		 */
		private boolean isLoading = false;
		
		JournalDetailsAdapter(final MenuActivity context, final List<JournalDetails> details){
			this.context = context;
			this.details = details;
		}

		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(final int position) {
			return details.get(position);
		}

		/**
		 * All rows report id 0; positions, not ids, identify items.
		 */
		@Override
		public long getItemId(final int position) {
			return 0;
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Columns use weights 2, 2, 1, 1, 2, like the header.
			final View view = new LinearLayout(context);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final JournalDetails journalDetails = details.get(position);

			if(journalDetails!=null){
				((LinearLayout)view).addView(getInfo(journalDetails.getType()+" - "+journalDetails.getJoinType().toString().toLowerCase(), 2));
				// Dates use the localized date.format, with "dd.MM.yyyy hh:mm a" as the fallback
				// given to LocalizationManager.
				final String dateTimeString = Utils.getDateFormatted(LocalizationManager.getLocalizedValue(context, "date.format", "dd.MM.yyyy hh:mm a"), Long.valueOf(journalDetails.getTimestamp()), Short.valueOf(journalDetails.getGmt(getContext())), getContext());
				((LinearLayout)view).addView(getInfo(dateTimeString, 2));
				// Node and device columns follow the same rule as populateDetails but with short
				// names, leaving the device column blank for non-device nodes.
				final ParkingTreeNode rowNode = ParkingTreeNode.findNodeById(context.getAllNodes(), journalDetails.getVirtualParkingId(), journalDetails.getDeviceId(), null);
				((LinearLayout)view).addView(getInfo(rowNode.getDevice()==null ? rowNode.getShortName() : rowNode.getFather().getShortName(), 1));
				((LinearLayout)view).addView(getInfo(rowNode.getDevice()==null ? "" :  rowNode.getShortName(), 1));
				((LinearLayout)view).addView(getInfo(journalDetails.getPlate(), 2));
			}else{
				// a null item marks the loading row
				if(this.isLoading) {
					final LinearLayout loadingLayout = new LinearLayout(this.context);
					loadingLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					final ProgressBar loading = (ProgressBar) getLayoutInflater().inflate(R.layout.loader_small, null);
					loading.setVisibility(View.VISIBLE);
					loadingLayout.addView(loading);
					((LinearLayout) view).addView(loadingLayout);
				}
			}
			return view;
		}
		
		/**
		 * Adds at most one null placeholder; the refresh goes through runOnUiThread, so it runs on
		 * the UI thread whichever thread calls this.
		 */
		public void addLoadingItem() {
			if(!this.details.contains(null)) {
				this.details.add(null);
				this.isLoading = true;
			}
			this.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Removes the first placeholder if there is one, then refreshes on the UI thread; with no
		 * placeholder it only refreshes.
		 */
		public void removeLoadingItem() {
			final int indexOf = this.details.indexOf(null);
			if(indexOf!=-1) {
				this.details.remove(indexOf);
				this.isLoading = false;
			}
			this.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Builds a zero-width cell so its width follows the weight; padding is 5 dp on every side
		 * but the left, and text size is 18 on tablets.
		 */
		private TextView getInfo(final String text, final int weight){
            final int padding = (int)Utils.convertDpToPixels(this.context, 5);
			final TextViewCustom txt = new TextViewCustom(this.context);
			txt.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
			txt.setText(text);
			txt.setGravity(Gravity.LEFT);
			txt.setPadding(0, padding, padding, padding);
			if(Utils.isTablet()) txt.setTextSize(18);
			return txt;
		}
	}

    /**
     * Where the dialog was opened from; the code here only tests for NORMAL.
     */
    public static enum OpenFrom {
        MENU, NORMAL
    }
}
