/*
 * Shows license-plate journal operations as rows in the shared alarm list layout. setCards copies
 * operations into the adapter's list, and getView builds a fresh row for each position. Each row
 * gets text sizes and a height set by device type, and a status bar coloured from the validation
 * result. It also gets an entry or exit icon and the area, date and plate. The context must be a
 * MenuActivity, because the area name is resolved from that activity's node list.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.model.JournalEventType;
import com.bririno.janus.model.JournalOperation;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.ValidationResult;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class LPRListAdapter  extends BaseAdapter {

    /**
     * Owned by the adapter and changed only through setCards.
     */
    private List<JournalOperation> cards = new LinkedList<JournalOperation>();
    private Context context;


    public LPRListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A new row is inflated on every call; convertView is not reused.
        View view = Objects.requireNonNull(inflater).inflate(R.layout.alarms_list_item, parent, false);
        TextView alarmArea = (TextView) view.findViewById(R.id.alarm_area);
        TextView alarmDate = (TextView) view.findViewById(R.id.alarm_date);
        TextView alarmDetails = (TextView) view.findViewById(R.id.alarm_details);
        TextView event = (TextView) view.findViewById(R.id.alarm_event);
        // Tablets get larger text. The event text is sized, and later shown, only on tablets.
        if(Utils.isTablet()) {
            alarmArea.setTextSize(20);
            alarmDate.setTextSize(20);
            alarmDetails.setTextSize(18);
            event.setTextSize(18);
        } else {
            alarmArea.setTextSize(16);
            alarmDate.setTextSize(13);
            alarmDetails.setTextSize(13);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(Utils.isTablet()) {
            // applyDimension converts dp to pixels using the screen density, so 70 dp at a density
            // of 2.0 gives 140 px. Phones get 65 dp instead.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
        } else {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics());
        }

        JournalOperation lprItem = (JournalOperation) getItem(position);

        View view_status = view.findViewById(R.id.status);
        int densityDpi = context.getResources()
                .getDisplayMetrics().densityDpi;

        Utils.setWidthAccordingResolutionAndDevice(view_status, context);

        // Shown only on tablets and only when a join type is present, as the localized value of
        // "join." followed by the lowercased type.
        if (lprItem.getJoinType() != null && Utils.isTablet()) {
            event.setVisibility(View.VISIBLE);
            event.setText(LocalizationManager.getLocalizedValue(
                    context, "join." +  lprItem.getJoinType().toString().toLowerCase()));
        }

        // The high colour is the default, and any result not listed below keeps it.
        view_status.setBackgroundColor(context.getResources().getColor(R.color.lpr_high));

        // Results that count as a successful pass get the low colour.
        if (lprItem.getValidationResult() == ValidationResult.VALID ||
                lprItem.getValidationResult() == ValidationResult.TICKET_ISSUED ||
                lprItem.getValidationResult() == ValidationResult.TICKET_EXITED_IN_FREE_TIME ||
                lprItem.getValidationResult() == ValidationResult.EXTERNAL_TICKET_VALID ||
                lprItem.getValidationResult() == ValidationResult.TICKET_EXITED_IN_FREE_TIME) {
            view_status.setBackgroundColor(context.getResources().getColor(R.color.lpr_low));
        } else if (lprItem.getValidationResult() == ValidationResult.PAYMENT_CANCELLED ||
                lprItem.getValidationResult() == ValidationResult.NULL) {
            // A cancelled payment or a NULL result gets the normal colour.
            view_status.setBackgroundColor(context.getResources().getColor(R.color.lpr_normal));
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setPadding(10, 10, 10, 10);

        // A null type, or a type other than entrance or exit, leaves the icon as the layout
        // defines it.
        if (lprItem.type != null) {
            if (lprItem.type.equals(JournalEventType.entrance)) {
                icon.setImageResource(R.drawable.icon_card_entry);
            } else if(lprItem.type.equals(JournalEventType.exit)) {
                icon.setImageResource(R.drawable.icon_card_exit);
            }
        }

        // The cast throws ClassCastException if the adapter was built with a context that is not a
        // MenuActivity.
        alarmArea.setText(ParkingTreeNode.getNodeName(((MenuActivity)context).getAllNodes(),
                lprItem.virtualParkingId, lprItem.deviceId, null));
        // The pattern comes from the localized "date.format" key, with a two-line date-then-time
        // pattern passed as the second value.
        alarmDate.setText(Utils.getDateFormatted(LocalizationManager.getLocalizedValue(context, "date.format"
                , "dd.MM.yyyy\n hh:mm a"), lprItem.timestamp, lprItem.getGmt(context), context));
        alarmDetails.setText(lprItem.plate);

        return view;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<JournalOperation> getJournalOperations() {
        return cards;
    }

    /**
     * Copies the given operations but does not redraw, so the caller must call
     * notifyDataSetChanged.
     */
    public void setCards(List<JournalOperation> cards) {
        this.cards.clear();
        this.cards.addAll(cards);
    }
}
