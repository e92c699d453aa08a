/*
 * Lets the cashier pay an outstanding ticket, add scanned vouchers to it, or cancel the payment.
 * Paying takes two taps on OK: the first shows a warning with a payment-method radio group, and
 * the second calls presenter.pay. Back and cancel first leave the warning, and only outside it do
 * they ask to cancel the payment. On ordinary devices vouchers are read by an embedded ZXing
 * camera view, while rugged devices use the hardware trigger and deliver raw bytes to manageScan;
 * both routes end in openAddVoucherDialog and presenter.addVoucher. The presenter is set through
 * setPresenter before onCreateView, and the contract callbacks setTicketInfo, onSuccess,
 * paymentCanceled and the onError overloads update the screen.
 */
package com.bririno.cashier.view.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalleria.TrigerKey;

import com.bririno.cashier.presenter.payment.PaymentToPayContract;
import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.view.BaseFragment;
import com.bririno.cashier.view.CashierDashboardActivity;
import com.bririno.cashier.view.shift.service.BCScannerClientService;
import com.bririno.cashier.view.shift.utils.TriggerUtil;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.dialog.DialogConfirmation;
import com.bririno.janus.dialog.GenericDialogOkCancel;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ParkingTreeNode;
import com.faac.jms.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.talvolia.scanner.led.LEDControl;
import com.talvolia.scanner.util.BCDataFormat;
import com.talvolia.scanner.util.BeepUtil;

import java.util.Currency;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PaymentToPayFragment extends BaseFragment implements PaymentToPayContract.View {

	private DecoratedBarcodeView barcodeScannerView;
	/**
	 * Last barcode accepted from the camera; a decode with the same text is ignored until this is
	 * cleared in onResume, in setTicketInfo or when the add dialog is closed.
	 */
	private BarcodeResult lastResult;
	private BeepManager beepManager;

	private PaymentToPayContract.Presenter presenter;
	private View view;
	/**
	 * True while the payment warning is shown; it decides whether OK pays and whether back or
	 * cancel only leaves the warning.
	 */
	private boolean paymentWarningVisible = false;
	/**
	 * Format names handed to the scan intent so that the camera view decodes only these four
	 * symbologies; the list is filled once when the class loads.
	 */
	private static final List<String> ALLOWED_BARCODE_FORMATS = new LinkedList<>();
	static {
		ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.QR_CODE.name());
		ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.DATA_MATRIX.name());
		ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.CODE_128.name());
		ALLOWED_BARCODE_FORMATS.add(BarcodeFormat.ITF.name());
	}
	/**
	 * Scan overlay laid over the payment screen. On ordinary devices it is inflated in
	 * onCreateView and hidden when closed; on rugged devices it is inflated on first open, removed
	 * from the root when closed and re-added on the next open.
	 */
	private View scanVouchersLayout;
	/**
	 * Used only on rugged devices; it is dropped in onPause and rebuilt in onResume once the
	 * rugged overlay exists.
	 */
	private TriggerUtil triggerUtil;
	/**
	 * Tracks whether the add button last started the hardware trigger, so that the next tap stops
	 * it; it is cleared on pause and after each hardware scan.
	 */
	private boolean startScanRugged = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_to_pay_fragment, container, false);
        // Started before setLabels because the labels read the ticket id, the ticket info and the
        // voucher count from the presenter.
        presenter.start();

        setLabels();

        showBackBtn();
        View infoBtn = findActivityView(R.id.info_payment_btn);
        infoBtn.setVisibility(View.VISIBLE);
        hideActivityView(R.id.info_btn);
        infoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openTicketInfo();
            }
        });

        view.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPayment();
            }
        });

        // The first tap only reveals the warning and the payment choice; the loader and the pay
        // call happen on the second tap.
        view.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paymentWarningVisible) {
					showLoaderView();
                    payTicket();
                }
                else {
                    showPaymentWarning();
                }
            }
        });

		// Voucher controls are hidden for lost tickets, so no scan path can be opened for them.
		if(presenter.isLostTicket()) {
			hideInView(view, R.id.add_voucher_button);
			hideInView(view, R.id.vouchers);
		}
		else {
			showInView(view, R.id.add_voucher_button);
			showInView(view, R.id.vouchers);
			view.findViewById(R.id.add_voucher_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openScanVouchers();
				}
			});
		}

		// The activity's back action also goes through cancelPayment, so it first leaves the
		// warning and otherwise asks for confirmation.
		setGoBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPayment();
			}
		});
		setCanGoBack(false);

		// The camera overlay is built up front on non-rugged devices; openScanVouchers builds only
		// the rugged overlay itself.
		if(!Utils.isRuggedDevice()) {
			setVoucherScanner();
		}

        return view;
    }

    private void setLabels() {
        setFragmentLabel(R.string.payment_title);
        setTextLabel(view, R.id.ok_button, R.string.payment_pay);
        setTextLabel(view, R.id.cancel_button, R.string.generic_back);
		setTextLabel(view, R.id.info_title, presenter.getStringId());
        setTextLabel(view, R.id.title_details, LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_id).toUpperCase());
        setTextLabel(view, R.id.title_details_id, presenter.getTicketId());
        setTextLabel(view, R.id.payment_pay, R.string.payment_pay_warning);
        setTicketInfo();
    }

    @Override
    public void setTicketInfo() {
		// Also reachable through the view contract, so it first closes any open scan overlay and
		// the loader before refreshing the amount and the voucher summary.
		if(scanVouchersLayout != null) {
			// The rugged overlay is detached so that openScanVouchers re-adds it; the camera
			// overlay is only hidden, and lastResult is cleared so the same barcode can be read
			// again.
			if(Utils.isRuggedDevice()) {
				((ViewGroup) view).removeView(scanVouchersLayout);
			}
			else {
				scanVouchersLayout.setVisibility(View.GONE);
				lastResult = null;
			}
		}
		hideLoaderView();
        Currency currency = ParkingTreeNode.getCurrency(getActivity());
        String currencyString;
        // A missing currency gives an empty code, e.g. ticket info 4.50 becomes "4.50 " rather
        // than "4.50 EUR".
        if (currency != null) {
            currencyString = currency.getCurrencyCode();
        }
        else {
            currencyString = "";
        }
        ((TextView)view.findViewById(R.id.info)).setText(presenter.getTicketInfo() + " " + currencyString);
        int vouchersCount = presenter.getVouchersCount();
        if(vouchersCount > 0) {
            TextView textView = (TextView) view.findViewById(R.id.vouchers);
            String textShow = LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_show);
            String text = String.format(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_voucher_applied), vouchersCount) + " " + textShow;
            Spannable spannable = new SpannableString(text);
            // Only the trailing show label is coloured, because the span starts textShow.length()
            // characters before the end; e.g. a 4-character label in a 20-character text covers
            // indexes 16 to 20.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_background)), text.length() - textShow.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
            // Tapping the summary opens the presenter's voucher list fragment.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CashierDashboardActivity)getActivity()).pushFragment(presenter.getVouchersFragment());
                }
            });
        }
        else {
			((TextView) view.findViewById(R.id.vouchers)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_no_vouchers_added));
        }
		((TextView) view.findViewById(R.id.add_voucher_button)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_add_voucher));
    }

	/**
	 * Opens the voucher scan overlay and puts the add-voucher title in the status bar; the
	 * overlay's back button restores the payment title.
	 */
	private void openScanVouchers() {
		((CashierDashboardActivity)getActivity()).setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_add_voucher));
		// Only the rugged path reaches here without an overlay, since the camera overlay is
		// inflated in onCreateView; the fill-parent params below title_details are set just on
		// this first build.
		if(scanVouchersLayout == null) {
			if(Utils.isRuggedDevice()) {
				setRuggedScan();
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_details);
			scanVouchersLayout.setLayoutParams(params);
		}

		scanVouchersLayout.findViewById(R.id.vouchers_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera overlay is hidden so its scanner view is kept; otherwise the overlay
				// is detached from the root.
				if(!Utils.isRuggedDevice() && barcodeScannerView != null) {
					scanVouchersLayout.setVisibility(View.GONE);
				}
				else {
					((ViewGroup) view).removeView(scanVouchersLayout);
				}
				((CashierDashboardActivity)getActivity()).setStatusBar(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_title));
			}
		});
		// The overlay is attached on first open or after being removed; otherwise it is still in
		// the root and only needs to be shown.
		if(scanVouchersLayout.getParent() == null ) {
            ((RelativeLayout)view).addView(scanVouchersLayout);
        }
        else {
			scanVouchersLayout.setVisibility(View.VISIBLE);
        }

	}

	/**
	 * Builds the rugged overlay, whose add button toggles the hardware trigger through
	 * TriggerUtil.
	 */
	private void setRuggedScan() {
		triggerUtil = new TriggerUtil(getActivity());
		scanVouchersLayout = LayoutInflater.from(getActivity()).inflate(R.layout.scan_voucher_rugged, (RelativeLayout)view, false);
		((TextView)scanVouchersLayout.findViewById(R.id.suggestions)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_suggestions));
		scanVouchersLayout.findViewById(R.id.add_voucher_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trigger is started or stopped only when the scanner service is open, but
				// startScanRugged flips on every tap either way.
				if(BCScannerClientService.isOpenService()) {
					if (startScanRugged && triggerUtil != null) {
						triggerUtil.stopTrigger();
					}
					else if (triggerUtil != null) {
						triggerUtil.startTrigger();
					}
				}
				startScanRugged = !startScanRugged;
			}
		});
	}

	private void setVoucherScanner() {
		scanVouchersLayout = LayoutInflater.from(getActivity()).inflate(R.layout.scan_voucher, (RelativeLayout)view, false);
		((TextView)scanVouchersLayout.findViewById(R.id.vouchers_back_btn)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_back));
		barcodeScannerView = (DecoratedBarcodeView) scanVouchersLayout.findViewById(R.id.zxing_voucher_scanner);
		((TextView)scanVouchersLayout.findViewById(R.id.voucher_info)).setText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_id) + ": " + presenter.getStringId());
		// IntentIntegrator only builds an intent whose extras configure the embedded
		// DecoratedBarcodeView: locked orientation, no built-in beep, an empty prompt and the
		// allowed formats.
		IntentIntegrator integrator = new IntentIntegrator(getActivity());
		integrator.setOrientationLocked(true);
		integrator.setBeepEnabled(false);
		integrator.setPrompt("");
		integrator.setBarcodeImageEnabled(true);
		integrator.setDesiredBarcodeFormats(ALLOWED_BARCODE_FORMATS);
		Intent intent = integrator.createScanIntent();
		barcodeScannerView.initializeFromIntent(intent);

		// Continuous decoding reports the same code again and again while it is in view; the
		// lastResult check turns this into one dialog per distinct barcode.
		barcodeScannerView.decodeContinuous(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {
				if(result == null || result.getText() == null || (lastResult != null && result.getText().equals(lastResult.getText()))) {
					return;
				}

				lastResult = result;
				beepManager.playBeepSoundAndVibrate();

				openAddVoucherDialog(result.getText());
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {
			}
		});
		beepManager = new BeepManager(getActivity());
	}

	@Override
	protected void goBack() {
		cancelPayment();
	}

	private void cancelPayment() {
        // The request is built before the dialog, so the OK handler sends the device and shift ids
        // read now; confirming shows the loader, which paymentCanceled hides again.
        if(!paymentWarningVisible) {
            final AuthenticationShiftRequest request = new AuthenticationShiftRequest();
            request.deviceId = Utils.getDeviceId(getActivity());
            request.shiftId = Utils.getDeviceShiftId(getActivity());
            final DialogConfirmation dialog = new DialogConfirmation(getActivity(),
                    LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_back_confirmation), null,
					LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_info));
            dialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
					showLoaderView();
                    presenter.cancelPayment(request, presenter.getTransactionId());
                }
            });
            dialog.show();
        }
        else {
            // Leaving the warning returns to the amount view without contacting the presenter.
            paymentWarningVisible = false;
            showInView(view, R.id.payment_container);
            hideInView(view, R.id.payment_pay);
            hideInView(view, R.id.radio_group_layout);
        }
    }

    private void showPaymentWarning() {
        paymentWarningVisible = true;
        hideInView(view, R.id.payment_container);
        showInView(view, R.id.payment_pay);
        showInView(view, R.id.radio_group_layout);
    }

    private void payTicket() {
        final AuthenticationShiftRequest request = new AuthenticationShiftRequest();
        request.deviceId = Utils.getDeviceId(getActivity());
        request.shiftId = Utils.getDeviceShiftId(getActivity());
        // Credit card is chosen only when credit_card_button is checked; any other button, or no
        // selection (-1), passes false.
        presenter.pay(((RadioGroup) view.findViewById(R.id.radio_group_layout)).getCheckedRadioButtonId() == R.id.credit_card_button, request);
    }

    @Override
    public void onPause() {
        // Stops camera and hardware scanning while paused; triggerUtil is dropped and the toggle
        // reset, so the first tap after resume starts a fresh scan.
        super.onPause();
		this.startScanRugged = false;
		if(!Utils.isRuggedDevice() && barcodeScannerView != null) {
			barcodeScannerView.pause();
		}
		if(triggerUtil != null) {
			triggerUtil.stopTrigger();
		}
		triggerUtil = null;
    }

    @Override
    public void onResume() {
        super.onResume();
		// Cleared so that a barcode read before the pause can be accepted again.
		lastResult = null;
		if(!Utils.isRuggedDevice() && barcodeScannerView != null) {
			barcodeScannerView.resume();
		}
		// The trigger is rebuilt only if the rugged overlay was opened before; otherwise
		// setRuggedScan creates it on first open.
		if(Utils.isRuggedDevice() && scanVouchersLayout != null && triggerUtil == null) {
			triggerUtil = new TriggerUtil(getActivity());
		}
	}

    @Override
    public void onSuccess(@NonNull Fragment fragment) {
        hideLoaderView();
        // getActivity() is null once the fragment is detached, and the fragment swap is skipped
        // then.
        if(getActivity() != null) {
            ((CashierDashboardActivity)getActivity()).addFragmentAndRemove(fragment);
        }
    }

    @Override
    public void onError() {
        showGenericError();
    }

    @Override
    public void onError(@NonNull String message) {
        showError(message);
    }

    @Override
    public void onError(int message) {
        showError(message);
    }

    @Override
    public void setPresenter(PaymentToPayContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void paymentCanceled() {
        hideLoaderView();
		// Restores the activity's normal info button; camera devices replace this fragment with
		// the shift screen, while rugged devices pop the back stack.
		hideActivityView(R.id.info_payment_btn);
		showActivityView(R.id.info_btn);
		if(!Utils.isRuggedDevice() && barcodeScannerView != null) {
			CashierDashboardActivity activity = (CashierDashboardActivity)getActivity();
			activity.addFragmentAndRemove(activity.getShiftFragment());
		}
		else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
    }

    @Override
    public void openTicketInfo(@NonNull Fragment fragment) {
        ((CashierDashboardActivity) getActivity()).pushFragment(fragment);
    }

	/**
	 * Entry for raw hardware scanner data: object must be a byte array and is decoded as UTF-8.
	 * The completion LED, beep and vibration come first, then the trigger key and TriggerUtil are
	 * stopped and the toggle is reset before the add dialog opens.
	 */
	public void manageScan(Object object){
		LEDControl.getInstance(getActivity()).scanCompleteLedOn();
		BeepUtil.getInstance(getActivity()).beep(86);
		BeepUtil.getInstance(getActivity()).vibrator(100, 100);
		final String data = BCDataFormat.bytesToString((byte[])object, "UTF-8");
		startScanRugged = false;
		TrigerKey.getInstance().stopTrigerKey();
		if(triggerUtil != null) {
			triggerUtil.stopTrigger();
		}

		openAddVoucherDialog(data);
	}

	private void openAddVoucherDialog(final String barcodeResult) {
		// Asks the cashier to confirm the scanned text; OK sends it, with the device and shift
		// ids, to presenter.addVoucher.
		final GenericDialogOkCancel dialog = new GenericDialogOkCancel(getActivity(), String.format(LocalizationManager.getLocalizedValue(getActivity(), R.string.payment_voucher_successfully_scanned), barcodeResult));

		dialog.setOkButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthenticationShiftRequest request = new AuthenticationShiftRequest();
				request.shiftId = Utils.getDeviceShiftId(getActivity());
				request.deviceId = Utils.getDeviceId(getActivity());
				presenter.addVoucher(barcodeResult, request);
				dialog.dismiss();
			}
		});

		// The close button is wired only for camera scans, where it clears lastResult so that a
		// declined voucher can be scanned again.
		if(!Utils.isRuggedDevice()) {
			dialog.setCloseButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					lastResult = null;
					dialog.dismiss();
				}
			});

		}
		dialog.setOkBtnText(LocalizationManager.getLocalizedValue(getActivity(), R.string.generic_add));
		dialog.show();
	}

	@Override
	public void onError(@NotNull ErrorDetails message) {
		// Turns the error code into a localized message and hands it to the String overload.
		onError(message.getMessageFromCode(getActivity()));
	}
}
