/*
 * Shows news cards, each an image taken from the "image_url" value of a string map. The card size
 * comes from the constructor, where zero means match-parent width or wrap-content height, and a
 * fixed right margin separates the cards. A tap hands the card's whole map to the registered
 * OnItemClickListener.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleHomeNewsAdapter extends RecyclerView.Adapter<SimpleHomeNewsAdapter.ViewHolder>  {

    private final ArrayList<HashMap<String, String>> mData;
    private SimpleHomeNewsAdapter.OnItemClickListener onItemClickListener;
    /**
     * Sizes are in pixels. They are not final because onCreateViewHolder replaces a zero with a
     * LayoutParams constant.
     */
    private int itemHeight;
    private int itemWidth;

    public SimpleHomeNewsAdapter(ArrayList<HashMap<String, String>> mData, int itemHeight, int itemWidth) {
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    public interface OnItemClickListener {
        void newsClick(HashMap<String, String> dataMap);
    }

    public void setOnItemClickListener(SimpleHomeNewsAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
       ImageView image;

        public ViewHolder(View view){
            super(view);
            image = view.findViewById(R.id.im_list_hone_news);
        }
    }

    @NonNull
    @Override
    public SimpleHomeNewsAdapter.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_hone_news, parent ,false);
        // The substitution is written back to the fields, so it happens only once. For example,
        // width 0 and height 300 become MATCH_PARENT (-1) by 300 for every card.
        if(itemWidth == 0)itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        if(itemHeight == 0)itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // LayoutParams margins are in pixels, not dp, so this 20 px gap looks narrower on denser
        // screens.
        layoutParams.rightMargin = 20 ;
        view.setLayoutParams(layoutParams);
        return new SimpleHomeNewsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SimpleHomeNewsAdapter.ViewHolder holder, int position) {
        HashMap<String, String> item = this.mData.get(position);
        // An empty "image_url" skips loading and resets the ImageView to the layout's default
        // image, so a recycled card does not keep another item's picture.
        if(!item.get("image_url").equals("")) {
            // Picasso needs fit() or resize() before centerCrop(). Together they fill the card and
            // crop whatever overflows.
            Picasso.get().load(item.get("image_url")).centerCrop().fit().into(holder.image);
        } else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.im_default_image);
        }
        // No field hides itemView in this ViewHolder, so this is the inflated card root and the
        // whole card is clickable.
        holder.itemView.setOnClickListener(new OnCacheItemClick(item));
    }

    /**
     * Returns the live list, not a copy, so edits made through it need a notify call on this
     * adapter.
     */
    public ArrayList<HashMap<String, String>> getmData(){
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
            if (onItemClickListener != null) {
                onItemClickListener.newsClick(dataMap);
            }
        }
    }
}
