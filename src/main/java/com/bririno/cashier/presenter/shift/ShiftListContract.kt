/*
 * Contract for shift lists. The presenter loads ordinary or supercashier shifts for the given
 * credentials. The View shows each kind of list separately, shows an empty state, shows an error
 * as a resource id and turns refresh on or off.
 */
package com.bririno.cashier.presenter.shift

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.cashier.services.shift.AuthenticationShiftRequest
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO

interface ShiftListContract {

    interface Presenter: BasePresenter {
        fun setShifts(credentials: AuthenticationShiftRequest)
        fun setSupercashierShifts(credentials: AuthenticationShiftRequest)
    }

    interface View {
        fun loadShifts(shifts: List<ShiftDetailsDTO>)
        fun loadSupercashierShifts(shifts: List<ShiftDetailsDTO>)
        /**
         * The flag tells which kind of list the refresh change is for.
         */
        fun disableRefresh(isSupercashier: Boolean)
        fun setSuperCashier(superCashier: Boolean)
        fun showNoItems()
        fun showErrorCode(error: Int)
    }

}
