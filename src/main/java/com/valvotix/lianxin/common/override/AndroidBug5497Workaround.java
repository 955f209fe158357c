/*
 * Resizes an activity's content root while the soft keyboard is showing, for layouts drawn full
 * screen where the window does not shrink by itself. It listens for global layouts, compares the
 * visible frame's bottom with the root view's height and sets an explicit height or restores
 * match_parent. Each assisted activity gets one instance, held only by its listener.
 */
package com.valvotix.lianxin.common.override;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)下 adjustResize 不起作用(Android issue 5497):
 * 软键盘弹出时按可见区域的高度调整页面根布局, 让输入框留在键盘上方
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    /**
     * Must run after setContentView, since the constructor reads the content view's first child.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // The cast requires the child to sit directly inside the FrameLayout with id content.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Skips layouts where the visible height has not changed, which also keeps requestLayout
        // below from looping. On the first layout the previous value is 0, so a resize pass always
        // runs.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        // The root view keeps its full height while the keyboard is showing, so it serves as the
        // height without a keyboard.
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // A quarter of the screen separates a keyboard from bars. With root 2000 and visible
        // bottom 1200 the difference is 800, over 500, so the height becomes 1200; with bottom
        // 1950 the difference is 50, so match_parent is restored.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 键盘弹出: 页面只占键盘以上的部分
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            // 键盘收起
            frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        // Recorded only after a real change, so the next layout with the same height returns
        // early.
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // 页面铺到状态栏下, 可用高度算到可见区域的底边
        return r.bottom;
    }
}
