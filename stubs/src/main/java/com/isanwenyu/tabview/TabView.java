// Stand-in for com.isanwenyu.tabview.TabView (isanwenyu TabView library): a tab of a TabGroup over
// the real RippleView; a tap checks it (shown as the selected state of the tab and its children),
// and a round badge in its top right corner shows a count in the badge colour.
package com.isanwenyu.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.andexert.library.RippleView;

public class TabView extends RippleView {

    TabGroup group;
    private boolean checked;
    private final TextView badge;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(size);
        badge.setMinHeight(size);
        badge.setPadding(size / 4, 0, size / 4, 0);
        badge.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(badge, lp);
        setBadgeColor(Color.RED);
    }

    public TabView setBadgeColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(badge.getMinHeight() / 2f);
        badge.setBackground(background);
        return this;
    }

    /** Shows count on the badge; 0 hides it. */
    public TabView setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
        return this;
    }

    /** Space in pixels between the tab's top edge and the badge. */
    public TabView setmDefaultTopPadding(int padding) {
        ((LayoutParams) badge.getLayoutParams()).topMargin = padding;
        badge.requestLayout();
        return this;
    }

    public TabView setTabRippleCentered(boolean centered) {
        setCentered(centered);
        return this;
    }

    /** colorRes is a colour resource id, as RippleView.setRippleColor takes. */
    public TabView setTabRippleColor(int colorRes) {
        setRippleColor(colorRes);
        return this;
    }

    public TabView setTabRippleDuration(int duration) {
        setRippleDuration(duration);
        return this;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setSelected(checked);
        if (checked && group != null) {
            group.onTabChecked(this);
        }
    }

    @Override
    public boolean performClick() {
        setChecked(true);
        return super.performClick();
    }
}
