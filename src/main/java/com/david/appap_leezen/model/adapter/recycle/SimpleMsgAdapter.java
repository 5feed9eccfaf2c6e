package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Message list. A message counts as read only when "is_read" is exactly "1": open icon on a
 * white_gray background. Any other value shows the closed icon on very_light_gray.
 */
public class SimpleMsgAdapter extends RecyclerView.Adapter<SimpleMsgAdapter.ViewHolder>{

    public Context context;
    private ArrayList<HashMap<String, String>> mData;
    private String titleKey;
    private final int itemHeight;
    private SimpleMsgAdapter.OnItemClickListener onItemClickListener;


    public SimpleMsgAdapter(Context context, ArrayList<HashMap<String, String>> mData, int itemHeight){
        this.context = context;
        this.mData = mData;
        this.itemHeight = itemHeight;
    }

    public interface OnItemClickListener {
        void click(HashMap<String, String> dataMap);
    }

    public interface OnItemLongClickListener {
        void itemLongClick(HashMap<String, String> dataMap);
    }

    public void setOnItemClickListener(SimpleMsgAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemView;
        LinearLayout childItem;
        ImageView icon;
        TextView date;
        TextView title;


        public ViewHolder(View view){
            super(view);
            itemView = view.findViewById(R.id.layout_list_msg_item);
            icon = view.findViewById(R.id.im_list_msg_icon);
            date = view.findViewById(R.id.txt_list_msg_date);
            title = view.findViewById(R.id.txt_list_msg_title);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_message, parent , false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        layoutParams.topMargin = 3;
        view.setLayoutParams(layoutParams);
        return new SimpleMsgAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String > item = mData.get(position);

        String isRead = item.get("is_read");
        Drawable imIcon;
        int color;

        if (isRead.equals("1")){
            imIcon = context.getDrawable(R.drawable.ic_msg_open);
            color = context.getColor(R.color.white_gray);
        }else {
            imIcon = context.getDrawable(R.drawable.ic_msg_close);
            color = context.getColor(R.color.very_light_gray);
        }
        holder.icon.setImageDrawable(imIcon);
        holder.itemView.setBackgroundColor(color);
        holder.date.setText(item.get("time"));
        holder.title.setText(item.get("title"));
        // The listener stores the adapter position, not the map, and looks it up in mData at click
        // time. Positions stay correct only while mData keeps the order it had when the row was
        // bound.
        holder.itemView.setOnClickListener(new SimpleMsgAdapter.OnCacheItemClick(position));
    }

    /**
     * Marks every loaded message read in place and redraws each row. The maps are shared with
     * whoever built the list, so callers see "is_read" become "1" too.
     */
    public void setAllRead(){
        for (int i=0; i<mData.size();i++){
            HashMap<String, String> dataMap = mData.get(i);
            dataMap.put("is_read", "1");
            mData.set(i, dataMap);
            notifyItemChanged(i);
        }
    }

    public ArrayList<HashMap<String, String>> getmData(){
        return mData;
    }

    /**
     * Keeps a shallow copy. Later adds or removes on the caller's list do not affect the adapter,
     * but the maps are shared, so read flags change in both. Nothing is redrawn here; the caller
     * must notify.
     */
    public void setData(ArrayList<HashMap<String, String>> data){
        mData = (ArrayList<HashMap<String, String>>) data.clone();
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }


    private class OnCacheItemClick implements View.OnClickListener {

        private final int pos;

        public OnCacheItemClick(int pos) {
            this.pos = pos;
        }
        @Override
        public void onClick(View view) {
            // The message is marked read and its row redrawn before the listener runs, so the
            // listener already sees "is_read" as "1".
            HashMap<String, String > dataMap = mData.get(pos);
            dataMap.put("is_read", "1");
            mData.set(pos, dataMap);
            notifyItemChanged(pos);
            if (onItemClickListener != null) {
                onItemClickListener.click(dataMap);
            }
        }
    }
}
