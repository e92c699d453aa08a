/*
 * Displays a cashier journal as a list with one row per item. The tab given at construction
 * chooses one of four row layouts. The adapter keeps its own copy of the items, and setMessages
 * swaps that copy's contents. getView inflates a fresh row on every call and fills a left and a
 * right text from the item at that position. For amount and bill rows it uses normalizeType to
 * build the localization key.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.model.JournalCashierItem;
import com.bririno.janus.model.JournalCashierTab;
import com.bririno.janus.model.JournalCashierType;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class JournalCashierListAdapter extends BaseAdapter {
    /**
     * Private copy owned by the adapter, so later changes to the caller's list do not reach the
     * rows until setMessages is called.
     */
    private final List<JournalCashierItem> journalItems = new ArrayList<>();
    private final Context context;
    /**
     * Fixed for the adapter's lifetime; it selects the row layout in getView.
     */
    private final JournalCashierTab type;

    public JournalCashierListAdapter(List<JournalCashierItem> journal, Context context, JournalCashierTab type) {
        journalItems.clear();
        journalItems.addAll(journal);
        this.context = context;
        this.type = type;
        Timber.i("count1 %s", journalItems.size());
    }

    @Override
    public int getCount() {
        Timber.i("count %s", journalItems.size());
        return journalItems.size();
    }

    @Override
    public Object getItem(int position) {
        Timber.i("get item at position: %s", position);
        return journalItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a new row. Passing parent with false
        // gives the row layout params without attaching it.
        View journalCashierItem = Objects.requireNonNull(inflater).inflate(R.layout.journal_cashier_item, parent, false);

        TextView leftText = journalCashierItem.findViewById(R.id.journal_cashier_left_text);
        TextView rightText = journalCashierItem.findViewById(R.id.journal_cashier_right_text);

        JournalCashierItem journalCashierItemObj = journalItems.get(position);
        Timber.i("add journal cashier");
        // A tab value not matched by any case still returns the inflated row, with both texts as
        // the layout defines them.
        switch (type) {
            case AMMOUNTS: {
                String res = "journal.type." + normalizeType(journalCashierItemObj.type);
                leftText.setText(LocalizationManager.getLocalizedValue(context, res));
                // The int cast discards any fractional part, so a value of 12.75 with code EUR
                // reads "12 EUR".
                rightText.setText((int) journalCashierItemObj.value + " " + journalCashierItemObj.currencyCode);
                return journalCashierItem;
            }
            case BILLS: {
                String res = "journal.type." + normalizeType(journalCashierItemObj.type);
                Timber.i("res: %s", res);
                leftText.setText(LocalizationManager.getLocalizedValue(context, res));
                // Same as the amounts row plus the count: value 20, code EUR and quantity 3 give
                // "20 EUR x 3".
                rightText.setText((int) journalCashierItemObj.value + " " + journalCashierItemObj.currencyCode + " x " + journalCashierItemObj.quantity);
                return journalCashierItem;
            }
            case HOPPERS: {
                // The format pattern is looked up by the full resource name of
                // journal_hopper_detail rather than by its id. It is then filled with the hopper
                // number, capacity and value in that order, and the currency code is appended
                // after it.
                leftText.setText(String.format(LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.journal_hopper_detail)),
                        journalCashierItemObj.number,
                        journalCashierItemObj.capacity,
                        journalCashierItemObj.value)
                        + " " + journalCashierItemObj.currencyCode);
                rightText.setText("x" + journalCashierItemObj.quantity);
                return journalCashierItem;
            }
            case MIXED_COINS: {
                leftText.setText((int) journalCashierItemObj.value + " " + journalCashierItemObj.currencyCode);
                rightText.setText("x" + journalCashierItemObj.quantity);
                return journalCashierItem;
            }
        }
        return journalCashierItem;
    }

    /**
     * A null type gives an empty string, so the key becomes "journal.type.". Otherwise underscores
     * become spaces and letters become lowercase, so a constant A_B yields "a b".
     */
    private String normalizeType(JournalCashierType type) {
        return type != null && type.name() != null ? type.name().replaceAll("_", " ").toLowerCase() : "";
    }

    public List<JournalCashierItem> getJournals() {
        // Returns the live internal list, not a copy.
        return journalItems;
    }

    /**
     * Replaces the contents without notifying observers, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setMessages(List<JournalCashierItem> messages) {
        Timber.i("update list messages");
        journalItems.clear();
        journalItems.addAll(messages);
    }
}
