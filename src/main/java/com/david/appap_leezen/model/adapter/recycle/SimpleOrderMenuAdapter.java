/*
 * Builds a two-level menu where each outer row is a category with a title and a nested vertical
 * list drawn by SimpleOrderMenuDetailAdapter. The adapter registers itself as item-click and
 * favorite listener on every inner adapter it creates and passes those events on to its own
 * OnItemAddListener and OnProductFavoriteListener. Categories are identified by classKey:
 * searchMenuPos finds one, and the addMap overloads replace a category with a matching key in
 * place or add a new one.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderMenuAdapter extends RecyclerView.Adapter<SimpleOrderMenuAdapter.ViewHolder> implements SimpleOrderMenuDetailAdapter.OnMenuItemClickListener, SimpleOrderMenuDetailAdapter.OnProductFavoriteListener {

    /**
     * One menu category: className is shown as the row title, classKey identifies it for
     * searchMenuPos, and menuList holds the item maps given to the nested adapter.
     */
    public static class OrderFoodDto{
        public String className;
        public ArrayList<HashMap<String,String>> menuList;
        public String classKey;
    }

    private final ArrayList<OrderFoodDto> mData;
    private final int itemHeight;
    private final Context context;
    private OnItemAddListener onItemAddListener;
    private OnProductFavoriteListener onProductFavoriteListener;

    public interface OnItemAddListener{
        /**
         * @param dataMap data of item info
         */
        void menuItemClick(HashMap<String,String> dataMap);
    }

    public void setOnItemAddListener(OnItemAddListener mAddListener){
        this.onItemAddListener = mAddListener;
    }

    public void setOnProductFavoriteListener(OnProductFavoriteListener onProductFavoriteListener) {
        this.onProductFavoriteListener = onProductFavoriteListener;
    }

    public interface OnProductFavoriteListener{
        void favoriteChange(FavoriteStoreHelper.ActionType actionType,HashMap<String, String> productMapUser);
    }

    public SimpleOrderMenuAdapter(Context context, ArrayList<OrderFoodDto> data , int height) {
        this.mData = data;
        this.itemHeight = height;
        this.context = context;
    }

    /**
     * Linear scan returning the first index whose classKey equals the argument, else -1; with keys
     * ["drinks", "snacks"], "snacks" gives 1 and "soups" gives -1. Every stored classKey must be
     * non-null because equals is called on it.
     */
    public int searchMenuPos(String classKey){
        for (int i = 0; i < mData.size(); i++){
            if(mData.get(i).classKey.equals(classKey)){
                return i;
            }
        }

        return -1;
    }

    public boolean checkItemPosExit(String classKey){
        return searchMenuPos(classKey) != -1;
    }

    /**
     * When the key already exists, the category is replaced at its current index and pos is
     * ignored; otherwise pos must lie between 0 and the list size, e.g. pos 1 in a list of 3 puts
     * the new category second and shifts the rest down.
     */
    public void addMap(int pos,String classKey,OrderFoodDto addMap){
        int searchPos = searchMenuPos(classKey);
        if(searchPos != -1){
            mData.set(searchPos, addMap);
            // The payload is passed, but only the two-argument bind is overridden here, so the row
            // is rebound in full.
            notifyItemChanged(searchPos, addMap);
        }else {
            mData.add(pos, addMap);
            notifyItemInserted(pos);
        }
    }

    public void addMap(String classKey,OrderFoodDto addMap){
        int searchPos = searchMenuPos(classKey);
        if(searchPos != -1){
            mData.set(searchPos, addMap);
            notifyItemChanged(searchPos, addMap);
        }else {
            // A new key is appended at the end and the whole list is refreshed.
            mData.add(addMap);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_list_order_info_menu,parent,false);
        // Outer rows wrap their content so each grows with its nested list; itemHeight is handed
        // on to the inner adapter instead.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderFoodDto orderFoodDto = mData.get(position);
        final ArrayList<HashMap<String, String>> dataListMap = orderFoodDto.menuList;

        // A new layout manager and inner adapter are made on every bind, so a recycled row shows
        // the current menuList of its category.
        holder.recyMenuDetail.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,false));
        holder.className.setText(orderFoodDto.className);
        SimpleOrderMenuDetailAdapter menuDetailAdapter = new SimpleOrderMenuDetailAdapter(context, dataListMap,itemHeight);
        menuDetailAdapter.setOnMenuItemClickListener(this);
        menuDetailAdapter.setOnProductFavoriteListener(this);
        holder.recyMenuDetail.setAdapter(menuDetailAdapter);
    }

    @Override
    public void menuItemClick(HashMap<String, String> dataMap) {
        if(onItemAddListener != null){
            onItemAddListener.menuItemClick(dataMap);
        }
    }

    @Override
    public void favoriteChange(FavoriteStoreHelper.ActionType actionType,int position,HashMap<String, String> productMapUser) {
        if (onProductFavoriteListener != null){
            onProductFavoriteListener.favoriteChange(actionType,productMapUser);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        RecyclerView recyMenuDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.txt_list_order_info_menu_title);
            recyMenuDetail = itemView.findViewById(R.id.recy_list_order_info_menu_detail);
        }
    }

    public ArrayList<OrderFoodDto> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
