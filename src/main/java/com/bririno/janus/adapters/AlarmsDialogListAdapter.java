package com.bririno.janus.adapters;

import android.app.Activity;

import com.bririno.janus.model.Action;

import java.util.List;

/**
 * The actions offered for an alarm, a node or a journal entry, shown by name.
 */
public class AlarmsDialogListAdapter extends ComboAdapter {

    private final List<Action> actions;

    public AlarmsDialogListAdapter(Activity activity, List<Action> actions) {
        this.context = activity;
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getName(int position) {
        return actions.get(position).name;
    }

    /**
     * The list itself; callers add actions to it and then call notifyDataSetChanged.
     */
    public List<Action> getActions() {
        return actions;
    }
}
