/*
 * Builds one CustomSelectItem row per option of a report template parameter into the given layout,
 * storing each selection in the option's isSelected flag. For SINGLE_SELECT and
 * SINGLE_SELECT_RADIO, previousView holds the selected row, and selecting a different row
 * unselects it. After each click, ReportingFormElement.refreshParams() runs. The mandatory error
 * on the header is then switched on or off depending on whether getSelecteditems() is empty.
 * refreshView() swaps in a new parameter and rebuilds every row.
 */
package com.bririno.janus.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririno.janus.CustomSelectItem;
import com.bririno.janus.model.ReportTemplateParameter;
import com.bririno.janus.model.ReportTemplateParameterOption;
import com.bririno.janus.model.ReportTemplateParameterType;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

class SelectManager {
    ReportTemplateParameterOption singleSelected;
    List<ReportTemplateParameterOption> selected = new ArrayList<>();
    Context context;
    ReportingFormElement formElement;
    private ReportTemplateParameter param;
    private List<ReportTemplateParameter> params;
    /**
     * The selected row in single-select modes, or null when none has been seen. A newly selected
     * row replaces it and unselects it.
     */
    private CustomSelectItem previousView;
    private final LinearLayout layout;
    /**
     * Set only by the second constructor; with the first it stays null but is still passed to
     * setMandatory().
     */
    private TextView header;

    public SelectManager(Context context, LinearLayout layout, ReportTemplateParameter param, List<ReportTemplateParameter> params) {
        this.context = context;
        this.param = param;
        this.params = params;
        this.layout = layout;
    }

    public SelectManager(Context context, LinearLayout layout, ReportTemplateParameter param, List<ReportTemplateParameter> params, TextView header) {
        this.context = context;
        this.param = param;
        this.params = params;
        this.layout = layout;
        this.header = header;
    }

    /**
     * Add views for multiple and single selects.
     */
    @SuppressLint("NewApi")
    public void addViews() {
        for (int i = 0; i < param.options.size(); i++) {
            final ReportTemplateParameterOption option = param.options.get(i);
            final CustomSelectItem optionView = new CustomSelectItem(context, option, param.type);

            // Only the last row gets the rounded background, giving the list a rounded bottom.
            if (i == param.options.size() - 1) {
                //change last background
                optionView.getChildAt(0).setBackgroundResource(R.drawable.rounded_background_select);
            }

            layout.addView(optionView);
            ImageButton button = (ImageButton) optionView.findViewById(R.id.button);

            // The same listener is attached to the row and to its inner button, so tapping either
            // one toggles the option.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionView.click();

                    // optionView.click() runs first, so this check reads the option's state after
                    // the click. Only a newly selected option in a single-select mode replaces
                    // previousView.
                    if (optionView.option.isSelected &&
                            (param.type.equals(ReportTemplateParameterType.SINGLE_SELECT) || param.type.equals(ReportTemplateParameterType.SINGLE_SELECT_RADIO))) {
                        // Re-clicking the same row never unselects it through this path, and the
                        // first selection has no previous row to clear.
                        if (previousView != optionView) {
                            if (previousView != null) {
                                previousView.unselectItem();
                            }
                            previousView = optionView;
                        }
                    }

                    ReportingFormElement.refreshParams(param, params, context);

                    //if there is one item at least selected it is ok if
                    // not we keep the error on
                    if (param.isMandatory && getSelecteditems().isEmpty()) {
                        ReportingFormElement.setMandatory(true, header, context);
                    } else {
                        ReportingFormElement.setMandatory(false, header, context);
                    }
                }
            };

            optionView.setOnClickListener(clickListener);
            button.setOnClickListener(clickListener);

            // A preselected option in a single-select mode becomes previousView, so the first
            // click on another row unselects it. If several are preselected, the last one wins.
            if (option.isSelected) {
                if (param.type.equals(ReportTemplateParameterType.SINGLE_SELECT) || param.type.equals(ReportTemplateParameterType.SINGLE_SELECT_RADIO)) {
                    previousView = optionView;
                }
            }
        }
    }

    /**
     * Create a new list of CustomSelectItems
     *
     * @param param The parameter of the report.
     */
    public void refreshView(ReportTemplateParameter param) {
        this.param = param;
        // The old rows are removed before addViews(), so the layout never holds rows for both
        // parameters.
        layout.removeAllViews();
        addViews();
    }

    /**
     * Returns the list of options currently selected
     *
     * @return ArrayList containing the selected options
     */
    public List<ReportTemplateParameterOption> getSelecteditems() {
        List<ReportTemplateParameterOption> items = new ArrayList<>();
        // Reads isSelected from the current param's options, not from the rows, so it reflects
        // whatever the last click set.
        for (int i = 0; i < param.options.size(); i++) {
            ReportTemplateParameterOption option = param.options.get(i);

            if (option.isSelected) {
                Timber.i("options: " + option.label + " is selected");
                items.add(option);
            }
        }
        Timber.i("selected options size: %s", items.size());
        return items;
    }
}
