/*
 * Lists the available cultures as language rows and marks one as selected. The constructor takes
 * the initial selection from the saved login language, and setPositionSelected moves it. getView
 * shows the marker only on the selected row. getSelectedLanguage returns the culture at that
 * position.
 */
package com.bririno.janus.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririno.janus.model.Culture;
import com.faac.jms.R;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
    private final Context context;
    private List<Culture> languageList;
    /**
     * Index into languageList. It must lie within the list, so getSelectedLanguage throws on an
     * empty list.
     */
    private int positionSelected = 0;

    public LanguageListAdapter(Context context, List<Culture> languageList) {
        this.context = context;
        this.languageList = languageList;

        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Culture culture;
        boolean selected = false;
        int position = 0;
        int enPosition = 0;

        // Stops at the first culture whose id matches the saved "janus_login_language" value. The
        // English position records the last "en" culture seen up to that point.
        for (int i = 0 ; i < this.languageList.size() && !selected ; i++) {
            culture = this.languageList.get(i);
            if (culture.id != null && preferences.contains("janus_login_language")
                    && culture.id.equals(preferences.getLong("janus_login_language", -1L))) {
                position = i;
                selected = true;
            }
            // language must be non-null for every culture scanned, since equals is called on it.
            if (culture.language.equals("en")){
                enPosition = i;
            }
        }

        // When no saved id matched, the selection falls back to English, or to index 0 if no
        // culture has language "en".
        if(!selected) {
            position = enPosition;
        }

        this.positionSelected = position;
    }

    @Override
    public int getCount() {
        return languageList.size();
    }

    @Override
    public Object getItem(int position) {
        return languageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);

        TextView languageName = (TextView) view.findViewById(R.id.language_name);
        languageName.setText(languageList.get(position).description);
        View selected = view.findViewById(R.id.selected);

        if (position == positionSelected){
            selected.setVisibility(View.VISIBLE);
        } else {
            selected.setVisibility(View.GONE);
        }

        return view;
    }

    public List<Culture> getLanguageList() {
        return languageList;
    }

    /**
     * Does not redraw; call notifyDataSetChanged so the marker moves.
     */
    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
    }

    public Culture getSelectedLanguage() {
        return this.languageList.get(positionSelected);
    }
}
