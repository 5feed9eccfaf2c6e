/*
 * Lists stores and filters them by a search string, where each store is a string map holding a
 * name and a JSON location. The constructor keeps the caller's list as the shown list and a
 * shallow copy of it as the full set. searchStore rebuilds the shown list from that copy and then
 * asks the view to redraw. Both binding and filtering parse the location JSON through JsonToData
 * to read its address. A tap hands the row's map to the registered listener.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.json.JsonToData;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderStoreAdapter extends RecyclerView.Adapter<SimpleOrderStoreAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mData;
    /**
     * This shallow copy is taken once, at construction. Its maps are shared with mData, but
     * clearing mData leaves this set intact, so every search starts from all stores.
     */
    private final ArrayList<HashMap<String, String>> allData;
    private OnItemClickListener onItemClickListener;
    private final int itemHeight;
    private String titleKey;

    public SimpleOrderStoreAdapter(ArrayList<HashMap<String, String>> mData, int itemHeight) {
        this.mData = mData;
        this.allData = (ArrayList<HashMap<String, String>>) mData.clone();
        this.itemHeight = itemHeight;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void searchStore(String searchString) {
        // Clears the shown list in place. Before the first empty search this is the caller's own
        // list; after one, it is a copy made below.
        mData.clear();

        // An empty string restores every store by replacing mData with a new copy, so the shown
        // list does not share storage with allData.
        if (searchString.equals("")) {
            mData = (ArrayList<HashMap<String, String>>) allData.clone();
        }else{
            for (HashMap<String, String> data: allData) {
                HashMap<String, String> dataLocation  = new JsonToData().jsonObjectToData(data.get("location"));

                String name = data.get("name");
                String address = dataLocation.get("address");

                // Uses a plain, case-sensitive substring match on the name or the address. For
                // example, searching "Rd" keeps a store whose address contains "Rd" even if its
                // name does not. Each store map needs both a name and a location address at this
                // point.
                if(name.indexOf(searchString)!=-1 || address.indexOf(searchString)!=-1){
                    mData.add(data);
                }

            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_store, parent, false);
        // Rows span the full width and use the fixed height from the constructor.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final HashMap<String, String> data = mData.get(position);
        // The location JSON is parsed again on every bind, and only its address field is shown.
        HashMap<String, String> dataLocation = new JsonToData().jsonObjectToData(data.get("location"));
        String name = data.get("name");
        String address = dataLocation.get("address");

        holder.address.setText(address);
        holder.storeName.setText(name);

        holder.itemView.setOnClickListener(new cacheItemClick(data));
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    private class cacheItemClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public cacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.click(this.dataMap);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemView;
        TextView storeName;
        TextView address;

        public ViewHolder(View view) {
            super(view);

            this.itemView = view.findViewById(R.id.view_list_order_store_item);
            this.storeName = view.findViewById(R.id.txt_list_order_store_name);
            this.address = view.findViewById(R.id.txt_list_order_store_address);
        }
    }

    public interface OnItemClickListener {
        void click(HashMap<String, String> data);
    }
}
