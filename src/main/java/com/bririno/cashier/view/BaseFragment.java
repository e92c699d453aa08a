/*
 * Base class for screens shown inside CashierDashboardActivity, giving them shared helpers. Some
 * helpers reach into the host activity's layout for the loader, the back and logout buttons and
 * the title, and skip their work when the fragment is detached. Others look up or toggle views
 * inside a given parent, open localized error or message dialogs, read Serializable arguments
 * keyed by class name, and manage nested child fragments. The activity reads the canGoBack flag
 * and calls goBack, onKeyDown and onKeyUp on whichever subclass is in its content container, so
 * these defaults decide what happens when a screen does not override them.
 */
package com.bririno.cashier.view;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.dialog.ManageDialog;
import com.faac.jms.R;

public abstract class BaseFragment extends Fragment {

  /**
   * Read by the host activity's onBackPressed: when true, back presses go to goBack instead of the
   * default handling. It starts false, so a subclass must opt in through setCanGoBack.
   */
  private boolean canGoBack = false;

  /**
   * The loading view lives in the activity layout, not in the fragment, and the null check turns
   * this into a no-op once the fragment is detached.
   */
  public void showLoaderView() {
    if (getActivity() != null) {
      AsyncTaskUtils.showLoading(findActivityView(R.id.loading));
    }
  }

  public void hideLoaderView() {

    if (getActivity() != null) {
      AsyncTaskUtils.hideLoading(findActivityView(R.id.loading));
    }
  }

  protected void showGenericError() {
    // Hides the spinner first so it does not stay on screen behind the error dialog.
    hideLoaderView();
    ManageDialog.openGenericErrorDialog(getActivity());
  }

  /**
   * The resource is resolved through getLocalizedString, so a detached fragment gets an empty
   * message text rather than an exception.
   */
  protected void showError(int resID) {
    showMessage(R.string.generic_error, getLocalizedString(resID));
  }

  protected void showError(String message) {
    showMessage(R.string.generic_error, message);
  }

  protected void showMessage(@StringRes int titleId, String message) {
    hideLoaderView();
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    ManageDialog.openDialog(getLocalizedString(titleId), message, activity);
  }

  // Show the back button on the titlebar
  protected void showBackBtn() {
    if (getActivity() != null) {
      hideActivityView(R.id.cashier_logout_btn);
      showActivityView(R.id.back);
    }
  }

  // Hide the back and logout button on the titlebar
  protected void hideBackBtn() {
    if (getActivity() != null) {
      hideActivityView(R.id.cashier_logout_btn);
      hideActivityView(R.id.back);
    }
  }

  /**
   * Unchecked downcast: a fragment hosted by any other activity gets a ClassCastException here and
   * in setFragmentLabel.
   */
  protected CashierDashboardActivity getCashierActivity() {
    return (CashierDashboardActivity)getActivity();
  }

  // Hide one MENU activity view
  protected void hideActivityView(@IdRes int resID) {
    findActivityView(resID).setVisibility(View.GONE);
  }

  // Hide one Fragment's view
  protected void hideInView(View parent, @IdRes int resID) {
    View v = findInView(parent, resID);
    if (v != null) {
      v.setVisibility(View.GONE);
    }
  }

  // Show a MENU activity view
  protected void showActivityView(@IdRes int resID) {
    findActivityView(resID).setVisibility(View.VISIBLE);
  }

  // Show a Fragment's view
  protected void showInView(View parent, @IdRes int resID) {
    View v = findInView(parent, resID);
    if (v != null) {
      v.setVisibility(View.VISIBLE);
    }
  }

  // Setter for the menu title label
  protected void setFragmentLabel(@StringRes int resId) {
    if (getActivity() != null) {
      getCashierActivity().setStatusBar(getLocalizedString(resId));
    }
  }

  // Setter for textviews
  protected void setTextLabel(View parent, @IdRes int resID, @StringRes int textID) {
    setTextLabel(parent, resID, getLocalizedString(textID));
  }

  public String getLocalizedString(@StringRes int textID) {
    if (getContext() != null) {
      return LocalizationManager.getLocalizedValue(getContext(), textID);
    } else {
      return "";
    }
  }

  // Setter for textviews
  protected void setTextLabel(View parent, @IdRes int resID, String text) {
    // The view must exist and be a TextView, otherwise the generic cast in findInView throws a
    // ClassCastException.
    TextView v = findInView(parent, resID);
    v.setText(text);
  }

  // Finds one view in another
  protected final <T extends View> T findInView(View parent, @IdRes int resID) {
    // The result type is inferred from the assignment target, so the cast is unchecked and a wrong
    // type only surfaces where the value is stored.
    return (T)parent.findViewById(resID);
  }

  /**
   * The fragment's root view; throws IllegalStateException when there is none (before
   * onCreateView or after onDestroyView).
   */
  public final View requireView() {
    View view = super.getView();
    if (view == null) {
      throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
    }
    return view;
  }

  protected final <T extends View> T findActivityView(@IdRes int resID) {
    return (T)getActivity().findViewById(resID);
  }

  protected void setGoBackClickListener(View.OnClickListener clickListener) {
    if (getActivity() != null) {
      findActivityView(R.id.back).setOnClickListener(clickListener);
    }
  }

  /**
   * Looks the value up under the class's simple name, so ShiftDetailsDTO.class reads the key
   * "ShiftDetailsDTO". It returns null when there are no arguments or no such key.
   */
  protected final <T> T getArgumentByClass(Class<T> cls) {
    if (getArguments() != null) {
      return (T)getArguments().getSerializable(cls.getSimpleName());
    }
    return null;
  }

  void showChild(Fragment childFragment) {
    getChildFragmentManager().beginTransaction().show(childFragment).commit();
  }

  /**
   * A child that is already added is only shown again, which undoes hideChild. Otherwise it
   * replaces the container's content and gets a back-stack entry named after its class, so back
   * restores the previous child.
   */
  protected void pushChild(int resID, Fragment afragment) {
    if (afragment.isAdded()) {
      showChild(afragment);
    } else {
      getChildFragmentManager()
          .beginTransaction()
          .replace(resID, afragment)
          .addToBackStack(afragment.getClass().getSimpleName())
          .commit();
    }
  }

  /**
   * Keeps the fragment on the stack and hides it
   *
   * @param afragment
   */
  protected void hideChild(Fragment afragment) {
    if (afragment == null) {
      return;
    }
    // Skipping a child that is already hidden avoids committing a transaction that changes
    // nothing.
    if (!afragment.isHidden()) {
      getChildFragmentManager().beginTransaction().hide(afragment).commit();
    }
  }

  /**
   * Removes the fragment from the stack
   *
   * @param afragment
   */
  protected void removeChild(Fragment afragment) {
    if (afragment == null) {
      return;
    }
    getChildFragmentManager().beginTransaction().remove(afragment).commit();
  }

  // Finds a child fragment by its container id
  public <T> T findChild(@IdRes int resID) {
    return (T)getChildFragmentManager().findFragmentById(resID);
  }

  public boolean canGoBack() {
    return canGoBack;
  }

  protected void setCanGoBack(boolean canGoBack) {
    this.canGoBack = canGoBack;
  }

  protected void goBack() { /*Used in subclasses*/ }

  /**
   * These defaults return false, so CashierDashboardActivity falls through to its own key
   * handling; a subclass returns true to consume a key.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return false;
  }
}
