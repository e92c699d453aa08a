/*
 * Builds a dialog that forces an entrance or exit for a card, starting either from a journal entry
 * or from a card with its facility code and card-type flags. Construction inflates and sizes the
 * layout and fills the device picker. For entrance it also fills a presence-area picker, and
 * choosing an area refills the device picker. It then builds the timestamp, facility-code and, for
 * entrance, identifier fields. The OK button, bound in setExecuteButton, gathers the picker
 * choices and non-empty field values into an "&key=value" string and passes it, with a card id and
 * card type, to ActionJournals.forcePresence.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.ApplicationContext;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.ActionJournals;
import com.bririno.janus.adapters.NodeAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.Card;
import com.bririno.janus.model.DeviceForcePresenceStatus;
import com.bririno.janus.model.Journal;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.PlateImage;
import com.bririno.janus.model.SeasonalCard;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.model.VirtualParkingType;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * T lets the dialog carry any Card subtype; only a SeasonalCard is treated specially when the OK
 * handler picks the card id.
 */
public class ActionForceDialog<T extends Card> extends AlarmDetailsDialog {
	private View contentView;
	private final Journal journal;
	private final T card;
	private final ParkingTreeNode node;
	private final Action.ActionType actionType;
	private List<PlateImage> images = new ArrayList<>();
	private final String facilityCode;
	/**
	 * Fields whose values are sent on OK and checked for mandatory emptiness, filled by createForm
	 * in the order timestamp then facility code.
	 */
	private final List<DialogForm> forceForm = new ArrayList<>();
	/**
	 * Each form row is one fifth of the dialog height, e.g. a 1536 px dialog gives 307 px rows and
	 * a 153 px date row.
	 */
	private final static int divider = 5;
	/**
	 * Set only by the card-based constructor; without a journal the first true flag among
	 * isTransient, isPrebooking and isAnonnymous picks the card type.
	 */
	private boolean isTransient;
	private boolean isPrebooking;
	private boolean isAnonnymous;

	/**
	 * Journal-based constructor: the title and card type come from the journal, facilityCode stays
	 * null and the flags stay false. The context is cast to MenuActivity, so it must be one.
	 */
	public ActionForceDialog(Context context, Journal journal, T card, ParkingTreeNode node,
			Action.ActionType actionType) {
		super(context);
		this.journal = journal;
		this.card = card;
		this.node = node;
		this.activity = (MenuActivity) context;
		this.actionType = actionType;
		// The owner activity must be set before setMainContent, which reads it for inflation,
		// screen size and localisation.
		this.setOwnerActivity((Activity) context);
		this.facilityCode = null;
		setMainContent();
	}

	/**
	 * Card-based constructor for use without a journal: a non-empty facilityCode is prefilled and
	 * locked, and the flags pick the card type on OK.
	 */
	public ActionForceDialog(Context context, T card, ParkingTreeNode node, Action.ActionType actionType,
			String facilityCode, boolean isTransient, boolean isPrebooking,
			boolean isAnonymous) {
		super(context);
		journal = null;
		this.card = card;
		this.node = node;
		this.activity = (MenuActivity) context;
		this.actionType = actionType;
		this.setOwnerActivity((Activity) context);
		this.facilityCode = facilityCode;
		this.isPrebooking = isPrebooking;
		this.isAnonnymous = isAnonymous;
		this.isTransient = isTransient;
		setMainContent();
	}

	/**
	 * setComboBox runs before createForm, and createForm relies on the height set here to size its
	 * rows.
	 */
	private void setMainContent() {
		Activity activity = this.getOwnerActivity();
		LayoutInflater layoutInflater = LayoutInflater.from(activity);

		contentView = layoutInflater.inflate(R.layout.action_force_dialog, null);
		setContentView(contentView);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		Point size = Utils.getScreenDimensions(activity);

		// Tablets get two thirds of the screen height, wrapped width and a 400 dp minimum capped
		// at the screen height. Phones get 8/10 of the height and 13/14 of the width, e.g. a
		// 1080x1920 screen gives 1002x1536.
		if (Utils.isTablet(activity)) {
			params.height = (size.y * 2) / 3;
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

			int minHeight = (int) Utils.convertDpToPixels(Objects.requireNonNull(activity), 400);
			contentView.setMinimumHeight(Math.min(minHeight, size.y));
		} else {
			params.height = (size.y * 8) / 10;
			params.width = (size.x * 13) / 14;
		}

		contentView.setLayoutParams(params);

		TextView title = findViewById(R.id.title);
		// The title reads "<localised identifier label> : <number>", using the journal's card
		// number when a journal exists and the card id otherwise.
		title.setText(journal != null ? LocalizationManager.getLocalizedValue(activity,
				Objects.requireNonNull(activity).getResources().getResourceName(R.string.journal_card_identifier)) + " : "
				+ journal.getJournalDetails().getCardNumber()
				: LocalizationManager.getLocalizedValue(activity,
				Objects.requireNonNull(activity).getResources().getResourceName(R.string.journal_card_identifier)) + " : "
						+ card.getId());

		TextView close = findViewById(R.id.close);

		close.setText(LocalizationManager.getLocalizedValue(activity, "generic.close"));
		// This dismiss listener stays on the close button even after setCloseButton relabels it
		// Cancel.
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionForceDialog.this.dismiss();
			}
		});

		TextView okButton = findViewById(R.id.ok);
		// Any action type other than FORCE_ENTRANCE is labelled as force exit.
		okButton.setText(LocalizationManager.getLocalizedValue(activity,
				activity.getResources().getResourceName(Action.ActionType.FORCE_ENTRANCE.equals(actionType)
						? R.string.action_force_entrance : R.string.action_force_exit)));

		setComboBox();

		createForm();

	}

	/**
	 * createForm ends with setExecuteButton so the OK state reflects the prefilled values.
	 */
	private void createForm() {
		int elementHeight = contentView.getLayoutParams().height / divider;
		DialogForm changeTimestamp = new DialogForm("", getContext(), elementHeight / 2,
				DialogForm.DialogFormType.DATE_TIME,
				LocalizationManager.getLocalizedValue(getContext(),
						getContext().getResources().getResourceName(R.string.action_date_time)),
				this, true, true);
		// Field ids double as parameter names in the OK request, and the OK handler converts the
		// field with id "changeTimestamp" from date text to epoch milliseconds.
		changeTimestamp.setId("changeTimestamp");

		// The facility code comes from the journal when one exists, else from the constructor; an
		// empty value leaves the field editable.
		DialogForm chainForm = journal != null ? new DialogForm(
				!TextUtils.isEmpty(journal.getFacilityCode()) ? journal.getFacilityCode() : "", getContext(),
				elementHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT,
				LocalizationManager.getLocalizedValue(getContext(),
						getContext().getResources().getResourceName(R.string.action_facility_code)),
				this, false, false) :

				new DialogForm(!TextUtils.isEmpty(facilityCode) ? facilityCode : "", getContext(), elementHeight,
						DialogForm.DialogFormType.SIMPLE_EDIT_TEXT,
						LocalizationManager.getLocalizedValue(getContext(),
								getContext().getResources().getResourceName(R.string.action_facility_code)),
						this, false, false);
		chainForm.setId("facilityCode");

		forceForm.add(changeTimestamp);
		forceForm.add(chainForm);
		ViewGroup formContainer = contentView.findViewById(R.id.form_container);
		formContainer.addView(changeTimestamp.createElement(getContext()));
		formContainer.addView(chainForm.createElement(getContext()));

		// A known facility code is set and then disabled so the user cannot edit it.
		if (journal != null) {
			if (!TextUtils.isEmpty(journal.getFacilityCode())) {
				chainForm.setValue(journal.getFacilityCode());
				chainForm.enableElement(false);
			}
		} else {
			if (!TextUtils.isEmpty(facilityCode)) {
				chainForm.setValue(facilityCode);
				chainForm.enableElement(false);
			}
		}

		// Only entrance shows the card identifier, always disabled. It is added to the layout but
		// not to forceForm, so it is neither sent nor checked.
		if (Action.ActionType.FORCE_ENTRANCE.equals(actionType)) {
			DialogForm identifierForm = new DialogForm(card.getId() != null ? "" + card.getId() : "", getContext(),
					elementHeight, DialogForm.DialogFormType.SIMPLE_EDIT_TEXT,
					LocalizationManager.getLocalizedValue(getContext(),
							getContext().getResources().getResourceName(R.string.generic_identifier)),
					this, false, false);
			identifierForm.setId("identifier");
			formContainer.addView(identifierForm.createElement(getContext()));
			if (card.getId() != null) {
				identifierForm.setValue("" + card.getId());
			}
			identifierForm.enableElement(false);
		}
		setExecuteButton();
	}

	/**
	 * Sets up the device picker for first display. For exit it lists devices under all virtual
	 * parking trees whose force status is ALL or EXIT. For entrance it always shows the no-device
	 * message, and the list is filled later by setComboBox(ParkingTreeNode) when an area is
	 * picked.
	 */
	private void setComboBox() {
		// The drawable is decoded at medium density on tablets and xx-high on phones only to read
		// its height, which sizes the dropdown list.
		BitmapFactory.Options options = new BitmapFactory.Options();
		final ComboBox combo = contentView.findViewById(R.id.show_devices_button);
		if (Utils.isTablet(getOwnerActivity())) {
			options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
		} else {
			options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
		}
		Bitmap b = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(),
				R.drawable.box_action_popup, options);
		combo.setLabel(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()),
				getContext().getResources().getResourceName(R.string.action_transient_device)));
		combo.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
		combo.setListBackground(getContext().getResources().getColor(R.color.blue_background));
		combo.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
		combo.resetListDimensions(b.getHeight());

		List<ParkingTreeNode> nodes = new ArrayList<>();
		List<ParkingTreeNode> roots = new ArrayList<>();

		// getAllDevices fills the roots list for each non-null root; those entries are then
		// filtered by their device's force status.
		for (VirtualParkingTree vpt : ((MenuActivity) this.getOwnerActivity()).getVpt()) {
			for (ParkingTreeNode root : vpt.getRoots()) {
				if (root != null) {
					root.getAllDevices(roots, root);
				}
			}
		}

		for (ParkingTreeNode eachRoot : roots) {
			final DeviceForcePresenceStatus forceType = eachRoot.getDevice().forcePresenceStatus;

			if (!Action.ActionType.FORCE_ENTRANCE.equals(actionType)) {
				if (forceType == DeviceForcePresenceStatus.ALL || forceType == DeviceForcePresenceStatus.EXIT) {
					nodes.add(eachRoot);
				}
			}
		}

		if (nodes.isEmpty() || Action.ActionType.FORCE_ENTRANCE.equals(actionType)) {
			TextView noNodes = findViewById(R.id.no_nodes);
			noNodes.setVisibility(View.VISIBLE);
			noNodes.setText(LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.action_no_transient_device)));
			combo.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_nodes).setVisibility(View.GONE);
			combo.setVisibility(View.VISIBLE);
			final NodeAdapter adapter = new NodeAdapter(nodes, activity);
			combo.setAdapter(adapter);
			// The first entry is preselected so OK has a device even if the list is never opened.
			adapter.setSelected(0);

			// Picking an entry stores its index in the adapter, hides the list and shows the node
			// name as the label.
			combo.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int selected, long l) {
					adapter.setSelected(selected);
					combo.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
					combo.setLabel(adapter.getSelectedNode().name);
				}
			});
		}

		// Entrance adds the area picker; exit instead gives the message and the device picker a 10
		// dp top margin.
		if (Action.ActionType.FORCE_ENTRANCE.equals(actionType)) {
			setAreaCombobox();
		} else {
			int marginTop = (int) Utils.convertDpToPixels(getOwnerActivity(), 10);
			((RelativeLayout.LayoutParams) findViewById(R.id.no_nodes).getLayoutParams()).setMargins(0, marginTop, 0, 0);
			((RelativeLayout.LayoutParams) findViewById(R.id.show_devices_button).getLayoutParams()).setMargins(0,
					marginTop, 0, 0);
		}
	}

	/**
	 * Refills the device picker from the chosen area's devices: entrance keeps ALL or ENTRY, exit
	 * keeps ALL or EXIT, and any other action type keeps none and shows the no-device message. A
	 * new adapter replaces the old one with its first device preselected.
	 */
	private void setComboBox(ParkingTreeNode nodeSeleced) {
		final ComboBox combo = contentView.findViewById(R.id.show_devices_button);

		List<ParkingTreeNode> nodes = new ArrayList<>(nodeSeleced.getDevices());

		List<ParkingTreeNode> forceNodes = new ArrayList<>();
		for (ParkingTreeNode eachNode : nodes) {
			final DeviceForcePresenceStatus forceType = eachNode.getDevice().forcePresenceStatus;

			if (Action.ActionType.FORCE_ENTRANCE.equals(actionType)) {

				if (forceType == DeviceForcePresenceStatus.ALL || forceType == DeviceForcePresenceStatus.ENTRY) {
					forceNodes.add(eachNode);
				}

			} else if (Action.ActionType.FORCE_EXIT.equals(actionType)) {
				if (forceType == DeviceForcePresenceStatus.ALL || forceType == DeviceForcePresenceStatus.EXIT) {
					forceNodes.add(eachNode);
				}
			}
		}

		if (forceNodes.isEmpty()) {
			TextView noNodes = findViewById(R.id.no_nodes);
			noNodes.setVisibility(View.VISIBLE);
			noNodes.setText(LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.action_no_transient_device)));
			combo.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_nodes).setVisibility(View.GONE);
			combo.setVisibility(View.VISIBLE);
			final NodeAdapter adapter = new NodeAdapter(forceNodes, activity);
			combo.setAdapter(adapter);
			adapter.setSelected(0);

			combo.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int selected, long l) {
					adapter.setSelected(selected);
					combo.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
					combo.setLabel(adapter.getSelectedNode().name);
				}
			});
		}
	}

	/**
	 * Sets up the area picker for entrance. It lists nodes of the current node's management system
	 * whose device-group flag is non-null and false and whose type is neither COMPANY nor SITE. An
	 * empty list shows the no-area message instead.
	 */
	private void setAreaCombobox() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		final ComboBox area = contentView.findViewById(R.id.presence_area_button);
		if (Utils.isTablet(getOwnerActivity())) {
			options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
		} else {
			options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
		}
		Bitmap b = BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(),
				R.drawable.box_action_popup, options);
		area.setLabel(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getOwnerActivity()),
				getContext().getResources().getResourceName(R.string.action_presence_area)));
		area.setPickerBackground(getContext().getResources().getDrawable(R.drawable.box_action_popup));
		area.setListBackground(getContext().getResources().getColor(R.color.blue_background));
		area.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover);
		area.resetListDimensions(b.getHeight());
		// Brought to front so its dropdown draws over the views below it.
		area.bringToFront();

		List<ParkingTreeNode> nodes = new ArrayList<>();
		for (ParkingTreeNode node : ((MenuActivity) activity)
				.getAllNodesFromMS(this.node.getManagementSystemId())) {

			// A null device-group flag excludes the node, just as true does.
			if (node.getDeviceGroup() != null && !node.getDeviceGroup()) {
				if (!(VirtualParkingType.COMPANY.equals(node.getType())
						|| VirtualParkingType.SITE.equals(node.getType()))) {
					nodes.add(node);
				}
			}
		}

		if (nodes.isEmpty()) {
			TextView noAreas = findViewById(R.id.no_areas);
			noAreas.setVisibility(View.VISIBLE);
			noAreas.setText(LocalizationManager.getLocalizedValue(getContext(),
					getContext().getResources().getResourceName(R.string.action_no_presence_area)));
			area.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_areas).setVisibility(View.GONE);
			area.setVisibility(View.VISIBLE);
			final NodeAdapter adapter = new NodeAdapter(nodes, activity);
			area.setAdapter(adapter);
			// The first area is marked selected, but the device picker is refilled only when the
			// user taps an area; until then it keeps the no-device message.
			adapter.setSelected(0);

			area.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int selected, long l) {
					adapter.setSelected(selected);
					area.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
					area.setLabel(adapter.getSelectedNode().name);
					setComboBox(adapter.getSelectedNode());
				}
			});
		}

		// The form is pushed 130 dp down to leave room for the area picker above it.
		View content = findViewById(R.id.form_scroll);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
		params.setMargins(0, (int) Utils.convertDpToPixels(getContext(), 130), 0, 0);
		content.setLayoutParams(params);
	}

    /**
     * The right margin is in raw pixels: 10 when enabled, 0 otherwise.
     */
    @Override
    void setMarginEnable(boolean enable) {
        TextView close = findViewById(R.id.close);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) close.getLayoutParams();
        params.rightMargin = enable ? 10 : 0;

        close.setLayoutParams(params);
    }

    /**
     * Replaces the dialog body with newContent placed above the button row; the fixed id lets
     * resetContent find and remove it.
     */
    public void setContent(View newContent) {
		newContent.setId(R.id.new_content_layout);
		findViewById(R.id.content).setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.ok_cancel_layout);
		newContent.setLayoutParams(params);
		ViewGroup mainContent = findViewById(R.id.main_content);
		mainContent.addView(newContent);

		setCloseButton();
		// OK is relabelled with the generic OK text, but its click handler is still the one bound
		// by setExecuteButton.
		setOkButton(Objects.requireNonNull(this.getOwnerActivity()).getResources().getResourceName(R.string.generic_ok));
	}

	/**
	 * With the original body hidden, the close button is relabelled Cancel and keeps its existing
	 * listener. When the body is visible it is relabelled Close and rebound to dismiss. Both paths
	 * enable the right margin and show OK.
	 */
	private void setCloseButton() {
		View readContent = findViewById(R.id.content);
		TextView close = findViewById(R.id.close);
		TextView okButton = findViewById(R.id.ok);

		if (readContent.getVisibility() != View.VISIBLE) {
			close.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(this.getOwnerActivity()),
					"generic.cancel"));
		} else {
			close.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(this.getOwnerActivity()),
					"generic.close"));
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActionForceDialog.this.dismiss();
				}
			});
		}

		this.setMarginEnable(true);

		okButton.setVisibility(View.VISIBLE);
	}

	/**
	 * buttonText is a resource name used as the localisation key; the button is enabled whatever
	 * the form state.
	 */
	private void setOkButton(String buttonText) {
		TextView okButton = findViewById(R.id.ok);

		okButton.setText(
				LocalizationManager.getLocalizedValue(Objects.requireNonNull(this.getOwnerActivity()), buttonText));
		okButton.setEnabled(true);

	}

	/**
	 * Restores the original body and removes the view added by setContent. It then restores the
	 * action label and reruns setExecuteButton so OK is enabled only when mandatory fields are
	 * filled.
	 */
	public void resetContent() {
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		ViewGroup mainContent = findViewById(R.id.main_content);

		mainContent.removeView(findViewById(R.id.new_content_layout));

		setCloseButton();
		setOkButton(activity.getResources().getResourceName(Action.ActionType.FORCE_ENTRANCE.equals(actionType)
				? R.string.action_force_entrance : R.string.action_force_exit));
		setExecuteButton();
	}

	/**
	 * Enables OK only when every mandatory field in forceForm has a value, stopping at the first
	 * empty one, and rebinds the click that sends the force request.
	 */
	@Override
	public void setExecuteButton() {
		TextView okButton = findViewById(R.id.ok);

		boolean enabled = true;

		for (int i = 0; i < forceForm.size() && enabled; i++) {
			DialogForm field = forceForm.get(i);
			if (field.isMandatory() && TextUtils.isEmpty(field.getValue())) {
				enabled = false;
			}
		}

		if (!enabled) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every parameter, including the first, starts with "&", e.g.
				// "&deviceId=12&virtualParkingId=3&changeTimestamp=<ms>&facilityCode=ABC".
				StringBuilder paramsBuilder = new StringBuilder();
				ComboBox devicePicker = findViewById(R.id.show_devices_button);

				if (devicePicker.getVisibility() == View.VISIBLE) {
					// A device id is added only when the picker is shown and its selected node
					// carries a device.
					ParkingTreeNode device = ((NodeAdapter) devicePicker.getListView().getAdapter()).getSelectedNode();

					if (device.getDevice() != null) {
						paramsBuilder.append("&deviceId=");
						paramsBuilder.append(device.getId());
					}
				}

				// Entrance sends the selected area only while the device picker is visible, so
				// until an area has been tapped no area is sent.
				if (Action.ActionType.FORCE_ENTRANCE.equals(actionType) && devicePicker.getVisibility() == View.VISIBLE) {
					ComboBox presenceArea = findViewById(R.id.presence_area_button);
					ParkingTreeNode selectedArea = ((NodeAdapter) presenceArea.getListView().getAdapter()).getSelectedNode();
					paramsBuilder.append("&virtualParkingId=");
					paramsBuilder.append(selectedArea.getId());
				}

				// Empty fields are skipped. If parsing the date throws, only that field is dropped
				// and logged, because nothing is appended until the conversion succeeds.
				for (DialogForm field : forceForm) {
					String value = field.getValue();

					if (!TextUtils.isEmpty(value)) {

						try {
							if ("changeTimestamp".equals(field.getId())) {
								Date selectedDate = ApplicationContext.getUininxTimestamp(getContext(), value);
								// date to unixtimestamp
								value = selectedDate.getTime() + "";
							}

							paramsBuilder.append("&");
							paramsBuilder.append(field.getId());
							paramsBuilder.append("=");
							paramsBuilder.append(value);
						} catch (Exception e) {
							Timber.e(e);
						}
					}
				}

				// With a journal, the card type follows the journal ids, and later checks override
				// earlier ones: e.g. seasonal and prebooking ids both set give PREBOOKING_PARKING
				// with the prebooking id. A seasonal id alone changes only the type and keeps the
				// transient card id, unless the card is a SeasonalCard with a card management
				// system, whose id is used instead.
				if (journal != null) {

						// TRANSIENT,SEASONAL,ANONYMOUS,PREBOOKING
						String cardType = "TRANSIENT_PARKING";
						Long cardId = journal.getJournalDetails().getTransientCardId();

						if (journal.getJournalDetails().getSeasonalCardId() != null) {
							cardType = "SEASONAL_PARKING";
						}

						if (journal.getJournalDetails().getAnonymousCardId() != null) {
							cardType = "ANONYMOUS_PARKING";
							cardId = journal.getJournalDetails().getAnonymousCardId();
						}

						if (journal.getJournalDetails().getPrebookingCardId() != null) {
							cardType = "PREBOOKING_PARKING";
							cardId = journal.getJournalDetails().getPrebookingCardId();
						}

						if (card instanceof SeasonalCard && ((SeasonalCard) card).getCardManagementSystem() != null) {
							cardId = ((SeasonalCard) card).getCardManagementSystem().getId();
						}
						new ActionJournals().forcePresence(Utils.getServerUrl(getContext()),
								Utils.getToken(getContext()), paramsBuilder.toString(),
								ActionForceDialog.this, cardId + "", cardType);

				} else {

					// Without a journal the flags choose the type in the order transient,
					// prebooking, anonymous. With none set the type is passed as null, and the
					// card id is the card's own.
					String cardType = null;

					if (isTransient) {
						cardType = "TRANSIENT_PARKING";
					} else if (isPrebooking) {
						cardType = "PREBOOKING_PARKING";
					} else if (isAnonnymous) {
						cardType = "ANONYMOUS_PARKING";
					}
					Long cardID = card.getId();

					new ActionJournals().forcePresence(Utils.getServerUrl(getContext()),
							Utils.getToken(getContext()), paramsBuilder.toString(),
							ActionForceDialog.this, cardID + "", cardType);
				}
			}
		});
	}

}
