/*
 * Shows a list of package offers, each row with a title, a "任選N項" rule, a price and a nested list
 * of the items chosen so far for that package. Each row is a string map, and its chosen items are
 * stored as JSON under package_list. On every bind that JSON is rebuilt into a
 * SimpleOrderPackageSelectDetailAdapter, with this adapter registered as its click and delete
 * listener. The add, delete and edit paths find the nested adapter through cacheUiMap by
 * pack_suit_id, change its list, write package_list, cache_quantity and cache_subtotal back into
 * the row map and rebind the row. A package must therefore have been bound before those paths run
 * for it.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderPackageMainAdapter extends RecyclerView.Adapter<SimpleOrderPackageMainAdapter.ViewHolder> implements SimpleOrderPackageSelectDetailAdapter.OnPackageSelectDetailClickListener, SimpleOrderPackageSelectDetailAdapter.OnPackageDelDetailClickListener{
    /**
     * The caller's list is held by reference, so the add and delete paths below change the
     * caller's row maps directly, and getmData returns that same list.
     */
    private final ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;
    private final Context context;
    /**
     * Maps pack_suit_id to the nested RecyclerView from that package's latest bind; the update
     * methods use only this map to reach a package's nested adapter, and a package that was never
     * bound has no entry.
     */
    private final HashMap<String, RecyclerView> cacheUiMap;

    private OnPackageItemClickListener onPackageItemClickListener;
    private OnPackageSelItemClickListener onPackageSelItemClickListener;

    private OnItemDelListener onItemDelListener;

    //透過建構子將資料傳進Adapter
    public SimpleOrderPackageMainAdapter(Context context, ArrayList<HashMap<String, String>> mData, int itemHeight){
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.context = context;
        cacheUiMap = new HashMap<>();
    }

    public void setOnPackageItemClickListener(OnPackageItemClickListener onPackageItemClickListener) {
        this.onPackageItemClickListener = onPackageItemClickListener;
    }

    public void setOnPackageSelItemClickListener(OnPackageSelItemClickListener onPackageSelItemClickListener) {
        this.onPackageSelItemClickListener = onPackageSelItemClickListener;
    }

    public void setOnItemDelListener(OnItemDelListener onItemDelListener){
        this.onItemDelListener = onItemDelListener;
    }

    //將view給inflater進來
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_info_menu_package, parent, false);
        // Replaces the inflated params so each row fills the width and grows with its nested list
        // of chosen items.
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        return new ViewHolder(view);
    }

    //將資料塞到每個item中，需要在這部分做判斷視覺效果或是點擊判斷跳頁
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> dataMap = mData.get(position);

        String priceStr = dataMap.get("price");
        String selSubtotalStr = dataMap.get("cache_subtotal");

        Double price;
        // A non-numeric price is shown as 0.
        try {
            price = Double.parseDouble(priceStr);
        } catch (NumberFormatException e) {
            price = 0.0;
        }
        // Falls back to the base price while nothing is chosen; e.g. price "120" with
        // cache_subtotal absent or empty shows "$ 120", while cache_subtotal "185.5" shows "$
        // 185.5".
        Double selSubTotal = price;
        if((selSubtotalStr != null) && !(selSubtotalStr.equals(""))) selSubTotal = Double.parseDouble(selSubtotalStr);

        // Groups thousands and keeps at most one decimal, so 1250.0 prints as "1,250" and 1234.56
        // as "1,234.6".
        DecimalFormat df = new DecimalFormat(",###.#");
        holder.price.setText("$ " + df.format(selSubTotal));
        holder.title.setText(dataMap.get("title"));
        holder.rule.setText("任選" + dataMap.get("quantity") + "項");
        // The position is captured now, and the listener later receives the row map at that
        // position.
        holder.itemView.setOnClickListener(new OnCacheItemClick(position));

        String packageListJson = dataMap.get("package_list");
        // The nested list is rebuilt from the JSON string on each bind, so package_list in the row
        // map is the stored record of what is chosen.
        ArrayList<HashMap<String, String>> packageList = new JsonToData().jsonArrayToArrayList(packageListJson);

        // The row position is handed in so that the nested adapter's callbacks can say which
        // package they belong to.
        SimpleOrderPackageSelectDetailAdapter mAdapter = new SimpleOrderPackageSelectDetailAdapter(packageList, position);
        holder.recySelList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        holder.recySelList.setAdapter(mAdapter);
        mAdapter.setOnPackageDetailClickListener(this);
        mAdapter.setOnPackageDelDetailClickListener(this);
        // Recorded after the nested adapter is attached, so the update methods find the view that
        // now shows this package.
        cacheUiMap.put(dataMap.get("pack_suit_id"), holder.recySelList);
    }

    /**
     * Called when a chosen item's name or extras are tapped in a nested list; it forwards the
     * event with the package's own row map added.
     */
    @Override
    public void selItemClick(int packagePos, int dataPos, HashMap<String, String> dataMap) {
        if(onPackageSelItemClickListener != null){
            onPackageSelItemClickListener.selPackageItemListener(packagePos, dataPos, mData.get(packagePos), dataMap);
        }
    }

    /**
     * Removes the item at itemPos from the package whose pack_suit_id matches dataMap. It then
     * rewrites package_list, cache_quantity and cache_subtotal from what the nested adapter still
     * holds. Here cache_subtotal is the base price plus the item subtotals.
     */
    public void delSelPackageItem(HashMap<String, String> dataMap, int itemPos){

        ArrayListFunction func = new ArrayListFunction();
        // The row is found by pack_suit_id rather than by position, so the caller's map only needs
        // to carry the same id.
        int packagePos = func.searchArray(mData, "pack_suit_id", dataMap.get("pack_suit_id"));
        HashMap<String, String> packageMap = mData.get(packagePos);

        String packId = packageMap.get("pack_suit_id");
        RecyclerView recyclerView = cacheUiMap.get(packId);
        SimpleOrderPackageSelectDetailAdapter mAdapter = (SimpleOrderPackageSelectDetailAdapter) recyclerView.getAdapter();

        ArrayList<HashMap<String, String>> packageList = mAdapter.getData();
        // This is the nested adapter's own list, so the removal changes what it shows before the
        // quantity and subtotal are read back.
        packageList.remove(itemPos);

        mAdapter.notifyDataSetChanged();

        String userList = new Gson().toJson(packageList);
        int packTotalQuantity = mAdapter.getTotalQuantity();

        packageMap.put("package_list", userList);
        packageMap.put("cache_quantity", "" + packTotalQuantity);
        packageMap.put("cache_subtotal", "" + (basePrice(packageMap) + mAdapter.getSubtotal()));
        mData.set(packagePos, packageMap);

        notifyItemChanged(packagePos);
    }

    /**
     * Runs after the nested adapter has already removed the tapped item, so this only copies the
     * remaining list back into the row map; e.g. base price 100 with remaining subtotals 40 and 25
     * stores cache_subtotal "165.0".
     */
    @Override
    public void selItemDel(int packagePos, HashMap<String, String> dataMap) {
        HashMap<String, String> packageMap = mData.get(packagePos);

        String packId = packageMap.get("pack_suit_id");
        RecyclerView recyclerView = cacheUiMap.get(packId);
        SimpleOrderPackageSelectDetailAdapter mAdapter = (SimpleOrderPackageSelectDetailAdapter) recyclerView.getAdapter();

        String userList = new Gson().toJson(mAdapter.getData());
        int packTotalQuantity = mAdapter.getTotalQuantity();

        packageMap.put("package_list", userList);
        packageMap.put("cache_quantity", "" + packTotalQuantity);
        packageMap.put("cache_subtotal", "" + (basePrice(packageMap) + mAdapter.getSubtotal()));
        mData.set(packagePos, packageMap);

        // Rebinding the row rebuilds its nested adapter from the new package_list and refreshes
        // the price shown.
        notifyItemChanged(packagePos);

        // The outer listener is told only after the row map is updated, so totals it reads through
        // getCacheQuantity already include the deletion.
        if(onItemDelListener != null) onItemDelListener.selPackageItemDel();
    }

    /**
     * Uses the same rule as onBindViewHolder: a non-numeric price counts as 0.
     */
    private double basePrice(HashMap<String, String> packageMap){
        try {
            return Double.parseDouble(packageMap.get("price"));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    //覆寫getItemCount，要回傳資料總數
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<HashMap<String, String>> getmData(){
        return mData;
    }

    /**
     * Sums cache_quantity over all rows and counts rows without it as 0; e.g. rows with "2",
     * absent and "1" give 3.
     */
    public int getCacheQuantity(){
        int cacheQuantity = 0;
        for(HashMap<String, String> infoMap : mData){
            cacheQuantity += Integer.parseInt(infoMap.get("cache_quantity") == null ? "0" : infoMap.get("cache_quantity"));
        }

        return cacheQuantity;
    }

    /**
     * Returns only packages whose chosen count exactly fills their quantity; e.g. quantity "3" is
     * kept at cache_quantity "3" but not at "2". The row maps themselves are returned, not copies.
     */
    public ArrayList<HashMap<String, String>> getSelPackageList(){
        ArrayList<HashMap<String, String>> finalPackageList = new ArrayList<>();

        for(HashMap<String, String> packageDataMap : mData){
            int packageQuantity = Integer.parseInt(packageDataMap.get("quantity"));
            // An absent or "0" cache_quantity reads as 0, which the check below treats as not
            // filled.
            int selQuantity = Integer.parseInt(packageDataMap.get("cache_quantity") == null || packageDataMap.get("cache_quantity").equals("0") ? "0" : packageDataMap.get("cache_quantity"));

            if((selQuantity != 0) && (selQuantity == packageQuantity)){
                finalPackageList.add(packageDataMap);
            }
        }

        return finalPackageList;
    }

    /**
     * Adds or replaces a chosen item in the package at packagePos, then recomputes that row's
     * stored totals the same way the delete paths do.
     */
    public void addSelPackageMap(int packagePos, HashMap<String, String> itemMap){
        HashMap<String, String> packageMap = mData.get(packagePos);

        String packId = packageMap.get("pack_suit_id");
        RecyclerView packageRecyview = cacheUiMap.get(packId);

        SimpleOrderPackageSelectDetailAdapter mAdapter = (SimpleOrderPackageSelectDetailAdapter) packageRecyview.getAdapter();
        // setData appends the item, or replaces the entry at the item's data_pos when that key is
        // set.
        if(mAdapter != null){
            mAdapter.setData(itemMap);
        }else{
            ArrayList<HashMap<String, String>> packageList = new ArrayList<>();
            packageList.add(itemMap);
            mAdapter = new SimpleOrderPackageSelectDetailAdapter(packageList, itemHeight);
            packageRecyview.setAdapter(mAdapter);
        }

        String priceStr = packageMap.get("price");

        Double price;
        try {
            price = Double.parseDouble(priceStr);
        } catch (NumberFormatException e) {
            price = 0.0;
        }

        String userList = new Gson().toJson(mAdapter.getData());
        int packTotalQuantity = mAdapter.getTotalQuantity();
        // e.g. base price 150 plus chosen subtotals 30 and 20 stores cache_subtotal "200.0", which
        // onBindViewHolder then shows as "$ 200".
        double packSubTotal = price + mAdapter.getSubtotal();

        packageMap.put("package_list", userList);
        packageMap.put("cache_quantity", "" + packTotalQuantity);
        packageMap.put("cache_subtotal", "" + packSubTotal);
        mData.set(packagePos, packageMap);

        notifyItemChanged(packagePos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemView;
        ImageView add;
        TextView title, price, rule;
        RecyclerView recySelList;

        public ViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView.findViewById(R.id.view_list_order_info_menu_package_info_item);
            this.add = itemView.findViewById(R.id.im_list_order_info_menu_package_info);
            this.title = itemView.findViewById(R.id.txt_list_order_info_menu_package_title);
            this.price = itemView.findViewById(R.id.txt_list_order_info_menu_package_price);
            this.rule = itemView.findViewById(R.id.txt_list_order_info_menu_package_rule);
            this.recySelList = itemView.findViewById(R.id.recy_list_order_info_menu_package);
        }
    }

    /**
     * Every view id falls to the single default branch, so any click on the row reports the
     * position captured at bind time.
     */
    private class OnCacheItemClick implements View.OnClickListener{
        private final int dataPos;

        public OnCacheItemClick(int dataPos){
            this.dataPos = dataPos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                default:
                    if(onPackageItemClickListener != null) onPackageItemClickListener.packageItemClick(dataPos, mData.get(dataPos));
                    break;
            }
        }
    }

    public interface OnPackageItemClickListener{
        void packageItemClick(int dataPos, HashMap<String, String> dataMap);
    }

    /**
     * packageMap is the outer package row, and dataMap is the chosen item at dataPos in that
     * package's nested list.
     */
    public interface OnPackageSelItemClickListener{
        void selPackageItemListener(int packagePos, int dataPos, HashMap<String, String> packageMap, HashMap<String, String> dataMap);
    }

    /**
     * Carries no data; receivers read the new state from this adapter, e.g. through
     * getCacheQuantity.
     */
    public interface OnItemDelListener{
        void selPackageItemDel();
    }
}
