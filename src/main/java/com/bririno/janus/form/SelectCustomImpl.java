/*
 * Provides a SelectCustom whose getOnClickListener returns the listener passed to its constructor.
 */
package com.bririno.janus.form;

import android.content.Context;
import android.view.View;

@SuppressWarnings("unused")
public class SelectCustomImpl extends SelectCustom {
    private final View.OnClickListener onClickListener;

    public SelectCustomImpl(Context context, String key, String initialText, String header, String selectedId, View.OnClickListener onClickListener) {
        super(context, key, initialText, header, selectedId);
        this.onClickListener = onClickListener;
    }

    @Override
    protected OnClickListener getOnClickListener() {
        return onClickListener;
    }

}
