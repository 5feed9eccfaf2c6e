/*
 * Shows store rows in a RecyclerView and filters them by text. The constructor keeps the given
 * list as the displayed list mData and a shallow copy as allData. searchStore rebuilds mData from
 * allData and refreshes the view. onBindViewHolder reads each row's name and the address inside
 * its JSON "location" field, and gives each clickable view an OnCacheItemClick holding that row's
 * map. A click is routed by view id to storeCall, storeInfo or storeMap on the listener set
 * through setOnItemClickListener, and does nothing while no listener is set.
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

public class SimpleSearchStoreAdapter extends RecyclerView.Adapter<SimpleSearchStoreAdapter.ViewHolder> {
    /*設定物件*/
    private String titleKey;
    /**
     * Rows currently shown. This starts as the very list passed to the constructor, so filtering
     * changes the caller's list until an empty search replaces it with a copy.
     */
    private ArrayList<HashMap<String, String>> mData;
    /**
     * The full unfiltered set, kept as a shallow copy, so the row maps themselves are shared with
     * mData.
     */
    private final ArrayList<HashMap<String, String>> allData;
    private OnItemClickListener onItemClickListener;
    /**
     * Row height in pixels, applied to every inflated row.
     */
    private final int itemHeight;
    /*標籤*/
    private final String TAG_BTN_CALL = "btn_call";
    private final String TAG_BTN_OPEN_MAP = "btn_open_map";
    private final String TAG_BTN_SHOW_INFO = "btn_show_info";

    public SimpleSearchStoreAdapter(ArrayList<HashMap<String, String>> data, int itemHeight) {
        this.mData = data;
        this.allData = (ArrayList<HashMap<String, String>>) data.clone();
        this.itemHeight = itemHeight;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /*Item點擊事件*/
    public interface OnItemClickListener {
        void storeCall(HashMap<String, String> dataMap);

        void storeInfo(HashMap<String, String> dataMap);

        void storeMap(HashMap<String, String> dataMap);
    }

    /**
     * searchStr must not be null. Matching is a case-sensitive substring test on the name or the
     * address, so "Road" keeps a store whose address contains that word. Each row needs a "name"
     * and a "location" JSON with an "address", or indexOf throws.
     */
    public void searchStore(String searchStr) {
        // Clearing comes first because the non-empty branch appends to this same list.
        mData.clear();
        if (searchStr.equals("")) {
            // Empty text restores every row. A fresh copy is used so that later clear() calls
            // never empty allData.
            mData = (ArrayList<HashMap<String, String>>) allData.clone();
        } else {
            for (HashMap<String, String> map : allData) {
                HashMap<String, String> locationMap = new JsonToData().jsonObjectToData(map.get("location"));
                String name = map.get("name");
                String address = locationMap.get("address");
                if (name.indexOf(searchStr) != -1 || address.indexOf(searchStr) != -1) {
                    mData.add(map);
                }
            }
        }
        // A full refresh is needed because rows can vanish or reappear at any position.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*建立View Holder*/
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rowView = layoutInflater.inflate(R.layout.custom_list_store_detail, parent, false);
        // The fixed height replaces whatever the layout file sets, so every row has the same
        // height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, this.itemHeight);
        rowView.setLayoutParams(params);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /*設定初始值*/
        HashMap<String, String> map = mData.get(position);
        // The location arrives as a JSON string and is parsed again on every bind.
        HashMap<String, String> locationMap = new JsonToData().jsonObjectToData(map.get("location"));
        String name = map.get("name");
        String address = locationMap.get("address");
        /*塞入資料到欄位*/
        holder.address.setText(address);
        holder.storeName.setText(name);
        /*設定欄位標籤*/
        holder.btnOpenMap.setTag(this.TAG_BTN_OPEN_MAP);
        holder.btnCall.setTag(this.TAG_BTN_CALL);
        holder.storeName.setTag(this.TAG_BTN_SHOW_INFO);
        holder.address.setTag(this.TAG_BTN_SHOW_INFO);
        /*加入欄位點擊事件*/
        holder.btnOpenMap.setOnClickListener(new OnCacheItemClick(map));
        holder.btnCall.setOnClickListener(new OnCacheItemClick(map));
        holder.storeName.setOnClickListener(new OnCacheItemClick(map));
        holder.address.setOnClickListener(new OnCacheItemClick(map));
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout btnOpenMap, btnCall;
        TextView address, storeName;

        public ViewHolder(View itemView) {
            super(itemView);
            storeName = itemView.findViewById(R.id.txt_list_store_detail_name);
            address = itemView.findViewById(R.id.txt_list_store_detail_address);
            btnCall = itemView.findViewById(R.id.view_list_store_detail_call_phone);
            btnOpenMap = itemView.findViewById(R.id.view_list_store_detail_open_map);
        }
    }

    private class OnCacheItemClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View view) {
            view.getTag().toString();
            if (onItemClickListener != null) {
                // Name and address both open the info callback. An id that matches no case falls
                // through with no callback.
                switch (view.getId()) {
                    case R.id.txt_list_store_detail_name:
                    case R.id.txt_list_store_detail_address:
                        onItemClickListener.storeInfo(dataMap);
                        break;
                    case R.id.view_list_store_detail_call_phone:
                        onItemClickListener.storeCall(dataMap);
                        break;
                    case R.id.view_list_store_detail_open_map:
                        onItemClickListener.storeMap(dataMap);
                        break;
                }
            }
        }
    }
}
