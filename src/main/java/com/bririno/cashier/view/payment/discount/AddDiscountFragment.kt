/*
 * A child of the payment screen that shows either an apply-discount button or the name of the
 * discount already applied. Its button pushes an ApplyDiscountsFragment that is wired to the
 * parent PaymentInfoFragment's presenter. setDiscountInfo swaps which of the two views is visible.
 */
package com.bririno.cashier.view.payment.discount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bririno.cashier.presenter.payment.discount.ApplyDiscountsPresenter
import com.bririno.cashier.presenter.payment.paymentroutine.PaymentInfoPresenter
import com.bririno.cashier.services.payment.response.DiscountDTO
import com.bririno.cashier.view.BaseFragment
import com.bririno.cashier.view.payment.paymentroutine.PaymentInfoFragment
import com.bririno.janus.TextViewCustom
import com.faac.jms.R

class AddDiscountFragment : BaseFragment(), View.OnClickListener {

    /**
     * Resolved on first use and cast without a check, so this fragment must be hosted as a child
     * of PaymentInfoFragment or the cast throws.
     */
    private val paymentInfoFragment: PaymentInfoFragment by lazy {
        parentFragment as PaymentInfoFragment
    }

    private val paymentPresenter: PaymentInfoPresenter by lazy {
        paymentInfoFragment.paymentInfoPresenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.payment_discount, container, false)
        rootView.findViewById<TextViewCustom>(R.id.apply_discount_button).setOnClickListener(this)

        return rootView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.apply_discount_button -> {
                val applyDiscountsFragment = ApplyDiscountsFragment()
                // The new fragment and its presenter are linked both ways, and the presenter also
                // receives the payment presenter taken from the parent fragment.
                applyDiscountsFragment.setPresenter(
                    ApplyDiscountsPresenter(
                        applyDiscountsFragment,
                        paymentPresenter
                    ))
                cashierActivity.pushFragment(applyDiscountsFragment)
            }
        }
    }

    /**
     * Call this only after the view exists, since view!! throws otherwise; a null discount hides
     * the label and shows the button again.
     */
    fun setDiscountInfo(appliedDiscount: DiscountDTO?) {
        if (appliedDiscount != null) {
            view!!.findViewById<TextViewCustom>(R.id.discount)?.apply {
                text = String.format(
                    getLocalizedString(R.string.payment_appliedDiscount),
                    appliedDiscount.discountName
                )
            }
            view!!.findViewById<TextViewCustom>(R.id.discount)?.visibility = View.VISIBLE
            view!!.findViewById<TextViewCustom>(R.id.apply_discount_button)?.visibility =
                View.GONE
        } else {
            view!!.findViewById<TextViewCustom>(R.id.discount)?.visibility = View.GONE
            view!!.findViewById<TextViewCustom>(R.id.apply_discount_button)?.visibility =
                View.VISIBLE
        }
    }
}
