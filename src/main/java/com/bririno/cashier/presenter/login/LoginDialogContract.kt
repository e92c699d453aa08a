/*
 * Login dialog contract: doLogin takes a username and password, and the view receives either
 * success or a failure message.
 */
package com.bririno.cashier.presenter.login

import com.bririno.cashier.presenter.BasePresenter

interface LoginDialogContract {

    interface View {
        fun onLoginSuccess()
        fun onLoginFailure(message: String)
    }

    interface Presenter : BasePresenter {
        fun doLogin(username: String, password: String)
    }

}
