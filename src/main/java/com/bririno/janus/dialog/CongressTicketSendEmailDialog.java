/*
 * A dialog that sends congress tickets by e-mail. It fixes the card ids when it is built, then
 * asks the server for regional settings to fill a language combo box. The send button stays
 * disabled until cultures have arrived and at least one card id exists. Sending passes the typed
 * address, the selected culture's id and the ids. Success closes the dialog and opens an info
 * message; an error re-enables sending. The cultures list and the combo box names share the same
 * order, so the adapter's selected index picks the culture.
 */
package com.bririno.janus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.adapters.CongressTicketListAdapter;
import com.bririno.janus.components.ComboBox;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.User;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.Response;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.congressticket.request.CongressTicketSendEmailRequest;
import com.bririno.janus.services.congressticket.response.CongressTicket;
import com.bririno.janus.services.congressticket.response.Culture;
import com.bririno.janus.services.congressticket.response.RegionalSetting;
import com.bririno.janus.services.congressticket.response.RegionalSettingsResponse;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends congress tickets by e-mail: the tickets checked in the list adapter, or the one ticket
 * shown. The user gives the address and picks the language of the mail from the server's
 * cultures (the user's own culture comes first selected).
 */
public class CongressTicketSendEmailDialog extends Dialog {

    private final Activity activity;
    /**
     * Fixed at construction. Checked ids are copied out of the list adapter, so later checks there
     * do not change what is sent. The single-ticket case is an immutable one-element list. It is
     * empty when neither source gives an id, which keeps sending disabled.
     */
    private final List<Integer> cardIds;
    /**
     * Filled only by loadCultures, in the same order as the names shown, so index i in the combo
     * box is cultures.get(i).
     */
    private final List<Culture> cultures = new ArrayList<>();
    /**
     * Null until setCultures runs. send only reads it after cultures is non-empty, which happens
     * in the same callback that calls setCultures.
     */
    private ValuesAdapter culturesAdapter;

    public CongressTicketSendEmailDialog(Activity activity, CongressTicketListAdapter adapter, CongressTicket congressTicket) {
        super(activity, R.style.myDialog);
        this.activity = activity;
        setOwnerActivity(activity);
        if (adapter != null) {
            cardIds = new ArrayList<>(adapter.getListIdChecked());
        } else if (congressTicket != null && congressTicket.getId() != null) {
            cardIds = Collections.singletonList(congressTicket.getId());
        } else {
            cardIds = new ArrayList<>();
        }
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.congress_ticket_send_email_dialog);
        // Must follow setContentView, because init looks up views in that layout.
        init();
    }

    private void init() {
        String sendLabel = LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.congress_ticket_dialog_send_email));
        ((TextView) findViewById(R.id.title)).setText(sendLabel);
        ((TextView) findViewById(R.id.email_label)).setText(LocalizationManager.getLocalizedValue(activity, "settings.account.email"));
        ((TextView) findViewById(R.id.language_label)).setText(LocalizationManager.getLocalizedValue(activity, "settings.account.language"));

        TextView closeButton = findViewById(R.id.close_btn);
        closeButton.setText(LocalizationManager.getLocalizedValue(activity, R.string.generic_close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView sendButton = findViewById(R.id.action_btn);
        sendButton.setText(sendLabel);
        // Stays off until setCultures checks both cultures and card ids.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        loadCultures();
    }

    private void loadCultures() {
        showLoader(true);
        new ServicesFactory().getCongressTicketService().getRegionalSettings(new JMSCallback<RegionalSettingsResponse>() {
            @Override
            protected void onResponse(RegionalSettingsResponse response) {
                showLoader(false);
                // Clears first so a reply replaces the list instead of appending to it.
                cultures.clear();
                if (response.items != null) {
                    for (RegionalSetting setting : response.items) {
                        // Entries without a culture or a culture id are dropped. The id is
                        // compared for preselection and sent with the request.
                        if (setting.getCulture() != null && setting.getCulture().getId() != null) {
                            cultures.add(setting.getCulture());
                        }
                    }
                }
                setCultures();
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {
                showLoader(false);
                // The send button stays disabled after this error, so the dialog can only be
                // closed.
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, "generic.error"), error.message, activity);
            }
        });
    }

    private void setCultures() {
        final List<String> names = new ArrayList<>();
        int selected = 0;
        User user = MenuActivity.getUser_2();
        for (int i = 0; i < cultures.size(); i++) {
            Culture culture = cultures.get(i);
            names.add(culture.getDescription() != null ? culture.getDescription() : culture.getCode());
            // The user's culture id is matched against each culture. The last match wins, and no
            // match leaves index 0. For example, with ids 3, 7 and 9 and a user culture of 7,
            // selected becomes 1.
            if (user != null && user.cultureId != null && user.cultureId.longValue() == culture.getId()) {
                selected = i;
            }
        }
        final ComboBox comboBox = findViewById(R.id.language_combobox);
        culturesAdapter = new ValuesAdapter(names, activity);
        culturesAdapter.setSelected(selected);
        comboBox.setAdapter(culturesAdapter);
        // Guarded because names.get(0) would throw on an empty list; the label then stays as the
        // layout left it.
        if (!names.isEmpty()) {
            comboBox.setLabel(names.get(selected));
        }
        comboBox.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the adapter's selection, which is the index send uses to pick the
                // culture id.
                culturesAdapter.setSelected(position);
                comboBox.switchToState(ComboBox.ComboBoxState.STATE_HIDDEN);
                comboBox.setLabel(names.get(position));
            }
        });
        // Both a culture to choose and at least one card to send are needed.
        findViewById(R.id.action_btn).setEnabled(!cultures.isEmpty() && !cardIds.isEmpty());
    }

    private void send() {
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        // An empty address returns silently, without any message to the user.
        if (email.isEmpty() || cultures.isEmpty()) {
            return;
        }
        int cultureId = cultures.get(culturesAdapter.getSelected()).getId();
        CongressTicketSendEmailRequest request = new CongressTicketSendEmailRequest();
        request.setCardIds(cardIds);
        showLoader(true);
        // Disabled while the request runs to prevent a second send. Only the error path turns it
        // back on.
        findViewById(R.id.action_btn).setEnabled(false);
        new ServicesFactory().getCongressTicketService().sendEmail(email, cultureId, request, new JMSCallback<Response>() {
            @Override
            protected void onResponse(Response response) {
                showLoader(false);
                // The dialog closes before the info message opens, so the message is not left
                // behind it.
                dismiss();
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, "generic.info"),
                        LocalizationManager.getLocalizedValue(activity, activity.getResources().getResourceName(R.string.action_successfully_executed)), activity);
            }

            @Override
            protected void onErrorResponse(ErrorDetails error) {
                showLoader(false);
                findViewById(R.id.action_btn).setEnabled(true);
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(activity, "generic.error"), error.message, activity);
            }
        });
    }

    private void showLoader(boolean show) {
        // Every call assumes the layout holds R.id.loading.
        findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
