package com.bririno.janus.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bririno.janus.Utils;

import java.util.LinkedList;

// This class helps to manage the details flow

public class DetailsFlow extends RelativeLayout {

	private static final String TAG = "com.bririno.janus.settings.DetailsFlow";
	/**
	 * A stack of panels. The last one is the current panel and the only visible one. On
	 * smartphones panels are children of this view; otherwise they are children of
	 * detailsContainer.
	 */
	private LinkedList<DetailsPanel> panels;
	/**
	 * Non-smartphone devices add panels here.
	 */
	private ViewGroup detailsContainer;

	public DetailsFlow(Context context) {
		super(context);
        panels = new LinkedList<>();
		detailsContainer = new RelativeLayout(context);
		addView(detailsContainer);
	}

	public void addDetailsPanel(DetailsPanel panel) {
		
		// Add the panel on top of the existing panels
		addNewPanel(panel);

		// If the added panel has no "show history" attribute, it's not
		// necessary to keep two panels on top of each other, we just
		// want to show the latest one
		if (panels.size() > 1 && !panel.showHistory) {
			if(Utils.isSmartphone()){
				// Index size - 2 is the panel directly beneath the new one, which addNewPanel has
				// already hidden.
				this.removeView(panels.get(panels.size() - 2));
			} else{
				this.detailsContainer.removeView(panels.get(panels.size() - 2));
			}
			panels.remove(panels.size() - 2);
		}
	} // addDetailsPanel

	protected void addNewPanel(DetailsPanel panel) {

		// If there is an existing panel, hide it!
		// We just want to show the latest panel added
		if (panels.size() > 0) {
			panels.get(panels.size() - 1).setVisibility(View.INVISIBLE);
		}

		// The added panel must be visible
		panel.setVisibility(View.VISIBLE);

		// Add the panel at the end of the list and to the view hierarchy
		panels.add(panel);
		if(Utils.isSmartphone()){
			this.addView(panel);
		} else {
			this.detailsContainer.addView(panel);
		}
	} // addNewPanel

	protected boolean useBackButton() {
      		
		// On smartphones, a single panel is enough to show back, because back can close it.
		if ((Utils.isSmartphone() && !panels.isEmpty()) || panels.size() > 1) {
			// On smartphone with any panel, or with more than one panel, back button must be active
			return true;

		} else if (!Utils.isSmartphone() && panels.size() == 1) {
			// If there is only one panel and this is not smartphone, back button will be active only if
			// there is changed data on panel
			DetailsPanel panel = this.getCurrentPanel();
			if (panel != null && panel.listener.isBackButtonActive()) {
				return true;
			} else {
				return false;
			}

		} // if not smartphone and one panel

		// No panels: no back button
		return (!panels.isEmpty());

	} // useBackButton

	protected void onBackPressed() {

		DetailsPanel panel = this.getCurrentPanel();
		// Back goes to the panel's listener while it reports changed data; otherwise the current
		// panel is popped.
		if (panel != null && panel.listener != null && panel.listener.isBackButtonActive())
			panel.listener.backPressed();
		else
			this.removeCurrentPanel();
	}

	/**
	 * The stack must not be empty; get(-1) throws on an empty list.
	 */
	public void removeCurrentPanel() {

		// Remove the current panel from the view hierarchy
		if(Utils.isSmartphone()){
			this.removeView(panels.get(panels.size() - 1));
		} else {
			this.detailsContainer.removeView(panels.get(panels.size() - 1));
		}

		// Remove the current panel from the list
		panels.remove(panels.size() - 1);
        // Shows the panel beneath again, since addNewPanel made it invisible.
        DetailsPanel panel = this.getCurrentPanel();
        if (panel != null)
			panel.setVisibility(View.VISIBLE);

	} // removeCurrentPanel

	/**
	 * Returns the live list, so changes made through it bypass the view hierarchy.
	 */
	public LinkedList<DetailsPanel> getPanels() {
		return this.panels;
	} // getPanels

	public DetailsPanel getCurrentPanel() {
		return panels.isEmpty()?null:panels.get(panels.size() - 1);

	} // getCurrentPanel
	
	public boolean containsChangedValues(){
		
		boolean containsChangedValues = false;
		
		// Stops at the first panel reporting changes. Unlike onBackPressed, this assumes every
		// panel has a listener.
		for (int i = 0; i<panels.size() && !containsChangedValues; i++){
	
			if (panels.get(i).listener.isBackButtonActive()){
				containsChangedValues = true;
			}
		}
		return containsChangedValues;
	}

} // DetailFlow
