// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7), built on a platform
// ListView that fills it: the ListView asks the RecyclerView.Adapter for one row per item (a
// ViewHolder made by onCreateViewHolder for the item's view type, reused for rows of the same type,
// bound with onBindViewHolder), scrolls, and redraws its rows whenever the adapter notifies a change.
// The rows are children of that inner ListView, not of the RecyclerView itself.
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Rows live in an inner ListView, so any change notice redraws the whole list without item
 * animations. Decorations only supply a divider, and scroll deltas are estimated, unlike the
 * support RecyclerView.
 */
public class RecyclerView extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** How many different item view types one adapter may have whose rows are reused. */
    private static final int MAX_VIEW_TYPES = 32;

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /**
         * Every per-item notice falls back to a full refresh here, whereas the support library
         * updates only the named positions and animates them.
         */
        public final void notifyItemChanged(int position) {
            observable.notifyChanged();
        }

        public final void notifyItemInserted(int position) {
            observable.notifyChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            observable.notifyChanged();
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Whether item 0 is laid out at the bottom. */
        boolean reversed() {
            return false;
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class ItemDecoration {
        /** The drawable drawn between rows, if this decoration draws one. */
        Drawable divider() {
            return null;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    final ListView list;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final Map<View, ViewHolder> holders = new WeakHashMap<>();
    /** adapter view type -> ListView view type */
    private final Map<Integer, Integer> viewTypes = new HashMap<>();
    private int scrollOffset;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // updates notified from another thread are posted to the UI thread, as the real list does
            if (Looper.myLooper() == Looper.getMainLooper()) {
                rows.notifyDataSetChanged();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        rows.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getItemCount();
        }

        @Override
        public Object getItem(int row) {
            return null;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_VIEW_TYPES;
        }

        @Override
        public int getItemViewType(int row) {
            int type = adapter.getItemViewType(toAdapterPosition(row));
            Integer index = viewTypes.get(type);
            if (index == null) {
                if (viewTypes.size() == MAX_VIEW_TYPES) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                index = viewTypes.size();
                viewTypes.put(type, index);
            }
            return index;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int position = toAdapterPosition(row);
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(RecyclerView.this, adapter.getItemViewType(position));
                holders.put(holder.itemView, holder);
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setDivider(null);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int state = scrollState == SCROLL_STATE_TOUCH_SCROLL ? RecyclerView.SCROLL_STATE_DRAGGING
                        : scrollState == SCROLL_STATE_FLING ? RecyclerView.SCROLL_STATE_SETTLING : RecyclerView.SCROLL_STATE_IDLE;
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(RecyclerView.this, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the offset counts rows above the first visible one at its height
                View first = list.getChildAt(0);
                // The delta treats every row above as the height of the first visible one, so rows
                // of mixed height give wrong deltas. The support list reports the exact pixels
                // moved.
                int offset = first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop();
                int dy = offset - scrollOffset;
                scrollOffset = offset;
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrolled(RecyclerView.this, 0, dy);
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The adapter position shown in ListView row row, and the other way round. */
    int toAdapterPosition(int row) {
        return layoutManager != null && layoutManager.reversed() ? rows.getCount() - 1 - row : row;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observable.unregisterObserver(adapterObserver);
        }
        this.adapter = adapter;
        holders.clear();
        viewTypes.clear();
        if (adapter != null) {
            adapter.observable.registerObserver(adapterObserver);
        }
        list.setAdapter(rows);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        list.setStackFromBottom(layout.reversed());
        rows.notifyDataSetChanged();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** A size hint; the list measures the same either way. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Rows change at once, without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /**
     * Only a decoration's divider is used, and a later decoration's divider replaces an earlier
     * one. The support list runs every decoration's drawing and offset hooks instead.
     */
    public void addItemDecoration(ItemDecoration decor) {
        Drawable divider = decor.divider();
        if (divider != null) {
            list.setDivider(divider);
            list.setDividerHeight(Math.max(1, divider.getIntrinsicHeight()));
        }
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        list.setSelection(toAdapterPosition(position));
    }
}
