/*
 * Lists invoice types as fixed-height rows showing each map's "name" and hands the tapped row's
 * whole map to the listener set through setOnItemClickListener. onBindViewHolder attaches a new
 * cacheItemClick holding that row's map, and the click checks for a listener only when it happens,
 * so taps with none set do nothing.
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

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderInvoiceTypeAdapter extends RecyclerView.Adapter<SimpleOrderInvoiceTypeAdapter.ViewHolder>{

    private final ArrayList<HashMap<String,String>> mData;
    private final int itemHeight;
    private String titleKey;
    private OnItemClickListener onItemClickListener;

    public SimpleOrderInvoiceTypeAdapter(ArrayList<HashMap<String,String>> data , int height) {
        this.mData = data;
        this.itemHeight = height;
    }

    public interface OnItemClickListener{
        void click(HashMap<String,String> dataMap);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        this.onItemClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_list_order_invoice_type,parent,false);
        // Rows take the constructor height regardless of how long the name is.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,itemHeight);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HashMap<String, String> dataMap = mData.get(position);
        holder.name.setText(dataMap.get("name"));
        // Creating the listener per bind ties a recycled row to the map it currently shows.
        holder.itemView.setOnClickListener(new cacheItemClick(dataMap));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the base class's itemView; it is the inner layout found by id, and only it
         * receives the click listener.
         */
        LinearLayout itemView;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.view_list_order_invoice_type_item);
            name = itemView.findViewById(R.id.txt_list_order_invoice_type_name);
        }
    }

    /**
     * Returns the adapter's own list, so changes to it appear on screen only after a notify call.
     */
    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class cacheItemClick implements View.OnClickListener{

        private final HashMap<String, String> dataMap;

        public cacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null){
                onItemClickListener.click(dataMap);
            }
        }
    }
}
