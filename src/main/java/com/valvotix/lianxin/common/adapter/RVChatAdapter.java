/*
 * Shows a list of RVBaseCell items in which each cell supplies its view type, creates a holder for
 * that type and binds itself. The adapter only routes by position and type. The two setters grow
 * the shared list at the front for older history and at the end for new messages, and notify the
 * exact ranges they change.
 */
package com.valvotix.lianxin.common.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valvotix.lianxin.common.cell.RVBaseCell;

import java.util.List;

/**
 * 多布局列表适配器: 每个单元给出自己的布局类型, 并创建和绑定自己的 ViewHolder
 */
public class RVChatAdapter extends RecyclerView.Adapter<RVBaseViewHolder> {

    /**
     * The caller's own list; both setters change it in place.
     */
    private List<RVBaseCell> mData;

    public RVChatAdapter(List<RVBaseCell> data) {
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @NonNull
    @Override
    public RVBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 由第一个该类型的单元创建布局
        for (RVBaseCell cell : mData) {
            if (cell.getItemType() == viewType) {
                return cell.onCreateViewHolder(parent, viewType);
            }
        }
        // Reached only when no cell in the list reports viewType.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RVBaseViewHolder holder, int position) {
        // The cell at this position binds itself into the holder made for its type.
        mData.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 加载更早的消息, 放在列表最前
     */
    public void setLoadMoreData(List<RVBaseCell> cells) {
        // Adding at index 0 keeps the order of the loaded block and shifts existing rows down by
        // cells.size().
        mData.addAll(0, cells);
        notifyItemRangeInserted(0, cells.size());
    }

    /**
     * 收到的新消息, 追加到列表末尾
     */
    public void setReceiveMsg(List<RVBaseCell> cells) {
        // Start must be read before addAll. With 10 rows and 3 new cells, the range is 10..12.
        int start = mData.size();
        mData.addAll(cells);
        notifyItemRangeInserted(start, cells.size());
    }
}
