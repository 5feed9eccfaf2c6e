/*
 * Shows a list of city groups, each row a heading plus a nested vertical RecyclerView of that
 * group's cities driven by SimpleOrderCityDetailAdapter. The outer adapter sets itself as each
 * inner adapter's click listener and passes any tapped city's map on to its own
 * OnCityClickListener, so a caller needs just one listener for every group.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderCityAdapter extends RecyclerView.Adapter<SimpleOrderCityAdapter.ViewHolder> implements SimpleOrderCityDetailAdapter.OnCityDetailClickListener{
    private final Context context;
    private final ArrayList<OrderCityDto> mData;
    /**
     * Passed on to the inner adapter as the height of each city row; the outer group rows wrap
     * their content.
     */
    private final int itemHeight;

    public interface OnCityClickListener{
        void orderCityClick(HashMap<String, String> cityInfo);
    }

    private OnCityClickListener onCityClickListener;

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }

    public SimpleOrderCityAdapter(Context context, ArrayList<OrderCityDto> mData, int itemHeight){
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.context = context;
    }

    @NonNull
    @Override
    public SimpleOrderCityAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_city,parent,false);
        // Group rows take the full width and wrap their content, so each grows with its nested
        // list.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return new SimpleOrderCityAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleOrderCityAdapter.ViewHolder holder, int position) {
        OrderCityDto data = mData.get(position);

        ArrayList<HashMap<String, String>> cityList = data.cityList;

        // A new layout manager and inner adapter are made on each bind, so a reused holder always
        // shows the current group's cities.
        holder.recyCityDetail.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.cityTypeName.setText(data.cityTypeStr);
        SimpleOrderCityDetailAdapter simpleOrderCityDetailAdapter = new SimpleOrderCityDetailAdapter(cityList, itemHeight);
        // The outer adapter is the inner listener, so a tap in any group reaches orderCityClick
        // below.
        simpleOrderCityDetailAdapter.setOnCityDetailClickListener(this);
        holder.recyCityDetail.setAdapter(simpleOrderCityDetailAdapter);
    }

    @Override
    public void orderCityClick(HashMap<String, String> cityInfo) {
        if(onCityClickListener != null)
            onCityClickListener.orderCityClick(cityInfo);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyCityDetail;
        TextView cityTypeName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cityTypeName = itemView.findViewById(R.id.txt_list_order_city_type_name);
            this.recyCityDetail = itemView.findViewById(R.id.recy_list_order_city_detail);
        }
    }

    /**
     * One group: its heading text and the city maps shown under it, each read for its "name".
     */
    public static class OrderCityDto{
        public ArrayList<HashMap<String, String>> cityList;
        public String cityTypeStr;
    }

    /**
     * Returns the same list the adapter holds, not a copy.
     */
    public ArrayList<OrderCityDto> getmData() {
        return mData;
    }
}
