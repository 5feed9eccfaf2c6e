/*
 * Shows the order cart: one row per ordered dish with its title, chosen add-ons, quantity,
 * subtotal, and plus and minus buttons. Quantity changes and added or edited dishes are written
 * back into the shared mData maps as strings, with "subtotal" equal to "now_quantity" times
 * "cache_price". Each such change ends in calOrderItem, which sums all rows and reports the totals
 * through OnItemCalListener. Dishes are matched by "cache_key", which addMenuMap gives to each new
 * dish, so editing the same dish replaces its row instead of adding another. Dropping a quantity
 * to zero opens an InfoDialog that either deletes the row or sets the quantity back to one.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderFoodDetailAdapter extends RecyclerView.Adapter<SimpleOrderFoodDetailAdapter.ViewHolder> {

    private final String TAG_BTN_ADD = "btn_add";
    private final String TAG_BTN_LESS = "btn_less";
    private final String TAG_BTN_CHANGE_CONTENT_STATUS = "btn_content_status";
    private final String TAG_BTN_ORDER_MODIFY = "btn_item_modify";
    /**
     * Not final because reSetOrder swaps in another list. Every value in each map is a string,
     * including numbers, which are parsed again on each use.
     */
    private ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;
    private final ACappActivity activity;
    private OnItemCalListener onItemCalListener;
    private OnOrderItemClick onOrderItemClick;

    public interface OnItemCalListener {
        void orderCache(int allQuantity,Double allPrice);//加減時計算金額
    }

    public interface OnOrderItemClick {
        /**
         * Receives the row's map from mData itself, so any change the receiver makes to it alters
         * the cart directly.
         */
        void orderItemClick(HashMap<String, String> itemMap);
    }

    private enum ItemQuantityType{
        ADD,LESS
    }

    public void setOnItemCalListener(SimpleOrderFoodDetailAdapter.OnItemCalListener onItemCalListener) {
        this.onItemCalListener = onItemCalListener;
    }

    public void setOnOrderItemClick(OnOrderItemClick onOrderItemClick) {
        this.onOrderItemClick = onOrderItemClick;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView foodName;
        TextView foodContent;
        TextView showFoodContent;
        TextView foodQuantity;
        TextView foodPrice;
        ImageView add;
        ImageView less;
        LinearLayout itemView;

        public ViewHolder(View view) {
            super(view);

            foodName = view.findViewById(R.id.txt_list_order_info_menu_order_food_name);
            foodContent = view.findViewById(R.id.txt_list_order_info_menu_order_food_content);
            showFoodContent = view.findViewById(R.id.txt_list_order_info_menu_order_change_status);
            foodQuantity = view.findViewById(R.id.txt_list_order_info_menu_order_quantity);
            foodPrice = view.findViewById(R.id.txt_list_order_info_menu_order_food_price);
            add = view.findViewById(R.id.im_list_order_info_menu_order_add);
            less = view.findViewById(R.id.im_list_order_info_menu_order_less);

            itemView = view.findViewById(R.id.view_list_order_info_menu_order_item);

        }
    }

    public SimpleOrderFoodDetailAdapter(ACappActivity activity, ArrayList<HashMap<String, String>> mData, int itemHeight){
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.activity = activity;
    }

    /**
     * Replaces the list and rebinds all rows. It does not call calOrderItem, so totals reported
     * earlier stay until the next change or an explicit call.
     */
    public void reSetOrder(ArrayList<HashMap<String, String>> mData){
        this.mData = mData;
        notifyDataSetChanged();
    }

    //將所選加點項目的名稱以「、」串接
    private String getContentStr(HashMap<String, String> itemMap){
        String content = "";
        ArrayList<HashMap<String, String>> sel_extra_list = new JsonToData().jsonArrayToArrayList(itemMap.get("sel_extra_list"));
        for (HashMap<String, String> oneSelExtraMap: sel_extra_list) {
            ArrayList<HashMap<String, String>> itemList = new JsonToData().jsonArrayToArrayList(oneSelExtraMap.get("items"));

            for(int i = 0 ; i < itemList.size() ; i++){
                HashMap<String, String> oneItem = itemList.get(i);
                // The first title goes in with no separator.
                if(content.equals("")){
                    content = oneItem.get("title");
                }else{
                    content += "、" + oneItem.get("title");
                }

            }
        }
        return content;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_info_menu_order,parent,false);

        //讓item高度一致
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        v.setLayoutParams(layoutParams);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final HashMap<String, String> itemMap = mData.get(position);
        String contentStr = getContentStr(itemMap);
        // The joined text is written back into the row map, so anyone reading mData sees
        // "show_meal_content" once the row has been bound.
        itemMap.put("show_meal_content",contentStr);
        mData.set(position,itemMap);
        // Groups thousands and keeps at most one decimal, for example 1234.5 becomes "1,234.5" and
        // 130.0 becomes "130".
        DecimalFormat money_format = new DecimalFormat(",###.#");

        holder.foodName.setText(itemMap.get("title"));
        holder.foodQuantity.setText(itemMap.get("now_quantity"));
        // "subtotal" must parse as a double, or Double.parseDouble throws NumberFormatException.
        holder.foodPrice.setText(money_format.format(Double.parseDouble(itemMap.get("subtotal"))));
        holder.showFoodContent.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Each bind shows the add-on text expanded with the collapse label, so a collapsed row
        // opens again whenever it is rebound.
        holder.foodContent.setText(contentStr);
        holder.foodContent.setVisibility(View.VISIBLE);
        holder.showFoodContent.setText("收攏");


        // Rows without add-ons hide the show/collapse toggle.
        if(contentStr.equals("")){
            holder.showFoodContent.setVisibility(View.GONE);
        }else{
            holder.showFoodContent.setVisibility(View.VISIBLE);
        }


        holder.add.setTag(TAG_BTN_ADD);
        holder.less.setTag(TAG_BTN_LESS);
        holder.foodName.setTag(TAG_BTN_ORDER_MODIFY);
        holder.showFoodContent.setTag(TAG_BTN_CHANGE_CONTENT_STATUS);

        // The position is captured at this bind; every quantity change calls notifyItemChanged or
        // notifyDataSetChanged, which rebinds and refreshes it.
        holder.add.setOnClickListener(new OnCacheItemClick(position));
        holder.less.setOnClickListener(new OnCacheItemClick(position));
        holder.foodName.setOnClickListener(new OnCacheItemClick(itemMap));
        holder.showFoodContent.setOnClickListener(new OnCacheItemClick(holder.foodContent));


    }
    /**
     * Each constructor fills only the field its own button needs and leaves the other two at 0 or
     * null, so each instance only works on the view whose case reads that field.
     */
    private class OnCacheItemClick implements View.OnClickListener
    {

        private int pos;
        private TextView txtContent;
        private HashMap<String, String> dataMap;
        public OnCacheItemClick(int pos){
            this.pos = pos;
        }

        public OnCacheItemClick(TextView txtContent){
            this.txtContent = txtContent;
        }

        public OnCacheItemClick(HashMap<String, String> dataMap){
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View v) {

            String tag = v.getTag().toString();
            // Dispatch depends on the clicked view's id.
            switch (v.getId()){
                case R.id.im_list_order_info_menu_order_add :{
                    changeItemQuantity(pos,ItemQuantityType.ADD);
                    break;
                }
                case R.id.im_list_order_info_menu_order_less :{
                    changeItemQuantity(pos,ItemQuantityType.LESS);

                    break;
                }
                case R.id.txt_list_order_info_menu_order_change_status :{

                    TextView showFoodContent = (TextView) v;
                    String changeStr;
                    if(txtContent.getVisibility() == View.VISIBLE){
                        // INVISIBLE keeps the text's space in the row, unlike GONE.
                        txtContent.setVisibility(View.INVISIBLE);
                        changeStr = "顯示";
                    }else{
                        txtContent.setVisibility(View.VISIBLE);
                        changeStr = "收攏";
                    }
                    showFoodContent.setText(changeStr);

                    break;
                }
                case R.id.txt_list_order_info_menu_order_food_name :{

                    if(onOrderItemClick != null){
                        onOrderItemClick.orderItemClick(dataMap);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Example: "now_quantity" "2" and "cache_price" "65" with ADD give quantity 3 and subtotal
     * "195.0".
     */
    private void changeItemQuantity(int pos,ItemQuantityType quantityType){

        HashMap<String, String> itemMap = mData.get(pos);
        int quantity = Integer.parseInt(itemMap.get("now_quantity"));
        Double price = Double.parseDouble(itemMap.get("cache_price"));

        if(quantityType == ItemQuantityType.ADD){
            quantity ++;
        }else{
            quantity --;
        }
        //僅更換數量 金額
        itemMap.put("now_quantity",quantity + "");
        // The subtotal is built from the unit price in "cache_price", not from the old subtotal.
        itemMap.put("subtotal",quantity * price + "");
        mData.set(pos,itemMap);

        // On reaching zero the row is not refreshed yet: the map holds "0" and "0.0", and totals
        // are not reported until the dialog is answered.
        if(quantity == 0){
            InfoDialog.Builder dialog = new InfoDialog.Builder(activity.getSupportFragmentManager(),"info");
            dialog.setTitle("提示");
            dialog.setMessage("是否刪除品項？");
            dialog.setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                @Override
                public void onDialogClick(int which) {
                    //-1 為確定鍵
                    if(which == -1){
                        // After the removal the whole list is rebound because every later position
                        // shifts.
                        mData.remove(pos);
                        notifyDataSetChanged();
                    }else{

                        // Any other answer restores quantity 1, with the subtotal equal to one
                        // unit price.
                        HashMap<String, String> itemMap = mData.get(pos);
                        Double price = Double.parseDouble(itemMap.get("cache_price"));
                        int quantity = 1;
                        itemMap.put("now_quantity",quantity + "");
                        itemMap.put("subtotal",quantity * price + "");
                        mData.set(pos,itemMap);
                        notifyItemChanged(pos);
                    }
                    // Totals are reported after either answer.
                    calOrderItem();
                }
            })
                    .show();
        }else{
            notifyItemChanged(pos);
            calOrderItem();
        }
    }

    //計算總價與數量
    public void calOrderItem(){

        Double allPrice = 0.0;
        int allQuantity = 0;
        for(HashMap<String, String> orderItemMap : mData){
            Double subPrice = Double.parseDouble(orderItemMap.get("subtotal"));
            int subQuantity = Integer.parseInt(orderItemMap.get("now_quantity"));
            allPrice += subPrice;
            allQuantity += subQuantity;
        }

        if(onItemCalListener != null){
            onItemCalListener.orderCache(allQuantity,allPrice);
        }
    }

    //依 cache_key 取得品項位置
    public int getDataPos(final HashMap<String, String> checkMap){

        int checkPos = new ArrayListFunction().searchArray(mData,"cache_key",checkMap.get("cache_key"));
        return checkPos;
    }

    //已有相同 cache_key 的品項則取代，否則新增
    public void addMenuMap(final HashMap<String, String> addMap){

        int samePos = getDataPos(addMap);
        Double addPrice = Double.parseDouble(addMap.get("cache_price"));

        if(samePos != -1){

            mData.set(samePos,addMap);
            notifyItemChanged(samePos,addMap);
        }else{
            //新增品項
            int newKey = mData.size();
            // The search starts at the current row count and steps up until no row uses the key,
            // so the key is unique among the current rows. Example: keys "0", "1", "3" with three
            // rows try 3, which is taken, and pick "4".
            int cacheKey = newKey;
            while (new ArrayListFunction().searchArray(mData,"cache_key",cacheKey + "") != -1) {
                cacheKey++;
            }
            addMap.put("cache_key",cacheKey + "");
            addMap.put("meal_type","quantity");
            // newKey equals the row count, so the new dish is always appended at the end.
            mData.add(newKey,addMap);
            notifyDataSetChanged();
        }
        // Totals are reported after both replacement and addition.
        calOrderItem();
    }

    public ArrayList<HashMap<String, String>> getmData() {
        // Returns the live list, so callers see and share every change made here.
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
