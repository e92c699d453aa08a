/*
 * Drives an expandable menu whose groups are ContextualMenuItem objects. Each group header shows
 * the group's icon and title, plus the group's message when it has no children. Each child row
 * shows the name of an Action or a GenericMenuItem. The groups list belongs to the caller and is
 * mutated in place by addAction, which either merges an action into the group with a matching
 * title or appends a new localized "actions" group. Header and child views are inflated fresh on
 * every call, and the recycled convertView is ignored.
 */
package com.bririno.janus.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.content.ContextualMenuItem;
import com.bririno.janus.model.Action;
import com.bririno.janus.model.GenericMenuItem;
import com.faac.jms.R;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * The caller's list, not a copy: groups added by addAction also appear in it.
     */
    private final List<ContextualMenuItem<?>> groups;

    public ExpandableListViewAdapter(Context context, List<ContextualMenuItem<?>> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<?> children = groups.get(groupPosition).getChildren();
        // Logs the child count on every call, and the list view asks for it often.
        Timber.i("size: %s", children.size());
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        Timber.i("size group: %s", groups.size());
        return groups.size();
    }

    /**
     * Group ids are positions, as are child ids.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ContextualMenuItem<?> group = (ContextualMenuItem<?>) getGroup(groupPosition);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.context_menu_header, null);

        ImageView v = view.findViewById(R.id.context_menu_header_icon);
        v.setBackgroundResource(group.getIcon());
        Timber.i(" text: %s", group.getTitle());
        TextView t = view.findViewById(R.id.context_menu_header_text);
        t.setText(group.getTitle());

        // Only an empty group reveals the no-actions view and its message. For other groups that
        // view keeps whatever visibility the layout gives it.
        if (group.getChildren().size() == 0) {
            View noActionsView = view.findViewById(R.id.context_menu_no_actions);
            noActionsView.setVisibility(View.VISIBLE);
            TextView noActionsText = view.findViewById(R.id.context_menu_header_no_actions);
            noActionsText.setText(group.getMessage());
        }

        return view;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // An Action shows its name field and a GenericMenuItem shows getName(). A child of any
        // other type keeps the layout's default text.
        Object child = ((ContextualMenuItem<?>) getGroup(groupPosition)).getChildren().get(childPosition);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.parking_actions_text, null);

        TextView lblListHeader = view.findViewById(R.id.action_text);

        if (child instanceof Action)
            lblListHeader.setText(((Action) child).name);

        if (child instanceof GenericMenuItem)
            lblListHeader.setText(((GenericMenuItem) child).getName());

        return view;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Searches groups for one whose title equals headerName and stops at the first match. The
     * action is stored in that group's action list unless an action of the same type is already
     * there. With no match, a new group is appended whose title comes from the localized
     * action_actions string, not from headerName. A later call finds that group only if headerName
     * equals that localized title.
     */
    public void addAction(Action action, String headerName) {
        boolean isGroupCreated = false;
        for (int i = 0; i < groups.size() && !isGroupCreated; i++) {
            ContextualMenuItem cm = groups.get(i);
            if (cm.getTitle().equals(headerName)) {
                isGroupCreated = true;
                // A null or empty action list is replaced by a fresh list. The duplicate scan over
                // that new empty list never runs, so the action is always added and the group ends
                // with exactly one action.
                if (cm.getActionList() == null || cm.getActionList().isEmpty()) {
                    boolean isActionCreated = false;
                    List<Action> actionList = new LinkedList<>();
                    for (int j = 0; j < actionList.size() && !isActionCreated; j++) {
                        if (action.type == actionList.get(j).type) {
                            isActionCreated = true;
                        }
                    }
                    if (!isActionCreated) {
                        actionList.add(action);
                    }
                    cm.setActionList(actionList);
                } else {
                    // An existing list is merged into only when its first element is an Action.
                    // For lists of other item types the action is dropped.
                    if (cm.getActionList().get(0) instanceof Action) {
                        boolean isActionCreated = false;
                        List<Action> actionList = (List<Action>) cm.getActionList();
                        for (int j = 0; j < actionList.size() && !isActionCreated; j++) {
                            // Types are compared with ==, so an action whose type matches one
                            // already listed is not added a second time.
                            if (action.type == actionList.get(j).type) {
                                isActionCreated = true;
                            }
                        }
                        if (!isActionCreated) {
                            actionList.add(action);
                        }
                    }
                }
            }
        }
        if (!isGroupCreated) {
            List<Action> actionList = new LinkedList<>();
            actionList.add(action);
            // The resource names of action_actions and action_no_actions serve as localization
            // keys for the new group's title and empty-state message.
            ContextualMenuItem<?> newGroup = new ContextualMenuItem<>(LocalizationManager.getLocalizedValue(context,
                    context.getResources().getResourceName(R.string.action_actions)), actionList, R.drawable.logo_menu_actions,
                    LocalizationManager.getLocalizedValue(context, context.getResources().getResourceName(R.string.action_no_actions)));
            groups.add(newGroup);
        }
    }
}
