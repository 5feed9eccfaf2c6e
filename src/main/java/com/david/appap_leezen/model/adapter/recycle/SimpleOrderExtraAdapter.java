/*
 * Shows a row of fixed-size cards, each with an image, title and price from a string map, and
 * reports the map of a tapped card to its listener. Images load through Picasso from the "img"
 * URL; an empty URL shows a default drawable instead.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderExtraAdapter extends RecyclerView.Adapter<SimpleOrderExtraAdapter.ViewHolder>{
    private final ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;
    private final int itemWidth;

    /**
     * Width and height in pixels set on every card in onCreateViewHolder.
     */
    public SimpleOrderExtraAdapter(ArrayList<HashMap<String, String>> mData, int itemHeight, int itemWidth){
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    public interface OnRecommendProductClickListener{
        /**
         * Receives the map of the tapped card.
         */
        void recommendProductInfo(HashMap<String, String> dataMap);
    }

    private OnRecommendProductClickListener onRecommendProductClickListener;
    public void setOnRecommendProductClickListener(OnRecommendProductClickListener onRecommendProductClickListener){
        this.onRecommendProductClickListener = onRecommendProductClickListener;
    }

    @NonNull
    @Override
    public SimpleOrderExtraAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_extra,parent,false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        // Margins in LayoutParams are in pixels, so the gap between cards is 20 pixels on any
        // screen density.
        layoutParams.leftMargin = 20;
        v.setLayoutParams(layoutParams);
        return new SimpleOrderExtraAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleOrderExtraAdapter.ViewHolder holder, int position) {
        HashMap<String, String> data = mData.get(position);


        String foodImage = data.get("img");
        holder.foodName.setText(data.get("title"));
        // The price string is shown as stored, after "$ ", with no formatting.
        holder.foodPrice.setText("$ " + data.get("price"));


        if(!foodImage.equals(""))
            Picasso.get().load(foodImage).centerCrop().fit().into(holder.foodImage);
        else {
            // Cancelling first stops an earlier load for this reused view from replacing the
            // default image later.
            Picasso.get().cancelRequest(holder.foodImage);
            holder.foodImage.setImageResource(R.drawable.im_default_image);
        }

        // holder.itemView here is the holder's own LinearLayout field, so the click is set on that
        // inner layout, not on the root row view.
        holder.itemView.setOnClickListener(new OnCacheItemClick(data));

    }

    /**
     * Holds the card's map and passes it to the listener on click, or does nothing while none is
     * set.
     */
    private class OnCacheItemClick implements View.OnClickListener{
        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap){this.dataMap = dataMap;}

        @Override
        public void onClick(View v) {
            if(onRecommendProductClickListener != null)
                onRecommendProductClickListener.recommendProductInfo(dataMap);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Declared with the same name, this field hides RecyclerView.ViewHolder.itemView inside
         * this class.
         */
        LinearLayout itemView;
        ImageView foodImage, add;
        TextView foodName, foodPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView       = itemView.findViewById(R.id.view_list_order_extra_food_item_view);
            this.foodName       = itemView.findViewById(R.id.txt_list_order_extra_food_name);
            this.foodPrice      = itemView.findViewById(R.id.txt_list_order_extra_food_price);
            this.foodImage      = itemView.findViewById(R.id.im_list_order_extra_food_image);
            this.add            = itemView.findViewById(R.id.im_list_order_extra_add);
        }
    }

    /**
     * Returns the same list the adapter holds, not a copy.
     */
    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }
}
