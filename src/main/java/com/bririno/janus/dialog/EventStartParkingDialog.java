/*
 * Shows a dialog for starting a parking event on one virtual parking. After sizing the layout and
 * adding a combo box, it fetches the parking tree and then, inside that callback, the events of
 * virtualParkingId. Events whose names are already running in the tree's first virtual parking are
 * dropped, and a null placeholder goes to position 0. createForm builds duration, description and
 * flat fee fields, keeps them in formElements, finds them by string id and prefills them from the
 * selected event. The action button is enabled only when description and flat fee are non-empty,
 * and a click sends the selected event and field values to startEventParking.
 */
package com.bririno.janus.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.adapters.ComboAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.VirtualParking;
import com.bririno.janus.model.VirtualParkingNode;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ResponseItems;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.parking.response.EventParking;
import com.bririno.janus.services.parking.response.EventParkingResponse;
import com.bririno.janus.services.parking.response.EventsParkingResponse;
import com.bririno.janus.services.parking.response.VirtualParkingsResponse;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the AlarmDetailsDialog accessors and setExecuteButton; the context given to the
 * constructor is cast to MenuActivity, so it must be one.
 */
public class EventStartParkingDialog extends AlarmDetailsDialog {

	private String virtualParkingId;
	private String deviceId;
	MenuActivity activity;
	/**
	 * Filled by createForm after the events arrive and empty before that, so the getForm lookups
	 * return null until then.
	 */
	private final List<DialogForm> formElements = new ArrayList<>();
	/**
	 * Static, so one list is shared by all instances, and getActions hands out this same list.
	 */
	private static List<Action> actions = new ArrayList<>();

	public EventStartParkingDialog(Context context, String virtualParkingId,
			String deviceId) {
		super(context);
		// Throws ClassCastException unless context is a MenuActivity; the same object becomes the
		// owner activity, which later inflation and localization calls read through
		// getOwnerActivity.
		this.activity = (MenuActivity) context;
		setOwnerActivity(activity);
		this.virtualParkingId = virtualParkingId;
		this.deviceId = deviceId;
		setMainContent();
	}

	private void setMainContent() {
		LayoutInflater inflater = LayoutInflater.from(getOwnerActivity());
		final View content = inflater.inflate(R.layout.event_start_dialog, null);
		setContentView(content);
		FrameLayout.LayoutParams contentDimensions = (FrameLayout.LayoutParams) content
				.getLayoutParams();
		// Tablets get two thirds of the screen height and a minimum height of 400dp, capped at the
		// screen height; phones get 80% of the height and 13/14 of the width. E.g. a 1080x1920
		// phone gives a height of 1536 and a width of 1002 after integer division.
		Point point = Utils.getScreenDimensions(activity);
		if (Utils.isTablet(activity)) {
			contentDimensions.height = point.y * 2 / 3;
			contentDimensions.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			content.setMinimumHeight(Math.min((int) Utils.convertDpToPixels(
					activity, 400), point.y));
		} else {
			contentDimensions.height = point.y * 8 / 10;
			contentDimensions.width = point.x * 13 / 14;
		}
		content.setLayoutParams(contentDimensions);
		TextView mainTitle = (TextView) findViewById(R.id.dialog_title);
		mainTitle.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(),
                R.string.action_event_start));
		mainTitle.setVisibility(View.VISIBLE);
		TextView mainAction = (TextView) findViewById(R.id.action);
		mainAction.setText(LocalizationManager.getLocalizedValue(getOwnerActivity(),
                R.string.event_start_start));
		mainAction.setVisibility(View.VISIBLE);
		// Touches outside don't dismiss; the close button below dismisses explicitly.
		setCanceledOnTouchOutside(false);
		TextView closeDialog = (TextView) findViewById(R.id.close_dialog);
		closeDialog.setText(LocalizationManager.getLocalizedValue(activity, R.string.generic_close));
		closeDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The combo box is added now, but its events arrive later through addCombobox's service
		// callbacks.
		addCombobox((ViewGroup) content.findViewById(R.id.container), content);
	}

	/**
	 * The second service call is made inside the first callback, so the parking tree is already
	 * available when the event list is filtered.
	 */
	private void addCombobox(ViewGroup layout, final View contentView) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		final ComboBox combobox = new ComboBox(getOwnerActivity(), null);
		combobox.setId(R.id.combobox_selector);
		// Decode target density is DENSITY_DEFAULT (160) on tablets and DENSITY_XXHIGH (480) on
		// phones, so the popup bitmap's pixel height, passed to resetListDimensions, is scaled for
		// the device class.
		if (Utils.isTablet(getOwnerActivity())) {
			opt.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		} else {
			opt.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
		}
		layout.addView(combobox);
		// Decoded only to measure its height; the picker background itself is loaded as a drawable
		// below.
		Bitmap bitmap = BitmapFactory.decodeResource(getContext()
				.getApplicationContext().getResources(),
                R.drawable.box_action_popup, opt);
		combobox.setPickerBackground(getContext().getResources().getDrawable(
                R.drawable.box_action_popup, getContext()
						.getTheme()));
		combobox.setListBackground((getContext().getResources()
				.getColor(R.color.blue_background)));

		combobox.setButtonClickListenerChangeBackground(
                R.drawable.box_action_popup,
                R.drawable.box_action_popup_hover);
		combobox.resetListDimensions(bitmap.getHeight());
		combobox.bringToFront();

		new ServicesFactory().getParkingService()
				.getOriginalTree(new JMSCallback<VirtualParkingsResponse>() {

					@Override
					protected void onResponse(VirtualParkingsResponse response) {
						// Only the first virtual parking of the tree is scanned for running events
						// below.
						final List<VirtualParking> originalParkingsNode = response
								.item.getVirtualparkings()
								.getVirtualParkings();
						new ServicesFactory().getParkingService()
								.getEventsParking(virtualParkingId,
										new JMSCallback<EventsParkingResponse>() {

											@Override
											protected void onResponse(
													EventsParkingResponse response) {
												// Unwraps each response item into its EventParking,
												// keeping the order the service returned.
												final ArrayList<EventParking> eventsParking = new ArrayList<>();
												EventParking eventParking = null;
												for (EventParkingResponse item : response.items) {
													eventParking = item
															.getEventParking();
													eventsParking
															.add(eventParking);
												}
												// Collects the running events of every node of the
												// first virtual parking; nodes with a null or empty
												// list are skipped.
												ArrayList<VirtualParkingNode.EventParkingRunning> eventsRunning = new ArrayList<>();
												for (VirtualParkingNode node : originalParkingsNode
														.get(0).nodes) {
													if (node.eventParkingRunning != null
															&& node.eventParkingRunning
																	.size() > 0) {
														eventsRunning
																.addAll(node.eventParkingRunning);
													}
												}

												// events already running can't be started again
												for (VirtualParkingNode.EventParkingRunning eventParkingRunning : eventsRunning) {
													// Each running entry removes the first event with
													// the same name, and break leaves the inner loop
													// right after remove, before the iterator is used
													// again. E.g. events [A,B,C] with B running give
													// [A,C]; if two events are named B and one B is
													// running, only the first is removed.
													for (EventParking ep : eventsParking) {
														if (eventParkingRunning.name
																.compareTo(ep
																		.getName()) == 0) {
															eventsParking
																	.remove(ep);
															break;
														}
													}
												}
												// position 0 is the empty "---" choice
												eventsParking.add(0, null);
												// EventAdapter.getName shows the null at position 0
												// as "---", but its other getters would dereference
												// it, so every caller checks for position 0 first.
												final EventAdapter spinneradapter = new EventAdapter(
														eventsParking,
														getOwnerActivity());
												combobox.setAdapter(spinneradapter);
												// Preselects the first real event. If every event
												// was filtered out, the list is just [null], so 0 is
												// selected and the form is hidden. E.g. [null,A,C]
												// selects A.
												if (eventsParking.size() > 1) {
													spinneradapter
															.setSelected(1);
												} else {
													spinneradapter
															.setSelected(0);
													contentView
															.findViewById(R.id.containerForm)
															.setVisibility(
																	View.GONE);
												}
												combobox.setLabel(spinneradapter
														.getName(spinneradapter
																.getSelected()));
												// On a pick, stores the position, hides the list and
												// updates the label. It then shows the form and
												// refills the three fields from the chosen event, or
												// hides the form for "---".
												combobox.getListView()
														.setOnItemClickListener(
																new AdapterView.OnItemClickListener() {
																	@Override
																	public void onItemClick(
																			AdapterView<?> parent,
																			View arg1,
																			int position,
																			long id) {
																		spinneradapter
																				.setSelected(position);
																		combobox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
																		combobox.setLabel(spinneradapter
																				.getName(spinneradapter
																						.getSelected()));
																		if (spinneradapter
																				.getSelected() == 0) {
																			contentView
																					.findViewById(
																							R.id.containerForm)
																					.setVisibility(
																							View.GONE);
																		} else {
																			contentView
																					.findViewById(
																							R.id.containerForm)
																					.setVisibility(
																							View.VISIBLE);
																			// Fields are matched by the ids set in createForm,
																			// and values pass through valueOrEmpty, so a null
																			// duration or flat fee shows as an empty field.
																			if (formElements != null
																					&& formElements
																							.size() > 0) {
																				for (DialogForm form : formElements) {
																					if (form.getId()
																							.compareTo(
																									"durationElement") == 0) {
																						form.setValue(valueOrEmpty(spinneradapter
																										.getDuration(spinneradapter
																												.getSelected())));
																					} else if (form
																							.getId()
																							.compareTo(
																									"descriptionElement") == 0) {
																						form.setValue(valueOrEmpty(spinneradapter
																										.getDisplayDescription(spinneradapter
																												.getSelected())));
																					} else if (form
																							.getId()
																							.compareTo(
																									"flatFeeElement") == 0) {
																						form.setValue(valueOrEmpty(spinneradapter
																										.getFlatFee(spinneradapter
																												.getSelected())));
																					}
																				}
																			}
																		}
																		// Rechecks the enabled state, since the refilled
																		// description or flat fee may now be empty.
																		setExecuteButtonForEvent(contentView);
																	}
																});
												// Set only after the events arrive, so the click
												// handler can read spinneradapter's list and
												// selection.
												TextView executeButton = (TextView) findViewById(R.id.action);
												executeButton
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																// formElements is filled by createForm at the end of
																// this same callback; while it holds no fields, a
																// click sends nothing.
																if (formElements != null
																		&& formElements
																				.size() > 0) {
																	// At position 0 the list holds null and nothing is
																	// started.
																	EventParking selectedEvent = spinneradapter.eventsParking
																			.get(spinneradapter
																					.getSelected());
																	if (selectedEvent == null) {
																		return;
																	}
																	// An empty duration is sent as null, and any other
																	// value, null included, is sent unchanged. Flat fee
																	// and description go as the raw field strings.
																	String duration = (getFormDuration()
																			.getValue() != null && getFormDuration()
																			.getValue()
																			.isEmpty()) ? null
																			: getFormDuration()
																					.getValue();
																	new ServicesFactory()
																			.getParkingService()
																			.startEventParking(
																					selectedEvent.getEventParkingId(),
																					getFormFlatFee()
																							.getValue(),
																					getFormDescription()
																							.getValue(),
																					duration,
																					new JMSCallback<ResponseItems<Response>>() {

																						@Override
																						protected void onResponse(
																								ResponseItems<Response> response) {
																							// On success this dialog closes and a separate
																							// dialog reports that the action ran.
																							dismiss();
																							ManageDialog
																									.openDialog(
                                                                                                            LocalizationManager.getLocalizedValue(getOwnerActivity(), com.faac.jms.R.string.action_event_start),
																											LocalizationManager
                                                                                                                    .getLocalizedValue(getOwnerActivity(),R.string.action_successfully_executed),
                                                                                                            getOwnerActivity());

																						}

																						@Override
																						protected void onErrorResponse(
																								ErrorDetails errorDetails) {
																							// This dialog stays open with its values, unlike the
																							// fetch failures below, which dismiss it first.
																							ManageDialog
																									.openGenericErrorDialog(getOwnerActivity());

																						}
																					});
																}
															}
														});

												// Runs after the adapter and the preselection are
												// set, so the fields can be prefilled from the
												// preselected event.
												createForm(
														(ViewGroup) contentView
																.findViewById(R.id.containerForm),
														spinneradapter,
														combobox, contentView);

											}

											@Override
											protected void onErrorResponse(
													ErrorDetails errorDetails) {
												// A failed event fetch closes the dialog, since
												// there is then nothing to choose from.
												dismiss();
												ManageDialog
														.openGenericErrorDialog(getOwnerActivity());
											}
										});
					}

					@Override
					protected void onErrorResponse(ErrorDetails errorDetails) {
						dismiss();
						ManageDialog.openGenericErrorDialog(getOwnerActivity());
					}
				});

	}

	/**
	 * Gives the container a 65dp top margin, and all three fields share lp2 with a 10dp bottom
	 * margin. Each call adds three more fields to both formElements and the container.
	 */
	private void createForm(ViewGroup layout, final EventAdapter eventAdapter,
			final ComboBox combobox, final View contentView) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, (int) Utils.convertDpToPixels(getOwnerActivity(), 65),
				0, 0);
		layout.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 0, 0,
				(int) Utils.convertDpToPixels(getOwnerActivity(), 10));
		// Labels are looked up by the string resource's full resource name, not by its id.
		DialogForm formElement = new DialogForm("", getOwnerActivity(), 0,
				DialogForm.DialogFormType.SIMPLE_EDIT_TEXT,
				LocalizationManager.getLocalizedValue(getContext(), getContext()
						.getResources().getResourceName(
                                R.string.event_start_duration)), this, false, true);
		formElement.setId("durationElement");
		DialogForm formElement2 = new DialogForm("", getOwnerActivity(), 0,
				DialogForm.DialogFormType.SIMPLE_EDIT_TEXT,
				LocalizationManager.getLocalizedValue(getContext(), getContext()
						.getResources().getResourceName(
                                R.string.event_start_description)), this, true,
				true);
		formElement2.setId("descriptionElement");
		DialogForm formElement3 = new DialogForm("", getOwnerActivity(), 0,
				DialogForm.DialogFormType.SIMPLE_EDIT_TEXT,
				LocalizationManager.getLocalizedValue(getContext(), getContext()
						.getResources().getResourceName(
                                R.string.event_start_flat_fee)), this, true,
				true);
		formElement3.setId("flatFeeElement");
		// List order matches display order: duration, description, flat fee.
		formElements.add(formElement);
		formElements.add(formElement2);
		formElements.add(formElement3);
		View element = formElement.createElement(getOwnerActivity());

		element.setLayoutParams(lp2);
		View element2 = formElement2.createElement(getOwnerActivity());

		element2.setLayoutParams(lp2);
		View element3 = formElement3.createElement(getOwnerActivity());

		element3.setLayoutParams(lp2);
		// Position 0 holds null, so prefill is skipped there and the fields stay empty.
		if (eventAdapter.getSelected() > 0) {
			formElement.setValue(valueOrEmpty(eventAdapter
					.getDuration(eventAdapter.getSelected())));
			formElement2.setValue(valueOrEmpty(eventAdapter
					.getDisplayDescription(eventAdapter.getSelected())));
			formElement3.setValue(valueOrEmpty(eventAdapter
					.getFlatFee(eventAdapter.getSelected())));
		}
		layout.addView(element);
		layout.addView(element2);
		layout.addView(element3);
		// Sets the action button's first enabled state from the prefilled values.
		setExecuteButtonForEvent(contentView);
	}

	/**
	 * Sends the parent's request through the same description and flat fee check.
	 */
	@Override
	public void setExecuteButton() {
		setExecuteButtonForEvent(null);
	}

	/**
	 * Enabled only when both description and flat fee fields exist and hold non-empty text;
	 * duration is not checked, so it may be blank. Before createForm both lookups return null, so
	 * the button stays disabled.
	 */
	private void setExecuteButtonForEvent(final View contentView) {
		TextView executeButton = (TextView) findViewById(R.id.action);
		DialogForm flatFee = getFormFlatFee();
		DialogForm description = getFormDescription();
		if (description != null && description.getValue() != null
				&& !description.getValue().isEmpty() && flatFee != null
				&& flatFee.getValue() != null && !flatFee.getValue().isEmpty()) {
			executeButton.setEnabled(true);
		} else {
			executeButton.setEnabled(false);
		}
	}

	@Override
	public MenuActivity getActivity() {
		return activity;
	}

	public static List<Action> getActions() {
		return actions;
	}

	@Override
	public String getVirtualParkingId() {
		return this.virtualParkingId;
	}

	@Override
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * Adapts the filtered list the dialog's callbacks also read; the position doubles as the item
	 * id, and getSelected is used as an index into eventsParking.
	 */
	private class EventAdapter extends ComboAdapter {

		List<EventParking> eventsParking = new ArrayList<EventParking>();

		public EventAdapter(List<EventParking> eventsParking, Context context) {
			// Keeps the caller's list itself, so later changes to that list show up in the
			// adapter.
			this.eventsParking = eventsParking;
			this.context = context;
		}

		/**
		 * Position 0 is the null placeholder, shown as "---"; every other position shows the
		 * event's name.
		 */
		protected String getName(int position) {
			return position == 0 ? "---" : eventsParking.get(position)
					.getName();
		}

		public int getCount() {
			return eventsParking.size();
		}

		public Object getItem(int position) {
			return eventsParking.get(position);
		}

		/**
		 * The boxed results can be null, and valueOrEmpty turns that into an empty field.
		 */
		public Long getDuration(int position) {
			return eventsParking.get(position).getDuration();
		}

		public String getDisplayDescription(int position) {
			return eventsParking.get(position).getDisplayDescription();
		}

		public Integer getFlatFee(int position) {
			return eventsParking.get(position).getFlatFee();
		}

		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Linear search by the id set in createForm; returns null when no field carries it, as happens
	 * before createForm runs.
	 */
	private DialogForm getFormDuration() {
		for (DialogForm form : formElements) {
			if (form.getId().compareTo("durationElement") == 0)
				return form;
		}
		return null;
	}

	private DialogForm getFormDescription() {
		for (DialogForm form : formElements) {
			if (form.getId().compareTo("descriptionElement") == 0)
				return form;
		}
		return null;
	}

	private DialogForm getFormFlatFee() {
		for (DialogForm form : formElements) {
			if (form.getId().compareTo("flatFeeElement") == 0)
				return form;
		}
		return null;
	}

	/**
	 * E.g. a duration of 30L becomes "30", and null becomes an empty string rather than "null".
	 */
	private static String valueOrEmpty(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

}
