/*
 * Shows a JSONArray of news entries in a RecyclerView, one image per row, which Picasso loads from
 * each entry's "image_url". Binding attaches a click listener to the image. That listener hands
 * the whole entry, serialized back to a JSON string, to the registered OnOrderItemClickListener.
 * With no listener registered, taps do nothing.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoAdapter extends RecyclerView.Adapter<NewsInfoAdapter.ViewHolder> {

    private final Context context;
    /**
     * Read in place by position and held by reference. Changes made to it through getmData() need
     * a notify call on this adapter before they show.
     */
    private final JSONArray mData;
    /**
     * Optional, and it may be set after binding, because each click reads it at the moment of the
     * tap.
     */
    private NewsInfoAdapter.OnOrderItemClickListener onOrderItemClickListener;
    private final int itemHeight;

    public NewsInfoAdapter(Context context, JSONArray mData, int itemHeight) {
        this.context = context;
        this.mData = mData;
        this.itemHeight = itemHeight;
    }

    public interface OnOrderItemClickListener {
        void orderClick(String itemJson);
    }

    public void setOnOrderItemClickListener(NewsInfoAdapter.OnOrderItemClickListener orderItemClickListener) {
        this.onOrderItemClickListener = orderItemClickListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
       ImageView ivNews;

        public ViewHolder(View view){
            super(view);
            ivNews = view.findViewById(R.id.iv_news);
        }
    }

    @NonNull
    @Override
    public NewsInfoAdapter.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_info, parent ,false);
        return new NewsInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NewsInfoAdapter.ViewHolder holder, int position) {
        try {
            // A missing or non-object element, or an entry without "image_url", throws
            // JSONException. The error is then only printed, and the row stays as it was.
            JSONObject jsonObject = mData.getJSONObject(position);
            // fit() resizes the image to the ImageView's measured size, so the view needs a size
            // that can be measured.
            Picasso.get().load(jsonObject.getString("image_url")).fit().into(holder.ivNews);
            // The entry is turned into a string at bind time, so the listener receives a snapshot
            // of the JSON as it was then.
            holder.ivNews.setOnClickListener(new OnCacheItemClick(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public JSONArray getmData(){
        return mData;
    }

    @Override
    public int getItemCount() {
        return this.mData.length();
    }

    private class OnCacheItemClick implements View.OnClickListener {

        private final String itemJson;

        public OnCacheItemClick(String itemJson) {
            this.itemJson = itemJson;
        }

        @Override
        public void onClick(View view) {
            if (onOrderItemClickListener != null) {
                onOrderItemClickListener.orderClick(itemJson);
            }
        }
    }
}
