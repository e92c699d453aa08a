/*
 * Dialog that collects a cashier's username and password and hands them to a LoginDialogContract
 * presenter. Each constructor calls setContent, which inflates the layout, sizes the window, binds
 * the views and routes all three buttons to onClick. The title and the super-cashier button depend
 * on which constructor is used. OK calls presenter.doLogin, so setPresenter must come before the
 * user can press it, while Cancel dismisses the dialog. getAuthenticationRequest builds a request
 * from the current field values plus this device's ids.
 */
package com.bririno.cashier.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririno.cashier.presenter.login.LoginDialogContract;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.TextViewCustom;
import com.bririno.janus.Utils;
import com.bririno.janus.model.User;
import com.faac.jms.R;
import com.google.gson.internal.$Gson$Preconditions;

import org.jetbrains.annotations.NotNull;

public class LoginDialog extends Dialog implements LoginDialogContract.View, View.OnClickListener {

    /**
     * setContent reads this to decide whether the super-cashier button shows, so it must be set
     * before setContent runs, as the three-argument constructor does.
     */
    private boolean supercashier = false;

    private TextViewCustom cancelButton, okButton;
    private EditText userNameView, pwdNameView;
    private ScrollView scrollView;
    private LoginDialogContract.Presenter presenter;

    private TextViewCustom supercashierBtn;

    /**
     * Runs on every layout pass of the scroll view. With SOFT_INPUT_ADJUST_RESIZE the window
     * shrinks when the keyboard opens, and scrolling to the bottom keeps the lower fields and
     * buttons in view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    public LoginDialog(Context context, int title) {
        super(context, R.style.myDialog);
        setContent();
        setTitleInt(title);
    }


    public LoginDialog(Context context) {
        super(context, R.style.myDialog);
        setContent();
    }

    public LoginDialog(Context context, int title, boolean supercashier) {
        super(context, R.style.myDialog);
        this.supercashier = supercashier;
        setContent();
        setTitleInt(title);
    }


    private void setContent() {
        setContentView(R.layout.login_dialog);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The width is four fifths of the screen, multiplied before dividing so integer division
        // loses little: a screen 1080 pixels wide gives 864 pixels.
        this.getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        userNameView = findViewById(R.id.username);
        pwdNameView = findViewById(R.id.pwd);
        cancelButton = findViewById(R.id.cancel_button);
        okButton = findViewById(R.id.ok_button);
        supercashierBtn = findViewById(R.id.supercashier_btn);
        setOkCancelRowLabels();
        setButtonsListeners();
        // The username comes prefilled from the current User, while focus is later put on the
        // password field.
        String userName = User.getInstance().username;
        userNameView.setText(userName);

        attachKeyboardListeners();

        int visibility = supercashier ? View.VISIBLE : View.GONE;
        supercashierBtn.setVisibility(visibility);

        pwdNameView.requestFocus();

    }

    /**
     * Also assigns scrollView, which the layout listener and onDetachedFromWindow both use, so
     * setContent must call this before any layout pass.
     */
    private void attachKeyboardListeners(){
        scrollView =  findViewById(R.id.scrollview);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener here stops it from being called for a dialog that is no longer on
        // screen.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);

    }

    private void setButtonsListeners(){
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        supercashierBtn.setOnClickListener(this);
    }

    /**
     * Replaces the dialog's own click handler on OK, so onClick no longer calls presenter.doLogin
     * for that button.
     */
    public void setOkClickListener(View.OnClickListener l) {
        okButton.setOnClickListener(l);
    }

    private void setTitleInt(int title) {
        ((TextView)findViewById(R.id.title)).setText(LocalizationManager.getLocalizedValue(getContext(), title));
    }

    private void setOkCancelRowLabels() {
        okButton.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.generic_ok));
        cancelButton.setText(LocalizationManager.getLocalizedValue(getContext(), R.string.cancel));
    }


    public void setPresenter(@NotNull LoginDialogContract.Presenter presenter) {
        // checkNotNull rejects a null presenter here rather than at the first OK press.
        this.presenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    /**
     * This function returns an AuthenticationShiftRequest object containing
     * credentials and device datas.
     */
    public AuthenticationShiftRequest getAuthenticationRequest() {
        // Reads the fields at call time, so the request holds whatever is typed now; the device
        // and shift ids come from Utils for this device.
        AuthenticationShiftRequest authenticationShiftRequest = new AuthenticationShiftRequest();
        authenticationShiftRequest.username = userNameView.getText().toString();
        authenticationShiftRequest.password = pwdNameView.getText().toString();
        authenticationShiftRequest.deviceId = Utils.getDeviceId(getContext());
        authenticationShiftRequest.shiftId = Utils.getDeviceShiftId(getContext());

        return authenticationShiftRequest;
    }

    @Override
    public void onLoginFailure(@NotNull String error) {
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cancel_button:{
                dismiss();
                break;
            }case R.id.ok_button:{
                // Needs setPresenter to have been called first, because presenter stays null until
                // then.
                presenter.doLogin(userNameView.getText().toString(),pwdNameView.getText().toString());
                break;
            }case R.id.supercashier_btn:{
                // Makes the username field editable so a different user can be typed, and recolors
                // its text.
                userNameView.setEnabled(true);
                userNameView.setTextColor(getContext().getResources().getColor(R.color.grey_words));
            }
        }
    }
}
