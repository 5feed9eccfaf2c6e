/*
 * Shows the entries of a cart-style order as fixed-height rows, each with the entry title, an "X"
 * quantity, a "$ " price and one line joining the titles of every chosen modifier.
 * onCreateViewHolder inflates the row and sizes it from the constructor height, and ViewHolder
 * caches its four text views. onBindViewHolder fills them from the entry at the given position,
 * passing the total price through formatString.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.helper.custom.OrderHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SimpleOrderHistoryInfoDetailAdapter extends RecyclerView.Adapter<SimpleOrderHistoryInfoDetailAdapter.ViewHolder>{

    private final ArrayList<OrderHelper.CartDto> mData;
    private final int itemHeight;
    private String titleKey;

    public SimpleOrderHistoryInfoDetailAdapter(ArrayList<OrderHelper.CartDto> data , int height) {
        this.mData = data;
        this.itemHeight = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_list_order_history_info_buy_detail,parent,false);
        // Every row gets the constructor height whatever its content, plus a 10-pixel bottom
        // margin, since layout-param margins are in pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,itemHeight);
        layoutParams.bottomMargin = 10;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderHelper.CartDto cartDto = mData.get(position);
        // Modifier titles are joined with single spaces and no leading space; groups [Large] and
        // [Less ice, No sugar] give "Large Less ice No sugar", and no selected items leave the
        // string empty.
        String productTittle = "";
        for (OrderHelper.ItemExtraDto extraDto : cartDto.selected_modifier_groups){
            for (OrderHelper.CartDto selectedItem : extraDto.selected_items){
                if(productTittle.equals("")){
                    productTittle = selectedItem.title;
                }else {
                    productTittle = productTittle + " " + selectedItem.title;
                }
            }
        }
        // The price map must hold a "total_price" entry, because the next line reads from it
        // directly.
        OrderHelper.PriceDto priceDto = cartDto.price.get("total_price");
        // A missing formatted amount is shown as "$ 0".
        String formatPrice = priceDto.formatted_amount == null ? "0" : priceDto.formatted_amount;

        holder.name.setText(cartDto.title);
        holder.count.setText("X" + cartDto.quantity);
        holder.subtotal.setText("$ " + formatString(formatPrice));
        holder.content.setText(productTittle);
    }

    /**
     * Formats a numeric string with comma grouping and at most one decimal, so "1234.56" becomes
     * "1,234.6" and "120" stays "120"; a non-numeric string makes Double.parseDouble throw
     * NumberFormatException.
     */
    private String formatString(String amount){
        DecimalFormat decimalFormat = new DecimalFormat(",###.#");
        double value = Double.parseDouble(amount);
        return decimalFormat.format(value);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name ;
        TextView count;
        TextView content;
        TextView subtotal;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_list_order_history_info_buy_detail_cname);
            count = itemView.findViewById(R.id.txt_list_order_history_info_buy_detail_count);
            content = itemView.findViewById(R.id.txt_list_order_history_info_buy_detail_content);
            subtotal = itemView.findViewById(R.id.txt_list_order_history_info_buy_detail_subtotal);
        }
    }

    /**
     * Returns the list the adapter renders, so changes to it appear only after a notify call.
     */
    public ArrayList<OrderHelper.CartDto> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
