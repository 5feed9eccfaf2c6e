/*
 * Lists point history records as rows, each record a string map. A row shows the store, order
 * number, date, order amount and a signed point change. onBindViewHolder reads the map fields
 * directly. It turns the point_type code into a type label and a plus or minus sign through
 * getTypeTitle, which returns both in a small holder object. Rows have the fixed height given at
 * construction, and binding attaches no click handling.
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

public class SimplePointHistoryAdapter extends RecyclerView.Adapter<SimplePointHistoryAdapter.ViewHolder> {

    private final ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;

    public SimplePointHistoryAdapter(ArrayList<HashMap<String, String>> mData, int itemHeight) {
        this.mData = mData;
        this.itemHeight = itemHeight;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_point_history, parent, false);
        // Rows span the full width and use the fixed itemHeight in pixels.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final HashMap<String, String> data = mData.get(position);

        holder.storeName.setText(data.get("store_name"));
        holder.orderNumber.setText("訂單編號：" + data.get("order_id"));
        // Keeps only the part before the first "T", so a value made of a date, "T" and a time
        // shows the date alone. A value without "T" is shown whole. date_time must be present.
        holder.orderDate.setText(data.get("date_time").split("T")[0]);

        // A missing or empty amount clears the price text, which also resets a recycled row that
        // showed an earlier amount.
        if(data.get("order_amount")!=null && !data.get("order_amount").equals("")){
            holder.orderPrice.setText("NT$ " + data.get("order_amount"));
        }else{
            holder.orderPrice.setText("");
        }

        // A record's point_type must be non-null to reach the switch in getTypeTitle.
        TypeTitleDto typeTitleDto = getTypeTitle(data.get("point_type"));

        holder.pointTitle.setText(typeTitleDto.typeTitle);
        // Joins the sign and the points with a space. For example, a "transfer_out" record with
        // bonuspt_point "50" shows "- 50", while an unknown type shows " 50".
        holder.point.setText(typeTitleDto.pointTitle + " " + data.get("bonuspt_point"));
    }

    /**
     * Maps each known point_type to a label and a sign. transfer_in, new_consumption and
     * exchange_sell_back add points, and the other four known codes subtract them. An unknown code
     * leaves both strings empty. A null code throws, since a switch on a String needs a non-null
     * value.
     */
    private TypeTitleDto getTypeTitle(String pointType) {
        String typeTitle = "";
        String pointTitle = "";

        switch (pointType) {
            case "transfer_in":
                typeTitle = "點數轉入";
                pointTitle = "+";
                break;
            case "transfer_out":
                typeTitle = "點數轉出";
                pointTitle = "-";
                break;
            case "new_consumption":
                typeTitle = "消費新增";
                pointTitle = "+";
                break;
            case "sales_return_reduction":
                typeTitle = "銷退減少";
                pointTitle = "-";
                break;
            case "zero":
                typeTitle = "點數歸零";
                pointTitle = "-";
                break;
            case "exchange":
                typeTitle = "點數兌換";
                pointTitle = "-";
                break;
            case "exchange_sell_back":
                typeTitle = "點數兌換銷退";
                pointTitle = "+";
                break;
        }

        TypeTitleDto dto = new TypeTitleDto();
        dto.pointTitle = pointTitle;
        dto.typeTitle = typeTitle;
        return dto;
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    private class OnCacheItemClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View view) {
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView storeName;
        TextView orderNumber;
        TextView orderDate;
        TextView orderPrice;
        TextView point;
        TextView pointTitle;

        public ViewHolder(@NonNull View view) {
            super(view);

            storeName = view.findViewById(R.id.txt_list_point_history_store_name);
            orderDate = view.findViewById(R.id.txt_list_point_history_date);
            orderNumber = view.findViewById(R.id.txt_list_point_history_order_number);
            orderPrice = view.findViewById(R.id.txt_list_point_history_order_price);
            point = view.findViewById(R.id.txt_list_point_history_add_point);
            pointTitle = view.findViewById(R.id.txt_list_point_history_add_point_title);

        }
    }

    /**
     * Holds the pair of strings returned by getTypeTitle: the sign shown before the points and the
     * type label.
     */
    private class TypeTitleDto {
        public String pointTitle;
        public String typeTitle;
    }
}
