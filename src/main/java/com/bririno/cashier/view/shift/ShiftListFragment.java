/*
 * Lists shifts in two pull-to-refresh lists: the user's own shifts and, for supercashiers only,
 * supercashier shifts, switched by a radio group. Every fetch from a dialog passes LoginDialog
 * credentials to a ShiftListPresenter. The presenter answers through loadShifts or
 * loadSupercashierShifts, which create each adapter on the first load and swap its items
 * afterward. The fragment is retained, so its view and adapters survive recreation and
 * resumeContent reattaches them. Tapping a row pushes a ShiftListDetailsFragment carrying that
 * row's ShiftDetailsDTO.
 */
package com.bririno.cashier.view.shift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririno.cashier.presenter.shift.ShiftListContract;
import com.bririno.cashier.presenter.shift.ShiftListPresenter;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.LoginDialog;
import com.bririno.cashier.view.adapter.ShiftsAdapter;
import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Objects;

public class ShiftListFragment extends BaseFragment implements ShiftListContract.View {

    private View view;
    private ShiftListContract.Presenter presenter;
    /**
     * Both adapters stay null until their first load. A null adapter also means the next tab
     * switch must ask for credentials.
     */
    private ShiftsAdapter shiftsAdapter;
    private ShiftsAdapter supercashierShiftsAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps the fields across activity recreation, so a non-null view
        // skips rebuilding and is returned as is.
        setRetainInstance(true);
        if (view == null) {
            view = inflater.inflate(R.layout.shift_list_fragment, container, false);

            presenter = new ShiftListPresenter(this);
            presenter.start();
            // With no own-shift data yet, the supercashier list is hidden and a login dialog asks
            // for credentials before fetching the user's shifts.
            if (shiftsAdapter == null) {
                hideInView(view, R.id.supercashier_shifts);
                final LoginDialog loginDialog = new LoginDialog(getActivity());
                loginDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoaderView();
                        presenter.setShifts(loginDialog.getAuthenticationRequest());
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();
            }

            // Reattaches adapters that already exist to the list views.
            resumeContent();
            setLabels();
            showBackBtn();
        }
        return view;
    }

    private void setLabels() {
        setFragmentLabel(R.string.shift);
        RadioButton shifts_btn = findInView(view, R.id.simple_shifts_btn);
        shifts_btn.setText(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), R.string.shift_shifts));

        RadioButton supercashierShifts_btn = findInView(view, R.id.supercashier_shifts_btn);
        supercashierShifts_btn.setText(LocalizationManager.getLocalizedValue(getActivity(),R.string.shift_supercashier_shifts));

        TextView noItems_tv = findInView(view, R.id.no_items);
        noItems_tv.setText(LocalizationManager.getLocalizedValue(getActivity(),R.string.generic_no_items));
    }

    private void resumeContent() {
        if (shiftsAdapter != null) {
            PullToRefreshListView shiftsListView = findInView(view, R.id.shifts);
            shiftsListView.setAdapter(shiftsAdapter);
        }

        if (supercashierShiftsAdapter != null) {
            PullToRefreshListView supercashierShiftsListView = findInView(view, R.id.supercashier_shifts);
            supercashierShiftsListView.setAdapter(supercashierShiftsAdapter);
        }
    }

    @Override
    public void setSuperCashier(boolean isSuperCashier) {
        // Own-list refresh and tap listeners are always installed. The tab buttons and the
        // supercashier list listeners are installed only when isSuperCashier is true.
        final PullToRefreshListView shiftsListView = findInView(view, R.id.shifts);
        final PullToRefreshListView supercashierView = findInView(view, R.id.supercashier_shifts);
        if (isSuperCashier) {
            showInView(view, R.id.shifts_radiogroup);
            findInView(view, R.id.simple_shifts_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shiftsListView.setVisibility(View.VISIBLE);
                    supercashierView.setVisibility(View.GONE);

                    // The first visit to a tab asks for credentials. Later visits call the
                    // presenter with null, so the first tap on "shifts" opens a login dialog and
                    // the second goes straight through.
                    if (shiftsAdapter == null) {
                        final LoginDialog loginDialog = new LoginDialog(getActivity());
                        loginDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showLoaderView();
                                presenter.setShifts(loginDialog.getAuthenticationRequest());
                                loginDialog.dismiss();
                            }
                        });
                        loginDialog.show();
                    } else {
                        presenter.setShifts(null);
                    }
                }
            });

            findInView(view, R.id.supercashier_shifts_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shiftsListView.setVisibility(View.GONE);
                    supercashierView.setVisibility(View.VISIBLE);

                    if (supercashierShiftsAdapter == null) {
                        final LoginDialog loginDialog = new LoginDialog(getActivity());
                        loginDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showLoaderView();
                                presenter.setSupercashierShifts(loginDialog.getAuthenticationRequest());
                                loginDialog.dismiss();
                            }
                        });
                        loginDialog.show();
                    } else {
                        presenter.setSupercashierShifts(null);
                    }
                }
            });

            supercashierView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position counts the pull-to-refresh header row, so one is
                    // subtracted to get the adapter index; tapping the first shift gives position
                    // 1 and item 0.
                    ShiftDetailsDTO shiftDetails = supercashierShiftsAdapter.getItem(position - 1);
                    ShiftListDetailsFragment shiftListDetails = new ShiftListDetailsFragment();
                    getCashierActivity().pushFragment(shiftListDetails, shiftDetails);
                }
            });

            supercashierView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    final LoginDialog loginDialog = new LoginDialog(getActivity());
                    loginDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoaderView();
                            presenter.setSupercashierShifts(loginDialog.getAuthenticationRequest());
                            loginDialog.dismiss();
                        }
                    });
                    // Cancelling the dialog produces no load callback, so the refresh indicator is
                    // ended here. Touching outside the dialog does not cancel it.
                    loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            supercashierView.onRefreshComplete();
                        }
                    });
                    loginDialog.setCanceledOnTouchOutside(false);
                    loginDialog.show();
                }
            });
        }

        shiftsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                final LoginDialog loginDialog = new LoginDialog(getActivity());
                loginDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoaderView();
                        presenter.setShifts(loginDialog.getAuthenticationRequest());
                        loginDialog.dismiss();
                    }
                });
                // Same pattern as the supercashier list: cancel ends the own list's refresh
                // indicator, and only an explicit cancel does so.
                loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        shiftsListView.onRefreshComplete();
                    }
                });
                loginDialog.setCanceledOnTouchOutside(false);
                loginDialog.show();
            }
        });

        shiftsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header row, as in the supercashier list.
                ShiftDetailsDTO shiftDetails = shiftsAdapter.getItem(position - 1);
                ShiftListDetailsFragment shiftListDetails = new ShiftListDetailsFragment();
                getCashierActivity().pushFragment(shiftListDetails, shiftDetails);
            }
        });
    }

    @Override
    public void showNoItems() {
        // Both lists are hidden and only the no-items label is shown, whichever list was loaded.
        hideInView(view, R.id.supercashier_shifts);
        hideInView(view, R.id.shifts);
        showInView(view, R.id.no_items);
    }

    @Override
    public void showErrorCode(int errorCode) {
        hideLoaderView();
        // showErrorCode does not track which list triggered the request.
        showError(errorCode);
        // Both lists have their refresh indicators ended here.
        PullToRefreshListView shiftsList = findInView(view, R.id.shifts);
        shiftsList.onRefreshComplete();
        PullToRefreshListView supercashierShiftsList = findInView(view, R.id.supercashier_shifts);
        supercashierShiftsList.onRefreshComplete();
    }

    @Override
    public void loadShifts(@NonNull List<? extends ShiftDetailsDTO> shifts) {
        hideLoaderView();
        PullToRefreshListView shiftsList = findInView(view, R.id.shifts);
        // Every load ends the pull refresh. The first load creates and attaches the adapter; later
        // loads swap the items in place.
        if (shiftsAdapter == null) {
            shiftsList.onRefreshComplete();
            shiftsAdapter = new ShiftsAdapter(shifts, getActivity());
            shiftsList.setAdapter(shiftsAdapter);
        } else {
            shiftsList.onRefreshComplete();
            shiftsAdapter.setItems(shifts);
            shiftsAdapter.notifyDataSetChanged();
        }
        // An empty result calls showNoItems, which hides both lists. A non-empty result only hides
        // the label and does not make either list visible again.
        if (shifts.isEmpty()) {
            showNoItems();
        } else {
            hideInView(view, R.id.no_items);
        }
    }

    @Override
    public void loadSupercashierShifts(@NonNull List<? extends ShiftDetailsDTO> shifts) {
        hideLoaderView();
        PullToRefreshListView supercashierShifts = findInView(view, R.id.supercashier_shifts);
        // Mirrors loadShifts for the supercashier adapter: created and attached on the first load,
        // refilled in place afterward.
        if (supercashierShiftsAdapter == null) {
            supercashierShifts.onRefreshComplete();
            supercashierShiftsAdapter = new ShiftsAdapter(shifts, getActivity());
            supercashierShifts.setAdapter(supercashierShiftsAdapter);
        } else {
            supercashierShifts.onRefreshComplete();
            supercashierShiftsAdapter.setItems(shifts);
            supercashierShiftsAdapter.notifyDataSetChanged();
        }
        // Empty supercashier results also hide both lists through showNoItems.
        if (shifts.isEmpty()) {
            showNoItems();
        } else {
            hideInView(view, R.id.no_items);
        }
    }

    @Override
    public void disableRefresh(boolean isSupercashier) {
        // Turns off the pull gesture for only the list selected by the flag. The other list keeps
        // its mode.
        if (isSupercashier) {
            PullToRefreshListView supercashierShiftsListView = findInView(view, R.id.supercashier_shifts);
            supercashierShiftsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            PullToRefreshListView shiftsListView = findInView(view, R.id.shifts);
            shiftsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
}
