/*
 * Shows the items already chosen for one package, each with a name, an extras summary, a quantity,
 * a subtotal and a delete icon. The list is the caller's, built from a package's JSON. setData
 * adds or replaces items in it, and getTotalQuantity and getSubtotal sum it for the owning row. A
 * tap on the name or extras reports the item through OnPackageSelectDetailClickListener. A tap on
 * the delete icon removes the item here first and then reports it through
 * OnPackageDelDetailClickListener, with the package position given at construction.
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
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.json.JsonToData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderPackageSelectDetailAdapter extends RecyclerView.Adapter<SimpleOrderPackageSelectDetailAdapter.ViewHolder>{
    private final String TAG_BTN_DEL = "btn_del";
    private final String TAG_BTN_INFO = "tag_info";

    private final ArrayList<HashMap<String, String>> mData;
    /**
     * Not used for lookups here; it is only passed back in both callbacks so the receiver knows
     * which package row the item came from.
     */
    private final int packagePos;
    private Context context;

    private OnPackageSelectDetailClickListener onPackageSelectDetailClickListener;
    private OnPackageDelDetailClickListener onPackageDelDetailClickListener;

    //透過建構子將資料傳進Adapter
    public SimpleOrderPackageSelectDetailAdapter(ArrayList<HashMap<String, String>> mData, int packagePos){
        this.mData = mData;
        this.packagePos = packagePos;
    }

    public void setOnPackageDetailClickListener(OnPackageSelectDetailClickListener onPackageSelectDetailClickListener){
        this.onPackageSelectDetailClickListener = onPackageSelectDetailClickListener;
    }

    public void setOnPackageDelDetailClickListener(OnPackageDelDetailClickListener onPackageDelDetailClickListener){
        this.onPackageDelDetailClickListener = onPackageDelDetailClickListener;
    }

    //將view給inflater進來
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_info_menu_package_detail, parent, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // LayoutParams margins are in pixels, so rows are spaced 10 px above and below.
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;

        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    //將資料塞到每個item中，需要在這部分做判斷視覺效果或是點擊判斷跳頁
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> dataMap = mData.get(position);

        String extra_str = getContentStr(dataMap);

        DecimalFormat df = new DecimalFormat(",###.#");

        // subtotal must be numeric. It is formatted like the outer row's price, so "1250" shows as
        // "$ 1,250".
        holder.price.setText("$ " + df.format(Double.parseDouble(dataMap.get("subtotal"))));
        holder.name.setText(dataMap.get("title"));
        holder.extraInfo.setText(extra_str);
        holder.quantity.setText("X " + dataMap.get("now_quantity"));

        // Tags are set on each bind, but clicks are dispatched by view id.
        holder.del.setTag(TAG_BTN_DEL);
        holder.name.setTag(TAG_BTN_INFO);
        holder.extraInfo.setTag(TAG_BTN_INFO);

        holder.name.setOnClickListener(new OnCacheItemClick(position));
        holder.extraInfo.setOnClickListener(new OnCacheItemClick(position));
        holder.del.setOnClickListener(new OnCacheItemClick(position));
    }

    /**
     * An item with no data_pos, or an empty one, is new and goes at the end. Otherwise data_pos is
     * the index of the entry it replaces, so data_pos "1" overwrites the second item and refreshes
     * only that row.
     */
    public void setData(HashMap<String, String> dataMap){
        String dataPosStr = dataMap.get("data_pos");

        if(dataPosStr == null || dataPosStr.equals("")){
            mData.add(dataMap);
            notifyItemInserted(mData.size() - 1);
        }else{
            int dataPos = Integer.parseInt(dataPosStr);
            mData.set(dataPos, dataMap);
            notifyItemChanged(dataPos);
        }
    }

    /**
     * Joins the titles of every item in every group of sel_extra_list with "、"; e.g. groups
     * holding [A, B] and [C] give "A、B、C", and no extras give an empty string.
     */
    private String getContentStr(HashMap<String, String> dataMap){
        JsonToData jsonToData = new JsonToData();
        String contentStr = "";
        ArrayList<HashMap<String, String>> secondClassList = jsonToData.jsonArrayToArrayList(dataMap.get("sel_extra_list"));
        for(HashMap<String, String> secondClassData : secondClassList){
            ArrayList<HashMap<String, String>> thirdClassList = jsonToData.jsonArrayToArrayList(secondClassData.get("items"));

            for(int i = 0; i < thirdClassList.size(); i++){
                HashMap<String, String> thirdClassData = thirdClassList.get(i);
                if(contentStr.equals("")){
                    contentStr = thirdClassData.get("title");
                }else{
                    contentStr += "、" + thirdClassData.get("title");
                }
            }
        }

        return contentStr;
    }

    public ArrayList<HashMap<String, String>> getData(){
        return mData;
    }

    /**
     * Sums now_quantity over all items, and an empty list gives 0; every item must carry a numeric
     * now_quantity.
     */
    public int getTotalQuantity(){
        if(mData.size() == 0) return 0;
        int quantity = 0;

        for(HashMap<String, String> dataMap : mData){
            quantity += Integer.parseInt(dataMap.get("now_quantity"));
        }

        return quantity;
    }

    /**
     * Sums every item's subtotal, e.g. "30" and "20.5" give 50.5; the outer adapter adds the
     * package's base price to this.
     */
    public Double getSubtotal(){
        if(mData.size() == 0) return 0.0;
        Double subtotal = 0.0;

        for(HashMap<String, String> dataMap : mData){
            subtotal += Double.parseDouble(dataMap.get("subtotal"));
        }

        return subtotal;
    }

    //覆寫getItemCount，要回傳資料總數
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemView;
        TextView name, price, extraInfo, quantity;
        ImageView del;

        public ViewHolder(View itemView){
            super(itemView);
            this.name = itemView.findViewById(R.id.txt_list_order_info_menu_package_detail_name);
            this.price = itemView.findViewById(R.id.txt_list_order_info_menu_package_detail_price);
            this.extraInfo = itemView.findViewById(R.id.txt_list_order_info_menu_package_detail_extra);
            this.quantity = itemView.findViewById(R.id.txt_list_order_info_menu_package_detail_quantity);
            this.del = itemView.findViewById(R.id.im_list_order_info_menu_package_detail_del);
        }
    }

    /**
     * Keeps the position from the bind that created it. A deletion calls notifyDataSetChanged, so
     * all rows are rebound and get fresh positions.
     */
    private class OnCacheItemClick implements View.OnClickListener{
        private final int dataPos;

        public OnCacheItemClick(int dataPos){
            this.dataPos = dataPos;
        }

        @Override
        public void onClick(View v) {
            v.getTag().toString();
            switch (v.getId()){
                case R.id.txt_list_order_info_menu_package_detail_name:
                case R.id.txt_list_order_info_menu_package_detail_extra:
                    if(onPackageSelectDetailClickListener != null){
                        onPackageSelectDetailClickListener.selItemClick(packagePos, dataPos, mData.get(dataPos));
                    }
                    break;

                // The item is read before removal so the callback can still receive it; the owner
                // then reads getData, which no longer holds it.
                case R.id.im_list_order_info_menu_package_detail_del:
                    HashMap<String, String> dataMap = mData.get(dataPos);

                    mData.remove(dataPos);
                    notifyDataSetChanged();

                    if(onPackageDelDetailClickListener != null) onPackageDelDetailClickListener.selItemDel(packagePos, dataMap);
                    break;
            }
        }
    }

    public interface OnPackageSelectDetailClickListener{
        void selItemClick(int packagePos, int dataPos, HashMap<String, String> dataMap);
    }

    public interface OnPackageDelDetailClickListener{
        /**
         * dataMap is the item already removed from this adapter's list.
         */
        void selItemDel(int packagePos, HashMap<String, String> dataMap);
    }
}
