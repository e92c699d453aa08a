/*
 * Dashboard contract: the view accepts TilesCategory lists and exposes a Context and
 * tileWeightSum, while the presenter only has start.
 */
package com.bririno.cashier.presenter.dashboard

import android.content.Context

import com.bririno.cashier.presenter.BasePresenter
import com.bririno.janus.content.TilesCategory

interface DashboardContract {
    interface View {
        fun setTiles(tiles: List<TilesCategory>)
        fun getContext(): Context
        val tileWeightSum: Int
    }

    interface Presenter : BasePresenter
}
