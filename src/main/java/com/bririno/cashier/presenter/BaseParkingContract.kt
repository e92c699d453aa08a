/*
 * Declares the view and presenter pair for parking screens. The presenter answers queries over
 * ParkingTreeNode lists, node names and two feature flags, and receives its View through setView.
 * That View can show a loader, open device creation, report an error or success, and supply a
 * Context.
 */
package com.bririno.cashier.presenter

import android.content.Context

import com.bririno.janus.model.ParkingTreeNode

interface BaseParkingContract {
    interface View {
        fun showLoader(isShowing: Boolean)
        fun openAddNewDevice()
        fun onError()
        fun onSuccess()
        fun getContext(): Context
    }

    interface Presenter : BasePresenter {
        fun getAllNodesNoDevices(): List<ParkingTreeNode>
        fun getAllNodes(): List<ParkingTreeNode>
        fun getRoots(): List<ParkingTreeNode>
        fun isVouchersEnabled(): Boolean
        fun isManualDiscountSupported(): Boolean
        fun getParkingNodeName(nodeId: Long): String
        fun getAllNodesFromMS(nodeId: Long): List<ParkingTreeNode>

        fun setView(view: BaseParkingContract.View)
    }
}
