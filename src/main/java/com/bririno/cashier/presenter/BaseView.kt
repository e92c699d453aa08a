/*
 * Empty marker interface for views; it declares no members.
 */
package com.bririno.cashier.presenter

interface BaseView {
}
