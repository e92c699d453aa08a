package com.bririno.janus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bririno.janus.model.Message;

import java.util.Collections;
import java.util.List;

/**
 * The alarm and message list of the monitoring screens. Rows look like those of MessagesAdapter;
 * whether the priority icon is shown is one setting for every list (setShowIcons).
 */
public class MessagesListAdapter extends BaseAdapter {

    private static boolean showIcons = true;

    private final Context context;
    private List<Message> messages;

    /**
     * header is the column header laid out above the list; the rows need nothing from it.
     */
    public MessagesListAdapter(List<Message> messages, Context context, RelativeLayout header) {
        this.messages = messages;
        this.context = context;
    }

    public MessagesListAdapter(List<Message> messages, Context context, RelativeLayout header, boolean showIcons) {
        this(messages, context, header);
        MessagesListAdapter.showIcons = showIcons;
    }

    public static void setShowIcons(boolean showIcons) {
        MessagesListAdapter.showIcons = showIcons;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<Message> row = Collections.singletonList(messages.get(position));
        return new MessagesAdapter(context, row, MessagesAdapter.MessagesType.ALARM, showIcons).getView(0, convertView, parent);
    }

    /**
     * The list itself, not a copy: callers may clear or read it.
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Keeps the given list. Callers must call notifyDataSetChanged afterwards.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
