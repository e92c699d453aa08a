/*
 * A drop-down control: a text header (m_picker) on top of a ListView that expands and collapses by
 * animating scaleY from its top edge. Tapping the header toggles the state through switchToState,
 * which makes the list visible, animates it, and sets it to GONE when it ends at scale 0. The list
 * height comes from the view's layout_height attribute. Callers supply the adapter.
 * setButtonClickListenerChangeBackground swaps in a listener that also changes the header
 * background, and enable() removes the listener, which freezes the header.
 */
package com.bririno.janus.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.Utils;
import com.faac.jms.R;

import timber.log.Timber;

/**
 * ComboBox is a custom view representing:<br>
 * - a button <br>
 * - an expandable listView
 */
public class ComboBox extends RelativeLayout {
    private static final int ID_BUTTON = 1;

    /**
     * m_listState records the target of the last switch and is set when the animation starts, not
     * when it ends.
     */
    public enum ComboBoxState {
        STATE_HIDDEN, STATE_SHOWN
    }

    /**
     * Modality representing which views are visible
     */
    private ComboBoxState m_listState;

    /**
     * Holds the clicked-state background resource id given to
     * setButtonClickListenerChangeBackground. It stays 0 until then, and setBackgroundResource(0)
     * in enable() clears the background.
     */
    private int m_clickedBackgroundColor;
    /**
     * m_picker is the clickable text header. m_list is the list that expands below it.
     */
    private final ListView m_list;
    private final TextView m_picker;

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.layout_height});
        // MATCH_PARENT, WRAP_CONTENT and a missing attribute (default -1) fall back to 200dp.
        int listHeight = arr.getDimensionPixelSize(0, -1);
        if (listHeight == LayoutParams.MATCH_PARENT || listHeight == LayoutParams.WRAP_CONTENT)
            listHeight = (int) Utils.convertDpToPixels(context, 200);
        arr.recycle();

        // We want the view to initially show only the button
        m_listState = ComboBoxState.STATE_HIDDEN;

        // Padding of 10dp on the left, top and right, with none at the bottom next to the list.
        int defaultPadding = (int) Utils.convertDpToPixels(getContext(), 10);

        m_picker = new TextView(context);
        m_picker.setText("Selector");
        m_picker.setGravity(Gravity.TOP | Gravity.LEFT);
        m_picker.setTextAppearance(context, R.style.myTextView);
        m_picker.setTextColor(Color.WHITE);
        m_picker.setPadding(defaultPadding, defaultPadding, defaultPadding, 0);

        m_picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleState();
            }
        });

        m_list = new ListView(context);
        m_list.setBackgroundColor(getResources().getColor(R.color.footer_reporting));
        // A pivot at the top edge makes the scale animation open the list downward from under the
        // header.
        m_list.setPivotY(0.0f);
        m_list.setVisibility(View.GONE);
        m_list.setDivider(new ColorDrawable(Color.WHITE));
        m_list.setDividerHeight(1);
        m_list.setSelector(getContext().getResources().getDrawable(R.drawable.selector_button_reporting));
        // The list is 50dp shorter than the view and starts 40dp (four fifths of 50dp) from the
        // top. For a 200dp view, that gives a 150dp list.
        LayoutParams params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (listHeight - Utils.convertDpToPixels(context, 50)));
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = (int) (Utils.convertDpToPixels(getContext(), 50) * 4.0f / 5.0f);

        m_list.setScaleY(0.0f);
        addView(m_list, params);

        LayoutParams iv_params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_params.addRule(ALIGN_PARENT_TOP);

        LayoutParams btn_params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_params.addRule(ALIGN_PARENT_TOP);

        // The picker is added after the list, so it draws on top where the two overlap.
        addView(m_picker, btn_params);
    }

    public void setAdapter(ListAdapter adapter) {
        m_list.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return m_list.getAdapter();
    }

    @SuppressLint("NewApi")
    public void setSelectorDrawable(Drawable d) {
        m_picker.setBackground(d);
    }

    public void setListSelector(int r) {
        m_list.setSelector(r);
    }

    @SuppressLint("NewApi")
    public void setPickerBackground(Drawable color) {
        m_picker.setBackground(color);
    }

    public void setListBackground(int color) {
        m_list.setBackgroundColor(color);
    }

    public void setLabel(String label) {
        m_picker.setText(label);
    }

    public ListView getListView() {
        return m_list;
    }

    private void toggleState() {
        ComboBoxState newComboBoxState = m_listState == ComboBoxState.STATE_HIDDEN ? ComboBoxState.STATE_SHOWN
                : ComboBoxState.STATE_HIDDEN;
        switchToState(newComboBoxState);
    }

    /**
     * The animation starts from the current scale, so a switch during a running animation
     * continues from where the list is. onAnimationEnd hides the list only if it ended fully
     * collapsed.
     */
    public void switchToState(ComboBoxState state) {
        if (m_list.getVisibility() == View.GONE) {
            m_list.setVisibility(View.VISIBLE);
        }

        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(m_list,
                "scaleY", m_list.getScaleY(), state == ComboBoxState.STATE_SHOWN ? 1 : 0);
        scaleAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (m_list.getScaleY() == 0.0)
                    m_list.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        scaleAnimation.start();
        m_listState = state;
    }

    /**
     * Replaces the default toggle listener. The background is chosen from the state before the
     * toggle: hidden means the list is about to open, so the clicked background is used.
     */
    public void setButtonClickListenerChangeBackground(final int normalStateBackgroundResourceId,
                                                       final int clickedStateBackgroundResourceId) {
        m_clickedBackgroundColor = clickedStateBackgroundResourceId;
        m_picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ComboBoxState.STATE_HIDDEN == m_listState) {
                    m_picker.setBackgroundResource(clickedStateBackgroundResourceId);
                } else {
                    m_picker.setBackgroundResource(normalStateBackgroundResourceId);
                }
                toggleState();
            }
        });
    }

    /**
     * Collapses the list's scale to 0 without changing m_listState or visibility, and re-applies
     * both layout params. The computed top margin is only logged.
     */
    public void resetListDimensions(int buttonHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_list.getLayoutParams();
        params.addRule(ALIGN_PARENT_TOP);
        int topMargin = (int) (0.75f * buttonHeight);
        Timber.i("margin top: %s", topMargin);
        m_list.setScaleY(0.0f);
        m_list.setLayoutParams(params);

        RelativeLayout.LayoutParams pickerParams = (LayoutParams) m_picker.getLayoutParams();
        pickerParams.height = LayoutParams.WRAP_CONTENT;
        pickerParams.addRule(ALIGN_PARENT_TOP);
        m_picker.setLayoutParams(pickerParams);
    }

    /**
     * Each call adds another image at the top right. Its height is five sixths of parentHeight,
     * and its right margin is one twelfth of parentWidth; for example, 60 and 360 give 50 and 30
     * pixels.
     */
    public void addDots(int parentHeight, int parentWidth) {
        ImageView iv = new ImageView(getContext());

        int margin = ((int) (parentHeight * 5.0f / 6.0f));
        LayoutParams params = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, margin);

        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);

        params.rightMargin = (int) (parentWidth * 1.0f / 12.0f);

        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(R.drawable.dots_box);

        addView(iv, params);
    }

    /**
     * Removes the header's click listener, so it no longer toggles, and applies the stored
     * clicked-state background.
     */
    public void enable() {
        m_picker.setOnClickListener(null);
        m_picker.setBackgroundResource(m_clickedBackgroundColor);
    }

    public TextView getPicker() {
        return m_picker;
    }
}
