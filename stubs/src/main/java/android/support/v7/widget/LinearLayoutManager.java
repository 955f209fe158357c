// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7): the RecyclerView
// stand-in lays items out in a vertical list; this tells it the order and reports which items
// are on screen.
package android.support.v7.widget;

import android.content.Context;

/**
 * Orientation is ignored; the library also lays out HORIZONTAL lists.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private boolean reverseLayout;

    public LinearLayoutManager(Context context) {
    }

    /** The list is vertical: VERTICAL is the one orientation laid out. */
    public void setOrientation(int orientation) {
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(this);
        }
    }

    @Override
    boolean reversed() {
        return reverseLayout;
    }

    /** Adapter position of the first item at least partly on screen nearest the start, or -1. */
    public int findFirstVisibleItemPosition() {
        if (recyclerView == null || recyclerView.list.getChildCount() == 0) {
            return -1;
        }
        return recyclerView.toAdapterPosition(reverseLayout
                ? recyclerView.list.getLastVisiblePosition() : recyclerView.list.getFirstVisiblePosition());
    }

    /** Adapter position of the last item at least partly on screen, or -1. */
    public int findLastVisibleItemPosition() {
        if (recyclerView == null || recyclerView.list.getChildCount() == 0) {
            return -1;
        }
        return recyclerView.toAdapterPosition(reverseLayout
                ? recyclerView.list.getFirstVisiblePosition() : recyclerView.list.getLastVisiblePosition());
    }
}
