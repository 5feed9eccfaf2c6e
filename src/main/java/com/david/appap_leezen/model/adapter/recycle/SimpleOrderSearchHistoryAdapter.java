/*
 * Shows a list of saved search keys as text rows, one per key, and hands the tapped key's object
 * to the listener registered through setOnItemClickListener. Every row is inflated with the fixed
 * height given at construction. Each bind attaches a new click handler that holds that row's key
 * object, so a tap reports the object itself rather than a position. The constructor keeps the
 * caller's list by reference, and getmData returns that same list.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.SearchHistoryKeyDto;

import java.util.ArrayList;

public class SimpleOrderSearchHistoryAdapter extends RecyclerView.Adapter<SimpleOrderSearchHistoryAdapter.ViewHolder> {

    /**
     * Rows are drawn from this list in order, and getItemCount returns its size.
     */
    private final ArrayList<SearchHistoryKeyDto> mData;
    private OnItemClickListener onItemClickListener;
    private final int itemHeight;

    public SimpleOrderSearchHistoryAdapter(ArrayList<SearchHistoryKeyDto> mData, int itemHeight) {
        this.mData = mData;
        this.itemHeight = itemHeight;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_search_history, parent, false);
        // Replaces the inflated layout params so the width wraps the content and the height is the
        // fixed itemHeight in pixels, which gives every row the same height.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SearchHistoryKeyDto dto = mData.get(position);

        holder.searchKey.setText(dto.key);
        // The handler captures dto at bind time, and a recycled row gets a fresh handler on its
        // next bind, so a tap always reports the key now shown in that row.
        holder.itemView.setOnClickListener(new cacheItemClick(dto));
    }

    public ArrayList<SearchHistoryKeyDto> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class cacheItemClick implements View.OnClickListener {
        private final SearchHistoryKeyDto historyKeyDto;

        public cacheItemClick(SearchHistoryKeyDto historyKeyDto) {
            this.historyKeyDto = historyKeyDto;
        }

        @Override
        public void onClick(View v) {
            // A tap is dropped if no listener has been set or the listener was set to null.
            if (onItemClickListener != null) {
                onItemClickListener.keyClick(this.historyKeyDto);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView searchKey;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            searchKey = itemView.findViewById(R.id.txt_list_order_search_history_name);
        }
    }

    public interface OnItemClickListener {
        void keyClick(SearchHistoryKeyDto dto);
    }

}
