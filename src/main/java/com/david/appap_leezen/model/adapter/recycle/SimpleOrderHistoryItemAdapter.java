/*
 * Lists past orders as fixed-height rows showing each order's "create_at" value and the name of
 * its store, and reports a tapped row to whoever registered through setOnOrderItemClickListener.
 * Each row's data is a string map whose "store" value JsonToData turns into a second map at bind
 * time. Clicks go through OnCacheItemClick, which looks up the listener only when the click
 * happens, so a listener set after binding still receives them and a click with none set is
 * ignored.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.json.JsonToData;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderHistoryItemAdapter extends RecyclerView.Adapter<SimpleOrderHistoryItemAdapter.ViewHolder>{

    private final ArrayList<HashMap<String,String>> mData;
    private final int itemHeight;
    private OnOrderItemClickListener onOrderItemClickListener;

    public interface OnOrderItemClickListener{
        void orderClick(HashMap<String,String> dataMap);
    }

    public void setOnOrderItemClickListener(OnOrderItemClickListener clickListener){
        this.onOrderItemClickListener = clickListener ;
    }

    public SimpleOrderHistoryItemAdapter(ArrayList<HashMap<String,String>> data , int height) {
        this.mData = data;
        this.itemHeight = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_list_order_history_item,parent,false);
        // Rows take the constructor height regardless of content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,itemHeight);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HashMap<String, String> dataMap = mData.get(position);
        // The store details are rebuilt from the "store" string on every bind, and the row shows
        // that map's "name" entry.
        JsonToData jsonToData = new JsonToData();
        HashMap<String,String> infoMap =  jsonToData.jsonObjectToData(dataMap.get("store"));

        holder.orderDate.setText(dataMap.get("create_at"));
        holder.storeName.setText(infoMap.get("name"));
        // A fresh listener per bind holds this position's map, so a recycled row reports the order
        // it currently shows.
        holder.itemView.setOnClickListener(new OnCacheItemClick(dataMap));

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView storeName;
        TextView orderDate;
        /**
         * This field hides the base class's itemView and holds the inner layout found by id;
         * clicks are attached to it rather than to the root view.
         */
        LinearLayout itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.view_list_order_history_item);
            storeName = itemView.findViewById(R.id.txt_list_order_history_item_store_name);
            orderDate = itemView.findViewById(R.id.txt_list_order_history_item_date);
        }
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class OnCacheItemClick implements View.OnClickListener{

        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View v) {
            if(onOrderItemClickListener != null){
                onOrderItemClickListener.orderClick(dataMap);
            }
        }
    }
}
