/*
 * Builds the manual-ticket form for a ManualTicketFragment parent: a user-category ComboBox, a
 * read-only field showing the parent's date and a mandatory reason field. Choices are pushed
 * straight into the parent through setUserCategory and setReason. The parent's OK button stays
 * disabled until the reason is non-empty. The fragment must sit inside a ManualTicketFragment,
 * because the parent is cast to that type with as.
 */
package com.bririno.cashier.view.shift.manualticket

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.annotation.StringRes
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView

import com.bririno.cashier.view.BaseFragment
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.Utils
import com.bririno.janus.adapters.UserCategoryAdapter
import com.bririno.janus.components.ComboBox
import com.bririno.janus.form.EditTextCustom
import com.bririno.janus.form.FormItem
import com.faac.jms.R

/**
 * Fragment with ComboBox for User Category.
 */
class ComboBoxFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.combobox_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the fields are added. It finds the combobox through view, which is already
        // set when onViewCreated runs.
        setComboBox()

        val parentFragment = parentFragment as ManualTicketFragment

        // The parent's date is passed in as the field's initial text. The field is then disabled,
        // so it only displays that text.
        val parkingTimePicker =
            createNewLabel(R.string.payment_parking_time, parentFragment.getDate())
        parkingTimePicker.setEnable(false)

        val editTextCustom = createNewLabel(R.string.action_reason, "")

        val btnOK = parentFragment.view!!.findViewById<TextViewCustom>(R.id.ok_button)!!
        // OK starts disabled because the reason field starts empty.
        btnOK.isEnabled = false

        editTextCustom.setMandatory(true)
        // On each change, OK is enabled only for a non-null, non-empty reason. The raw value,
        // empty included, is always passed on to the parent.
        editTextCustom.setListener(FormItem.Listener { item ->
            val btnOK = parentFragment.view!!.findViewById<TextViewCustom>(R.id.ok_button)!!
            val reason = item.getValue()
            btnOK.isEnabled = !TextUtils.isEmpty(reason)
            parentFragment.setReason(reason)
        })

        (view as ViewGroup).addView(parkingTimePicker, 0)
        // Indexes 0 and 1 place the date field and then the reason field ahead of the views
        // inflated from the layout.
        view.addView(editTextCustom, 1)
    }

    /**
     * The caption is the localized value of key, and value becomes the initial text. The keyboard
     * shows a Done action.
     */
    private fun createNewLabel(@StringRes key: Int, value: String): EditTextCustom {
        val editTextCustom = EditTextCustom(
            activity, activity?.resources?.getResourceName(key), value, LocalizationManager.getLocalizedValue(activity!!, key)
        )
        editTextCustom.setImeOptios(EditorInfo.IME_ACTION_DONE)
        return editTextCustom
    }

    private fun setComboBox() {

        val opts = BitmapFactory.Options()

        // Tablets decode at DENSITY_DEFAULT (160) and phones at DENSITY_XXHIGH (480), so on a
        // phone the same resource yields a bitmap three times taller. That height is what
        // resetListDimensions receives.
        if (Utils.isTablet(activity)) {
            opts.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT
        } else {
            opts.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH
        }

        val picker = BitmapFactory.decodeResource(resources, R.drawable.box_action_popup, opts)

        val combobox = view!!.findViewById<ComboBox>(R.id.node_combobox)!!
        combobox.setLabel(LocalizationManager.getLocalizedValue(activity!!, resources.getResourceName(R.string.manualTicket_userCategories)))

        combobox.setPickerBackground(resources.getDrawable(R.drawable.box_action_popup))
        combobox.setListBackground(resources.getColor(R.color.blue_background))

        combobox.setButtonClickListenerChangeBackground(
            R.drawable.box_action_popup,
            R.drawable.box_action_popup_hover
        )
        combobox.resetListDimensions(picker.height)
        combobox.bringToFront()

        val parentFragment = parentFragment as ManualTicketFragment
        val adapter = UserCategoryAdapter(parentFragment.getUserCategories(), context!!)
        combobox.setAdapter(adapter)
        // If the adapter already reports a selection, it is shown and sent to the parent at once.
        // Otherwise the parent gets no category until the user taps one.
        if (adapter.selectedCategory != null) {
            combobox.setLabel(adapter.selectedCategory?.name)
            parentFragment.setUserCategory(adapter.selectedCategory!!.id)
        }

        // A tap stores the position in the adapter, hides the list and then reads selectedCategory
        // back. A null result leaves both the label and the parent unchanged.
        combobox.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            adapter.selected = position
            view!!.findViewById<ComboBox>(R.id.node_combobox)!!.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN)

            val selectedCategory = adapter.selectedCategory
            if (selectedCategory != null) {
                (this@ComboBoxFragment.parentFragment as ManualTicketFragment).setUserCategory(selectedCategory.id)
                combobox.setLabel(selectedCategory.name)
            }
        }
    }

}
