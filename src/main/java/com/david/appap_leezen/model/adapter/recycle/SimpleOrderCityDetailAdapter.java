/*
 * Lists the cities of one group as fixed-height rows showing each map's "name" and reports a
 * tapped row's map to its listener. It is package-private and is created and wired by
 * SimpleOrderCityAdapter, which makes one per group on each bind and sets itself as the listener.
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

import java.util.ArrayList;
import java.util.HashMap;

class SimpleOrderCityDetailAdapter extends RecyclerView.Adapter<SimpleOrderCityDetailAdapter.ViewHolder>{
    private final ArrayList<HashMap<String, String>> dataList;
    private final int itemHeight;

    public SimpleOrderCityDetailAdapter(ArrayList<HashMap<String, String>> dataList, int itemHeight){
        this.dataList = dataList;
        this.itemHeight = itemHeight;
    }

    public interface OnCityDetailClickListener{
        /**
         * Receives the map of the city whose name was tapped.
         */
        public void orderCityClick(HashMap<String, String> dataMap);
    }

    private OnCityDetailClickListener onCityDetailClickListener;

    public void setOnCityDetailClickListener(OnCityDetailClickListener onCityDetailClickListener){
        this.onCityDetailClickListener = onCityDetailClickListener;
    }


    @NonNull
    @Override
    public SimpleOrderCityDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_city_detail,parent,false);
        // Each city row is full width with the height given to the constructor.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleOrderCityDetailAdapter.ViewHolder holder, int position) {
        HashMap<String, String> dataMap = dataList.get(position);


        holder.cityName.setText(dataMap.get("name"));


        // The listener holds the row's map rather than its position, so the click reports
        // whichever map was bound here.
        holder.cityName.setOnClickListener(new OnCacheClick(dataMap));

    }

    /**
     * Passes its stored map to the detail listener on click, or does nothing while none is set.
     */
    private class OnCacheClick implements View.OnClickListener{
        private final HashMap<String, String> dataMap;

        public OnCacheClick(HashMap<String, String> dataMap){
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View v) {
            if(onCityDetailClickListener != null)
                onCityDetailClickListener.orderCityClick(dataMap);
        }
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the row's name view, looked up once per row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        TextView address;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cityName = itemView.findViewById(R.id.txt_list_order_city_detail_name);
        }
    }
}
