/*
 * Lists past payment orders in a RecyclerView, with each row backed by a string map that is read
 * through the keys shop_name, id, date and price. Every row gets the fixed height passed to the
 * constructor, and a tap on a row hands that row's map to the registered OnShowHistoryListener.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleMwdCardUseHistoryAdapter extends RecyclerView.Adapter<SimpleMwdCardUseHistoryAdapter.ViewHolder> {

    /**
     * Each map holds one order; a missing id or price key gives null, which the string
     * concatenation below shows as the text null after its prefix.
     */
    private final ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;
    private final Context context;
    private OnShowHistoryListener onShowHistoryListener;

    public SimpleMwdCardUseHistoryAdapter(Context context, ArrayList<HashMap<String, String>> mData, int itemHeight) {
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.context = context;
    }

    public void setOnShowHistoryListener(OnShowHistoryListener onShowHistoryListener) {
        this.onShowHistoryListener = onShowHistoryListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_mwd_pay_history, parent, false);
        // Forces every row to full parent width and the fixed itemHeight, replacing the inflated
        // layout params.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> data = mData.get(position);
        holder.storeName.setText(data.get("shop_name"));
        // Order number and price get fixed prefixes; for example, a price of "150" is shown as NT$
        // 150.
        holder.orderNumber.setText("訂單編號：" + data.get("id"));
        holder.orderDate.setText(data.get("date"));
        holder.orderPrice.setText("NT$ " + data.get("price"));
        // Attaching a new listener on each bind makes a recycled row report the map for its
        // current position.
        holder.itemView.setOnClickListener(new OnCacheItemClick(data));
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Captures the bound row's map so a tap reports that order; when no listener is set, the tap
     * does nothing.
     */
    private class OnCacheItemClick implements View.OnClickListener {

        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View v) {
            if (onShowHistoryListener != null) { onShowHistoryListener.showHistoryData(dataMap); }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView storeName;
        TextView orderNumber;
        TextView orderDate;
        TextView orderPrice;
        /**
         * Shadows the inherited itemView field with the inner LinearLayout found by id, and this
         * inner view is the one that receives row taps.
         */
        LinearLayout itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            storeName = itemView.findViewById(R.id.txt_list_mwd_pay_history_store_name);
            orderNumber = itemView.findViewById(R.id.txt_list_mwd_pay_history_order_number);
            orderDate = itemView.findViewById(R.id.txt_list_mwd_pay_history_order_date);
            orderPrice = itemView.findViewById(R.id.txt_list_mwd_pay_history_order_price);
            this.itemView = itemView.findViewById(R.id.view_list_mwd_pay_history_item);
        }
    }

    /**
     * Receives the tapped order's map, the same instance that is held in mData.
     */
    public interface OnShowHistoryListener {
        void showHistoryData(HashMap<String, String> dataMap);
    }
}
