/*
 * Builds a dialog where the user picks a grace-time type from a combo box, can enter optional
 * text, and saves both to the parking service. The secondary constructor stores the values and the
 * parking id, then calls init. init sizes the layout, sets the title and buttons, and then calls
 * update and addCombobox. update adds the text form and the save handler. addCombobox adds the
 * combo box and asks the service for the current grace time so the matching option is preselected.
 * The save handler finds the combo box by id only when it is clicked, so the combo box must have
 * been added by then.
 */
package com.bririno.janus.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.bririno.janus.Utils
import com.bririno.janus.components.ComboBox
import com.bririno.janus.model.ErrorDetails
import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.Response
import com.bririno.janus.services.ServicesFactory
import com.bririno.janus.services.parking.response.GraceTimeValueResponse
import com.faac.jms.R
import kotlin.properties.Delegates

class GraceTimeDialog(context: Activity) : Dialog(context, R.style.myDialog) {

    /**
     * Delegates.notNull throws if this is read before it is assigned. With the primary constructor
     * alone both fields stay unset, so init may run only after the secondary constructor has
     * filled them.
     */
    var virtualParkingId:Long by Delegates.notNull<Long>()
    var values:List<String> by Delegates.notNull<List<String>>()

    constructor(virtualParkingId:Long, values:List<String>, context: Activity) : this(context) {
        this.values = values
        this.virtualParkingId = virtualParkingId
        // ownerActivity must be set before init, which uses it for inflation, screen size and
        // localized text.
        this.ownerActivity = context
        init()
    }

    fun init() {
        val inflater = LayoutInflater.from(ownerActivity)
        val view = inflater.inflate(R.layout.dialog, null)
        this.setContentView(view)

        val screenDim = Utils.getScreenDimensions(ownerActivity)
        var width: Int
        var height: Int
        // Tablets get half the screen height, at least 400dp but never more than the screen
        // height, and wrap_content width. Phones get 13/14 of the width and 2/3 of the height: on
        // 1080x1920 that is 14040/14 = 1002 and 3840/3 = 1280. Multiplying first keeps integer
        // division from losing more precision.
        if (Utils.isTablet(ownerActivity)) {
            height = screenDim.y / 2
            view.minimumHeight = Math.min(Utils.convertDpToPixels(ownerActivity, 400f).toInt(), screenDim.y)

            width = ViewGroup.LayoutParams.WRAP_CONTENT

        } else {
            width = screenDim.x * 13 / 14
            height = screenDim.y * 2 / 3
        }


        val params = FrameLayout.LayoutParams(width, height)

        view.setLayoutParams(params)

        val title = findViewById<TextView>(R.id.dialog_title)
        title.text = LocalizationManager.getLocalizedValue(ownerActivity, R.string.action_grace_time)
        title.visibility = View.VISIBLE

        val closeButton = findViewById<TextView>(R.id.cancel_prompt_button)
        closeButton.text = LocalizationManager.getLocalizedValue(ownerActivity, R.string.generic_close)
        closeButton.setOnClickListener { dismiss() }

        val saveButton = findViewById<TextView>(R.id.complete_prompt_button)
        saveButton.text = LocalizationManager.getLocalizedValue(ownerActivity, R.string.generic_save)

        val formContainer = view.findViewById(R.id.container) as ViewGroup
        // update runs first, so the text entry is the container's earlier child and the combo box
        // is added after it.
        update(formContainer)
        addCombobox(formContainer)
    }

    private fun addCombobox(container:ViewGroup)
    {
        val opts = BitmapFactory.Options()
        var comboBox = ComboBox(ownerActivity, null)
        comboBox.id = R.id.combobox_selector

        // The decode density depends on the device type. The bitmap decoded with it is used only
        // for its height, which sizes the dropdown list.
        if (Utils.isTablet(ownerActivity))
            opts.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM
        else
            opts.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH

        container.addView(comboBox)

        val b = BitmapFactory.decodeResource(context.applicationContext.resources, R.drawable.box_action_popup, opts)
        comboBox.setPickerBackground(context.resources.getDrawable(R.drawable.box_action_popup, context.theme))
        comboBox.setListBackground(context.resources.getColor(R.color.blue_background))
        comboBox.setButtonClickListenerChangeBackground(R.drawable.box_action_popup, R.drawable.box_action_popup_hover)
        comboBox.resetListDimensions(b.height)
        comboBox.bringToFront()

        val adapter = ValuesAdapter(values, this.ownerActivity)

        comboBox.adapter = adapter
        // Selection starts at index 0, so values must not be empty, or values[0] throws.
        adapter.selected = 0
        comboBox.setLabel(values[adapter.selected])
        // Picking a row stores its position, closes the list and shows the chosen text.
        comboBox.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            adapter.selected = position
            comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN)
            comboBox.setLabel(values[adapter.selected])
        }


		// The call is asynchronous, so the default first value stays selected until a response
		// arrives. On an error it stays selected for good.
		ServicesFactory().parkingService.getCurrentGraceTime(virtualParkingId.toString(), object : JMSCallback<GraceTimeValueResponse>(){

			override fun onResponse(response: GraceTimeValueResponse?) {
                var option = ""
                // The !! operators throw if the response or its item is null. Each key of the map
                // overwrites option, so the last key iterated is used.
                for (timeValue in (response!!.item!! as MutableMap<Any, Any>).keys)
                    option = timeValue as String
                var i = 0
                // compareTo == 0 means exact string equality. Every match resets the selection, so
                // with duplicate values the last match wins.
                for (value in values) {
                    if (option.compareTo(value) == 0) {
                        adapter.selected = i
                        comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN)
                        comboBox.setLabel(values[adapter.selected])
                    }
                    i++
                }

            }

			override fun onErrorResponse(error: ErrorDetails?) {
				// Do nothing
            }
        })
    }


    /**
     * Adds one multi-line text field, labelled with the upper-cased localized reason, 65dp below
     * the top. It also sets the save button's handler.
     */
    fun update(container: ViewGroup) {

        val type = DialogForm.DialogFormType.MULTI_EDIT_TEXT
        // The resource's full name, not its id, is passed as the lookup key to
        // LocalizationManager.
        val reasonResourceName = ownerActivity.resources.getResourceName(R.string.action_reason)
        val reason = LocalizationManager.getLocalizedValue(ownerActivity, reasonResourceName).toUpperCase()
        val form = DialogForm("value", context, 0, type, reason, null, false, false)

        val labelParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        labelParams.setMargins(0, Utils.convertDpToPixels(ownerActivity, 65f).toInt(), 0, 0)

        val entry = form.createElement(ownerActivity)
        entry.layoutParams = labelParams

        container.addView(entry)

        val saveButton = findViewById<TextViewCustom>(R.id.complete_prompt_button)
        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The combo box is looked up at click time because addCombobox adds it only after
                // this handler is set.
                var comboBox = container.findViewById<ComboBox>(R.id.combobox_selector)
                val adapter = comboBox.adapter as ValuesAdapter

                val map = HashMap<String, String>()
                // The selected value string is sent under the "type" key.
                map["type"] = adapter.getItem(adapter.selected) as String

                // TextUtils.isEmpty is true for null or "", so an empty entry is sent as null
                // instead of an empty string.
                ServicesFactory().parkingService.updateGraceTime(virtualParkingId.toString(), if (TextUtils.isEmpty(form.value)) null else form.value, map, object: JMSCallback<Response>() {
					override fun onResponse(response: Response?) {
						// The dialog closes before the success dialog opens on the same activity.
						dismiss()
						ManageDialog.openDialog(LocalizationManager.getLocalizedValue(ownerActivity,R.string.action_grace_time), LocalizationManager.getLocalizedValue(ownerActivity,R.string.action_successfully_executed), ownerActivity)
                    }

					override fun onErrorResponse(error: ErrorDetails?) {
						ManageDialog.openGenericErrorDialog(ownerActivity)
                    }
                })
            }
        })
    }
}
