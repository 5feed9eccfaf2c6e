/*
 * Shows the items of an order being checked as RecyclerView rows, each row a string map that holds
 * its title, price cache, quantity and subtotal. A row's "meal_type" picks its look: "quantity"
 * rows get add and less buttons and open item info when their name or content is tapped, while
 * "del" rows, added by setTicketItems from cart entries that carry a ticket number, show only a
 * delete button. Add and less recompute the row subtotal as quantity times cache_price, and
 * calOrderItem then sums every row and reports the count and total to the change listener. A row
 * that drops to zero opens a confirm dialog that either removes it or puts it back to one.
 * getmData strips "del" rows from the list itself, while getCreateOrderData returns them filtered
 * out into a new list.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.helper.custom.OrderHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderCheckFoodAdapter extends RecyclerView.Adapter<SimpleOrderCheckFoodAdapter.ViewHolder> {
    private final ACappActivity activity;

    /**
     * The caller's list itself is kept and changed in place by adds, removes and sets, so the
     * caller sees every change.
     */
    private final ArrayList<HashMap<String, String>> mData;
    /**
     * Fixed row height in pixels, applied to each row in onCreateViewHolder.
     */
    private final int itemHeight;

    /**
     * Values of a row's "meal_type" key; onBindViewHolder switches on them to pick which controls
     * the row shows.
     */
    private final String VIEW_QUANTITY  = "quantity";
    private final String VIEW_DEL       = "del";

    /**
     * Tags set on the row views in onBindViewHolder; onClick picks its action by view id, not by
     * these tags.
     */
    private final String TAG_BTN_ADD   = "add";
    private final String TAG_BTN_LESS  = "less";
    private final String TAG_BTN_DEL   = "del";
    private final String TAG_BTN_ORDER_INFO = "order_info";
    private enum ItemQuantityType{
        ADD,LESS
    }

    public SimpleOrderCheckFoodAdapter(ACappActivity activity, ArrayList<HashMap<String, String>> mData, int itemHeight){
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.activity = activity;
    }

    /**
     * Appends one "del" row for each cart entry that has a non-empty ticket_no and whose id is not
     * yet in mData, then refreshes the whole list; a null list adds nothing but still refreshes.
     */
    public void setTicketItems(ArrayList<OrderHelper.CartDto> cartDtoList){
        ArrayList<HashMap<String, String>> ticketArrayList = new ArrayList<>();
        if(cartDtoList != null){
            for(OrderHelper.CartDto ticketInfo : cartDtoList){
                Double unit_price = ticketInfo.price.get("unit_price").amount;
                Double total_price = ticketInfo.price.get("total_price").amount;
                //單項商品的狀況
                String ticketNo = ticketInfo.ticket_no;
                if(ticketNo != null && !ticketNo.equals("")){
                    String id = ticketInfo.id;
                    ArrayListFunction arrayListFunction = new ArrayListFunction();

                    // A row counts as absent when searchArray returns -1, so calling this again
                    // with the same cart adds no duplicate rows.
                    if(arrayListFunction.searchArray(mData, "id", id) == -1){
                        HashMap<String, String> ticketData = new HashMap<>();

                        /************設定特殊動作表單特別參數，與一般點餐區分**************/
                        ticketData.put("meal_type", VIEW_DEL);


                        //單品(非套餐)則不需處理display_id、比較id
                        ticketData.put("id", ticketInfo.id);
                        ticketData.put("title", ticketInfo.title);
                        // price, cache_price and subtotal all take total_price and quantity starts
                        // at "1", so subtotal = 1 × cache_price, the same formula
                        // changeItemQuantity uses; a total_price of 45.0 is stored as "45.0".
                        ticketData.put("price", total_price + "");
                        ticketData.put("show_meal_content", "兌換");
                        //設定單價快取
                        ticketData.put("cache_price", total_price + "");
                        //設定現在的數量
                        ticketData.put("now_quantity", "1");
                        //設定目前單項總計
                        ticketData.put("subtotal", total_price + "");

                        mData.add(ticketData);
                        ticketArrayList.add(ticketData);
                        notifyItemChanged(mData.size());
                    }

                }
            }
        }



        notifyDataSetChanged();
    }

    /**
     * Steps a row's quantity up or down by one and rebuilds its subtotal from cache_price; for
     * example cache_price "45.0" and quantity "2" with ADD gives quantity "3" and subtotal
     * "135.0".
     */
    private void changeItemQuantity(final int pos, ItemQuantityType quantityType){
        HashMap<String, String> data = mData.get(pos);

        //確認現在的數量

        int nowQuantity = Integer.parseInt(data.get("now_quantity"));

        //確認單價快取
        Double cachePrice = Double.parseDouble(data.get("cache_price"));

        // Any type other than ADD decrements, so nothing here stops the count at zero before the
        // dialog below.
        if(quantityType == ItemQuantityType.ADD){
            nowQuantity++;
        }else
            nowQuantity--;


        //設定現在的數量
        data.put("now_quantity", nowQuantity + "");
        //設定目前單項總計
        data.put("subtotal", (nowQuantity * cachePrice) + "");

        mData.set(pos, data);

        // At zero the row keeps quantity "0" and the totals are not recomputed until the dialog
        // answers.
        if(nowQuantity == 0){
            new InfoDialog.Builder(activity.getSupportFragmentManager(), "info")
                    .setTitle("提示")
                    .setMessage("是否刪除品項？")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int which) {
                            // When the dialog reports -1 the row at pos is removed; any other
                            // value puts the row back to quantity 1 with subtotal 1 × cache_price.
                            if(which == -1){
                                mData.remove(pos);
                                notifyDataSetChanged();
                            }else{
                                HashMap<String, String> resetData = mData.get(pos);
                                Double resetPrice = Double.parseDouble(resetData.get("cache_price"));
                                resetData.put("now_quantity", 1+ "");
                                resetData.put("subtotal", (1*resetPrice) + "");

                                mData.set(pos, resetData);
                                notifyItemChanged(pos);
                            }
                            // Recomputed in both branches, after the user's choice has been
                            // applied to mData.
                            calOrderItem();
                        }
                    })
                    .show();
        }else{
            notifyItemChanged(pos);
            calOrderItem();
        }


    }

    /**
     * Adds up now_quantity and subtotal over every row, "del" rows included; rows (2, "90.0") and
     * (1, "45.0") report count 3 and total 135.0, and nothing is reported while no listener is
     * set.
     */
    public void calOrderItem(){
        Double orderTotal = 0.0;
        int mealCount = 0;
        for(HashMap<String, String> data : mData){
            //subtotal為現在數量計算單項總計
            Double subtotal = Double.parseDouble(data.get("subtotal"));

            mealCount += Integer.parseInt(data.get("now_quantity"));


            orderTotal += subtotal;
        }

        if(onOrderItemChangeListener != null)
            onOrderItemChangeListener.orderChange(mealCount, orderTotal, mData);
    }

    /**
     * The setter for the change listener; its name is capitalised like the interface.
     */
    public void OnOrderItemChangeListener(OnOrderItemChangeListener onOrderItemChangeListener){
        this.onOrderItemChangeListener = onOrderItemChangeListener;
    }

    public interface OnOrderItemChangeListener{
        void orderChange(int count, double total, ArrayList<HashMap<String, String>> orderData);
    }



    /*
        刪除點餐列表(兌票的點餐作法)
     */
    public interface OnOrderTicketDelListener{
        /**
         * Gets the row map of a "del" row just before that row is removed from mData.
         */
        void delTicket(HashMap<String, String> ticket);
    }

    private OnOrderTicketDelListener orderTicketDelListener;
    public void setOnOrderTicketDelListener(OnOrderTicketDelListener orderTicketDelListener){
        this.orderTicketDelListener = orderTicketDelListener;
    }


    /*
        套餐展開資訊
     */

    public interface OnOrderItemClickListener{
        /**
         * Gets the position and map of a "quantity" row whose name or content was tapped.
         */
        void orderInfoClick(int position, HashMap<String, String> items);
    }

    private OnOrderItemClickListener onOrderItemClickListener;
    private OnOrderItemChangeListener onOrderItemChangeListener;
    public void setOnOrderItemClickListener(OnOrderItemClickListener onOrderItemClickListener){
        this.onOrderItemClickListener = onOrderItemClickListener;
    }

    @NonNull
    @Override
    public SimpleOrderCheckFoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row gets a full-width layout with the fixed itemHeight.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_check_order_detail,parent,false);
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return new SimpleOrderCheckFoodAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleOrderCheckFoodAdapter.ViewHolder holder, final int position) {
        HashMap<String, String> data = mData.get(position);

        // Groups thousands and keeps at most one decimal, so 1234.56 shows as "1,234.6" and 45.0
        // as "45".
        DecimalFormat df = new DecimalFormat(",###.#");

        String mealType = data.get("meal_type");

        holder.foodName.setText(data.get("title"));

        // The row's content line is built from its "sel_extra_list" JSON by getContentStr.
        String foodContent = getContentStr(data);
        holder.foodContent.setText(foodContent);

        holder.foodPrice.setText("$ " + df.format(Double.parseDouble(data.get("cache_price"))));
        holder.foodQuantity.setText(data.get("now_quantity"));

        holder.orderSubtotal.setText(df.format(Double.parseDouble(data.get("subtotal"))));

        switch (mealType){
            case VIEW_QUANTITY:     //購買類型
                // Purchase rows hide delete, show the quantity controls and let the name and
                // content open item info.
                holder.del.setVisibility(View.GONE);

                holder.viewFoodQuantity.setVisibility(View.VISIBLE);
                holder.foodName.setTag(TAG_BTN_ORDER_INFO);
                holder.foodContent.setTag(TAG_BTN_ORDER_INFO);
                holder.foodName.setOnClickListener(new OnCacheItemClick(position));
                holder.foodContent.setOnClickListener(new OnCacheItemClick(position));
                break;

            case VIEW_DEL:          //有問題單據的刪除
                holder.del.setVisibility(View.VISIBLE);
                holder.viewFoodQuantity.setVisibility(View.GONE);
                // Holders are reused, so listeners a "quantity" row left on the name and content
                // are cleared here.
                holder.foodName.setOnClickListener(null);
                holder.foodContent.setOnClickListener(null);
                break;
        }
        holder.add.setTag(TAG_BTN_ADD);
        holder.less.setTag(TAG_BTN_LESS);
        holder.del.setTag(TAG_BTN_DEL);

        // Add, less and delete get listeners on every row, even where the view is hidden; each
        // listener holds the position as it was at bind time.
        holder.add.setOnClickListener(new OnCacheItemClick(position));
        holder.less.setOnClickListener(new OnCacheItemClick(position));
        holder.del.setOnClickListener(new OnCacheItemClick(position));

    }


    /**
     * Joins the "title" of every item in every group of the row's "sel_extra_list" with "、",
     * groups in order; groups with items [A] and [B, C] give "A、B、C", and no items gives "".
     */
    private String getContentStr(HashMap<String, String> data){
        String foodContent = "";

        JsonToData jsonToData = new JsonToData();
        ArrayList<HashMap<String, String>> arrayList_json_sel_extra_list = jsonToData.jsonArrayToArrayList(data.get("sel_extra_list"));
        for(HashMap<String, String> sel_extra_list : arrayList_json_sel_extra_list){
            ArrayList<HashMap<String, String>> arrayList_json_items = jsonToData.jsonArrayToArrayList(sel_extra_list.get("items"));
            //遍歷選項
            for(int x = 0; x < arrayList_json_items.size(); x++){
                HashMap<String, String> items = arrayList_json_items.get(x);
                if(foodContent.equals(""))
                    foodContent = items.get("title");
                else
                    foodContent += "、" + items.get("title");
            }
        }

        return foodContent;
    }

    /**
     * Holds the row position given at bind time and acts on mData at that position when a row view
     * is tapped; every call in this adapter uses the int constructor.
     */
    private class OnCacheItemClick implements View.OnClickListener{
        private int pos;
        private HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap){this.dataMap = dataMap;}
        public OnCacheItemClick(int pos){this.pos = pos;}
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();

            // The action is chosen by the id of the tapped view.
            switch (v.getId()){

                case R.id.im_list_order_check_order_detail_add:
                    changeItemQuantity(pos, ItemQuantityType.ADD);
                    break;
                case R.id.im_list_order_check_order_detail_less:
                    changeItemQuantity(pos, ItemQuantityType.LESS);
                    break;
                /*
                    刪除單項優惠券品項
                 */
                case R.id.txt_list_order_check_order_detail_del:
                    // The listener is called before removal so it still gets the row's map.
                    if(orderTicketDelListener != null)
                        orderTicketDelListener.delTicket(mData.get(pos));

                    mData.remove(pos);
                    // A full refresh is needed because removal shifts the later rows, whose
                    // listeners hold positions taken at bind time.
                    notifyDataSetChanged();
                    break;
                // Name and content share one action: report the row to the item click listener.
                case R.id.txt_list_order_check_order_detail_food_name:
                case R.id.txt_list_order_check_order_detail_food_content:
                    if(onOrderItemClickListener != null)
                        onOrderItemClickListener.orderInfoClick(pos, mData.get(pos));
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the views of one row layout so onBindViewHolder does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView foodName,foodContent,orderSubtotal,foodQuantity,foodPrice,del;
        ImageView add,less;
        LinearLayout viewFoodQuantity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            foodName            = itemView.findViewById(R.id.txt_list_order_check_order_detail_food_name);
            foodContent         = itemView.findViewById(R.id.txt_list_order_check_order_detail_food_content);
            orderSubtotal       = itemView.findViewById(R.id.txt_list_order_check_order_detail_subtotal);
            foodQuantity        = itemView.findViewById(R.id.txt_list_order_check_order_detail_quantity);
            foodPrice           = itemView.findViewById(R.id.txt_list_order_check_order_detail_single_price);
            add                 = itemView.findViewById(R.id.im_list_order_check_order_detail_add);
            less                = itemView.findViewById(R.id.im_list_order_check_order_detail_less);
            del                 = itemView.findViewById(R.id.txt_list_order_check_order_detail_del);
            viewFoodQuantity    = itemView.findViewById(R.id.view_list_order_check_order_detail_quantity);

        }
    }


    public void setSubTotal(){

    }

    /**
     * Removes every "del" row from mData itself before returning it, so the adapter also loses
     * them; the x-- makes the loop check again the index that the next row has moved into after a
     * removal.
     */
    public ArrayList<HashMap<String, String>> getmData(){
        for(int x = 0; x < mData.size(); x++){
            if(mData.get(x).get("meal_type").equals(VIEW_DEL)) {
                mData.remove(x);
                // stay on the same index so the next item is not skipped
                x--;
            }
        }
        return mData;
    }

    /**
     * Unlike getmData, leaves mData untouched and returns a new list of the same non-"del" row
     * maps.
     */
    public ArrayList<HashMap<String, String>> getCreateOrderData(){
        ArrayList<HashMap<String, String>> orderDataList = new ArrayList<>();

        for(int x = 0; x < mData.size(); x++){

            HashMap<String, String> orderData = mData.get(x);
            if(!orderData.get("meal_type").equals(VIEW_DEL))
                orderDataList.add(orderData);
        }

        return orderDataList;
    }
}
