/*
 * Asks for a prepaid time in a date picker child. Once a time later than now is chosen, it opens
 * the activity's shift fragment with that time and the shift details. The details come from the
 * JSON string the activity was started with under "info". Back, cancel and the shared back control
 * all pop the activity's fragment back stack.
 */
package com.bririno.cashier.view.shift.prepaid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bririno.cashier.presenter.shift.putSerializableByClass
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.shift.common.CalendarSelectorFragment
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.faac.jms.R
import com.google.gson.Gson
import java.util.Calendar

class PrePaidTicketFragment : BaseFragment() {

    private val calendarSelectorFragment by lazy { CalendarSelectorFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.pre_paid_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pushChild(R.id.child_frame, calendarSelectorFragment)
        showBackBtn()
        hideLoaderView()
        this.view!!.findViewById<TextViewCustom>(R.id.ok_button)!!.text = getLocalizedString(R.string.generic_next)
        this.view!!.findViewById<TextViewCustom>(R.id.ok_button)!!.setOnClickListener {
            with(Calendar.getInstance()) {
                time = calendarSelectorFragment.getDate()
                when {
                    // Accepts only a time later than now. With the clock at 10:00, 10:30 opens the
                    // shift screen and 09:30 shows an error.
                    after(Calendar.getInstance()) -> {
                        val data = Bundle()
                        // The picker's long value is passed under the key prePaidTime.
                        data.putLong("prePaidTime", calendarSelectorFragment.getDateLong())
                        // Parses the activity's "info" extra with Gson into ShiftDetailsDTO and
                        // stores it keyed by its class.
                        data.putSerializableByClass(Gson().fromJson(cashierActivity.intent.getStringExtra("info"), ShiftDetailsDTO::class.java))
                        // The activity's existing shiftFragment instance is reused, and its
                        // arguments are replaced by this bundle.
                        cashierActivity.pushFragment(cashierActivity.shiftFragment.apply {
                            arguments = data
                        })
                    }
                    else -> showError(getLocalizedString(R.string.calendar_error_selectDateAfterCurrentTime))
                }
            }
        }
        this.view!!.findViewById<TextViewCustom>(R.id.cancel_button)!!.text = getLocalizedString(R.string.generic_back)
        this.view!!.findViewById<TextViewCustom>(R.id.cancel_button)!!.setOnClickListener { goBack() }
        // The shared back control and the cancel button both end in the same goBack.
        setGoBackClickListener { goBack() }
        setCanGoBack(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        cashierActivity.setStatusBar(LocalizationManager.getLocalizedValue(context, R.string.prepaid_title))
    }

    override fun onResume() {
        super.onResume()
        if (activity != null)
            showBackBtn()
    }

    override fun goBack() {
        // Pops the top of the activity's back stack to leave this screen; when the fragment has no
        // activity, nothing happens.
        activity?.supportFragmentManager?.popBackStack()
    }
}
