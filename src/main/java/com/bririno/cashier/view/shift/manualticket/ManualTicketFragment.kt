/*
 * Runs a two-step manual ticket flow inside one child frame: a date picker first, then a combo
 * box, while the presenter holds the chosen time, category and reason. The OK button acts on
 * whichever child is showing. Presenter callbacks move the flow on: onUserCategories swaps in the
 * combo box, and onTicket hands the ticket to a PaymentFragment. Back either leaves the whole
 * screen or returns from the combo box to the date picker.
 */
package com.bririno.cashier.view.shift.manualticket

import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bririno.cashier.presenter.shift.manualticket.ManualTicketListener
import com.bririno.cashier.presenter.shift.manualticket.ManualTicketPresenter
import com.bririno.cashier.presenter.shift.putSerializableByClass
import com.bririno.cashier.services.payment.response.ManualTicketDTO
import com.bririno.cashier.services.payment.response.UserCategoryDTO
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.PaymentFragment
import com.bririno.cashier.view.shift.common.CalendarSelectorFragment
import com.bririno.janus.ApplicationContext
import com.bririno.janus.LocalizationManager
import com.bririno.janus.TextViewCustom
import com.faac.jms.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ManualTicketFragment : BaseFragment(), ManualTicketListener, View.OnClickListener {

    /**
     * Built on first use from the fragment's arguments, so it reads whatever arguments are set at
     * that moment; it reports back through the listener callbacks below.
     */
    private val presenter: ManualTicketPresenter by lazy { ManualTicketPresenter(arguments, this) }
    private val calendarSelectorFragment by lazy { CalendarSelectorFragment() }
    private val comboBoxFragment by lazy { ComboBoxFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.manual_ticket_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The date picker is always the first child; the combo box is later pushed over it in the
        // same frame.
        pushChild(R.id.child_frame, calendarSelectorFragment)
        showBackBtn()
        hideLoaderView()

        this.view!!.findViewById<TextViewCustom>(R.id.cancel_button)!!.setOnClickListener(this)
        this.view!!.findViewById<TextViewCustom>(R.id.cancel_button)!!.setText(R.string.generic_back)

        this.view!!.findViewById<TextViewCustom>(R.id.ok_button)!!.setOnClickListener(this)
        this.view!!.findViewById<TextViewCustom>(R.id.ok_button)!!.text = getLocalizedString(R.string.generic_next)

        this.view!!.findViewById<TextViewCustom>(R.id.cancel_button)!!.text = getLocalizedString(R.string.generic_back)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ok_button -> {
                // Date step: the chosen time must be earlier than now. With the clock at 10:00,
                // 09:30 passes and 10:30 shows an error without calling the presenter.
                if (findChild<Any>(R.id.child_frame) is CalendarSelectorFragment) {
                    with(Calendar.getInstance()) {
                        time = calendarSelectorFragment.getDate()
                        when {
                            before(Calendar.getInstance()) -> {
                                showLoaderView()
                                presenter.run {
                                    // The time is stored before categories are requested; the
                                    // loader stays visible until onUserCategories or onError hides
                                    // it.
                                    setManualTime(calendarSelectorFragment.getDateLong())
                                    getUserCategory()
                                }
                            }
                            else -> showError(getLocalizedString(R.string.calendar_error_selectDateBeforeCurrentTime))
                        }
                    }
                }
                // Combo box step: asks the presenter for the ticket built from what it has
                // collected; onTicket or onError ends this request.
                findChild<Any>(R.id.child_frame).let {
                    if (it is ComboBoxFragment) {
                        showLoaderView()
                        presenter.getTicket()
                    }
                }
            }
            R.id.cancel_button, R.id.back -> goBack()
        }
    }

    /**
     * On the date step, back leaves the screen through the parent manager. On the combo box step
     * it pops only the child stack, which returns to the date picker, and re-enables OK.
     */
    override fun goBack() {
        if (findChild<Any>(R.id.child_frame) is CalendarSelectorFragment)
            fragmentManager?.popBackStack()
        else {
            view!!.findViewById<TextViewCustom>(R.id.ok_button)!!.isEnabled = true
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Formats the stored manual time with the app's date-time pattern and the device locale.
     */
    fun getDate(): String = with(SimpleDateFormat(ApplicationContext.getDateTimeFormat(), Locale.getDefault())) {
        format(presenter.getManualTime())
    }

    fun getUserCategories(): List<UserCategoryDTO> = presenter.getUserCategories()

    /**
     * Category and reason go straight to the presenter; this fragment keeps no copy.
     */
    fun setUserCategory(categoryId: Long) = presenter.setCategory(categoryId)

    fun setReason(reason: String) = presenter.setReason(reason)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        cashierActivity.setStatusBar(LocalizationManager.getLocalizedValue(context, R.string.manualTicket_title))
        // Routes the shared back control to this fragment's goBack.
        setGoBackClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if(activity != null)
            showBackBtn()
    }

    /**
     * A null resource id hides the loader without showing any message.
     */
    override fun onError(@StringRes error: Int?) {
        hideLoaderView()
        error?.let { showError(it) }
    }

    override fun onUserCategories() {
        hideLoaderView()
        pushChild(R.id.child_frame, comboBoxFragment)
    }

    /**
     * Takes the combo box out of the frame and re-enables OK before the payment screen opens.
     */
    override fun onTicket(ticket: ManualTicketDTO) {
        removeChild(comboBoxFragment)
        view!!.findViewById<TextViewCustom>(R.id.ok_button)!!.isEnabled = true
        val params = Bundle()
        val fragment = PaymentFragment()
        // The ticket reaches PaymentFragment as a serializable argument keyed by its class.
        params.putSerializableByClass(ticket)
        fragment.arguments = params
        cashierActivity.pushFragment(fragment)
    }
}
