// Stand-in for android.support.v7.widget.DividerItemDecoration (recyclerview-v7): draws the
// theme's list divider (android:listDivider) between the rows of a vertical list.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private final Drawable divider;

    /** orientation is VERTICAL, the one orientation the list has. */
    public DividerItemDecoration(Context context, int orientation) {
        // The orientation is ignored; the library also accepts HORIZONTAL.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    Drawable divider() {
        return divider;
    }
}
