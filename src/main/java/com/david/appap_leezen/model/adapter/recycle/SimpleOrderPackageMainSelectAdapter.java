/*
 * Lists the choices that can go into one package, each row with a title, a price and a checkbox.
 * The package's row map is kept alongside the choice list, and its pack_price_type decides which
 * price each choice shows. Tapping a row or its checkbox hands both the package map and the choice
 * map to OnPackageChildClickListener. The checkbox itself is reset to unchecked, so a selection
 * lives in the listener's data rather than in the views.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderPackageMainSelectAdapter extends RecyclerView.Adapter<SimpleOrderPackageMainSelectAdapter.ViewHolder>{
    private final ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;
    private final Context context;
    /**
     * The package this list belongs to; it is read for pack_price_type and passed back on every
     * click.
     */
    private final HashMap<String, String> packageMap;

    private OnPackageChildClickListener onPackageChildClickListener;

    //透過建構子將資料傳進Adapter
    public SimpleOrderPackageMainSelectAdapter(Context context, HashMap<String, String> packageMap, ArrayList<HashMap<String, String>> mData, int itemHeight){
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.context = context;
        this.packageMap = packageMap;
    }

    public void setOnPackageChildClickListener(OnPackageChildClickListener onPackageChildClickListener) {
        this.onPackageChildClickListener = onPackageChildClickListener;
    }

    //將view給inflater進來
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_sel_extra_detail, parent, false);
        // Unlike the other package lists, rows here get the fixed height given to the constructor.
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                itemHeight
        ));
        return new ViewHolder(view);
    }

    //將資料塞到每個item中，需要在這部分做判斷視覺效果或是點擊判斷跳頁
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> dataMap = mData.get(position);

        // Only the exact string "true" marks a choice as sold out; an absent key or any other
        // value leaves it on sale.
        String isStopSale = dataMap.get("is_stop_sale") == null ? "false" : dataMap.get("is_stop_sale");

        String type = packageMap.get("pack_price_type");
        int textColor;

        if(isStopSale.equals("true")){
            textColor = context.getColor(R.color.brown_grey);
            holder.checkBox.setButtonDrawable(context.getDrawable(R.drawable.ic_checkbox_none));
            holder.price.setText("已售完");
            // Listeners are cleared as well as set, because a recycled holder could otherwise keep
            // the click handler of a choice bound earlier.
            holder.checkBox.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }else{
            textColor = context.getColor(R.color.black_light);
            holder.checkBox.setButtonDrawable(context.getDrawable(R.drawable.custom_background_sys_checkbox));
            holder.price.setText("$ " + dataMap.get("price"));
            holder.checkBox.setOnClickListener(new OnCacheItemClick(packageMap, dataMap));
            holder.itemView.setOnClickListener(new OnCacheItemClick(packageMap, dataMap));

            String priceStr;

            // SUPPLEMENT shows the choice's plus_price; TOTAL, ACCUMULATED and any other type show
            // its own price. The text set here replaces the one set just above.
            switch(type){
                case "TOTAL":
                case "ACCUMULATED":
                default:
                    priceStr = dataMap.get("price");
                    break;

                case "SUPPLEMENT":
                    priceStr = dataMap.get("plus_price");
                    break;
            }

            holder.price.setText("$ " + priceStr);
        }

        holder.name.setTypeface(Typeface.DEFAULT_BOLD);
        holder.price.setTypeface(Typeface.DEFAULT_BOLD);

        holder.name.setEllipsize(TextUtils.TruncateAt.END);
        holder.name.setMaxLines(1);

        holder.name.setText(dataMap.get("title"));

        // The colour chosen above, grey for sold out and dark otherwise, applies to the name and
        // the price alike.
        holder.name.setTextColor(textColor);
        holder.price.setTextColor(textColor);
    }

    //覆寫getItemCount，要回傳資料總數
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<HashMap<String, String>> getmData(){
        return mData;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemView;
        TextView name, price;
        AppCompatCheckBox checkBox;

        public ViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView.findViewById(R.id.view_list_order_sel_extra_detail_item);
            this.name = itemView.findViewById(R.id.txt_list_order_sel_extra_detail_title);
            this.price = itemView.findViewById(R.id.txt_list_order_sel_extra_detail_price);
            this.checkBox = itemView.findViewById(R.id.ck_list_order_sel_extra_detail);
        }
    }

    private class OnCacheItemClick implements View.OnClickListener{
        private final HashMap<String, String> dataMap;
        private final HashMap<String, String> packageMap;

        public OnCacheItemClick(HashMap<String, String> packMap, HashMap<String, String> dataMap){
            this.dataMap = dataMap;
            this.packageMap = packMap;
        }

        @Override
        public void onClick(View v) {
            //點擊後保持未勾選狀態
            if(v instanceof AppCompatCheckBox){
                AppCompatCheckBox tempCheckBox = (AppCompatCheckBox) v;
                tempCheckBox.setChecked(false);
            }

            // Both the checkbox and the row reach this point, so either tap gives the same
            // callback with the same two maps.
            if(onPackageChildClickListener != null) onPackageChildClickListener.childItemClick(packageMap, dataMap);
        }
    }

    public interface OnPackageChildClickListener{
        /**
         * packageMap is the whole package row, and selItemMap is the tapped choice.
         */
        void childItemClick(HashMap<String, String> packageMap, HashMap<String, String> selItemMap);
    }
}
