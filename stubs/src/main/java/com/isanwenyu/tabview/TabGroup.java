// Stand-in for com.isanwenyu.tabview.TabGroup (isanwenyu TabView library): a row of TabViews of
// which one at a time is checked, like a RadioGroup; checking a tab unchecks the one before and
// tells the OnCheckedChangeListener the new tab's id.
package com.isanwenyu.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TabGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabGroup group, int checkedId);
    }

    private TabView checkedTab;
    private OnCheckedChangeListener listener;

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TabView) {
            ((TabView) child).group = this;
        }
        super.addView(child, index, params);
    }

    /** Called by a tab of this group that has just been checked. */
    void onTabChecked(TabView tab) {
        TabView previous = checkedTab;
        checkedTab = tab;
        if (previous != null && previous != tab) {
            previous.setChecked(false);
        }
        if (listener != null) {
            listener.onCheckedChanged(this, tab.getId());
        }
    }
}
