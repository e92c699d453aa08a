/*
 * Base contract for presenters: start is their only shared entry point.
 */
package com.bririno.cashier.presenter

interface BasePresenter {
    fun start()
}
