/*
 * Shows the products of one menu category as fixed-height rows with picture, name, introduction,
 * formatted price, a favourite star and a sold-out state. Row clicks and favourite changes go to
 * two optional listeners. Favourite state is not kept in the row maps: each bind asks
 * FavoriteStoreHelper by product id, and changeProductFavoriteStatus writes the state back there
 * and then redraws the whole list. A row map without an "id" is drawn as a no-product placeholder,
 * and OnCacheClick handles both row and star clicks, telling them apart by the clicked view's id.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.david.appap_leezen.helper.custom.FavoriteStoreHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderMenuDetailAdapter extends RecyclerView.Adapter<SimpleOrderMenuDetailAdapter.ViewHolder> {
    /**
     * Shared with the caller through getData; removePos changes it in place.
     */
    private final ArrayList<HashMap<String, String>> dataList;
    private final Context context;
    private final String TAG_BTN_INFO = "btn_info";
    private final String TAG_BTN_FAVORITE = "btn_favorite";
    private final int itemHeight;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnProductFavoriteListener onProductFavoriteListener;

    public SimpleOrderMenuDetailAdapter(Context context, ArrayList<HashMap<String, String>> data,
                                        int itemHeight) {
        this.dataList = data;
        this.itemHeight = itemHeight;
        this.context = context;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnProductFavoriteListener(OnProductFavoriteListener onProductFavoriteListener) {
        this.onProductFavoriteListener = onProductFavoriteListener;
    }

    public ArrayList<HashMap<String, String>> getData() {
        return dataList;
    }

    /**
     * Toggles the favourite state of product pId. pPos is looked up before any change so the
     * listener receives the row's index and map. Removing asks for confirmation first and needs
     * the context to be an ACappActivity for the dialog, while adding happens at once. Both paths
     * redraw the full list so every star is read again from FavoriteStoreHelper.
     */
    private void changeProductFavoriteStatus(String pId) { // 加入收藏
        int pPos = new ArrayListFunction().searchArray(dataList, "id", pId);
        if (FavoriteStoreHelper.checkKProductIsFavorite(context, pId)) { // 判断餐點是否為收藏狀態
            // 提醒訊息視窗
            new InfoDialog.Builder(((ACappActivity) context).getSupportFragmentManager())
                    .setTitle("取消收藏")
                    .setMessage("確定取消收藏這個餐點嗎？")
                    .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                        @Override
                        public void onDialogClick(int type) {
                            // Any other dialog result leaves the favourite and the list unchanged.
                            if (type == -1) { // 點選確定
                                FavoriteStoreHelper.favoriteProduct(FavoriteStoreHelper.ActionType.REMOVE,
                                        context, pId);
                                notifyDataSetChanged(); // 刷新列表
                                if (onProductFavoriteListener != null) {
                                    // 取消餐點收藏監聽
                                    onProductFavoriteListener.favoriteChange(FavoriteStoreHelper.ActionType.REMOVE,
                                            pPos, dataList.get(pPos));
                                }
                            }
                        }
                    }).show();
        } else {
            FavoriteStoreHelper.favoriteProduct(FavoriteStoreHelper.ActionType.ADD,
                    context, pId); // 加入收藏餐點
            // Unlike removal, the listener here is told before the list is redrawn.
            if (onProductFavoriteListener != null) {
                onProductFavoriteListener.favoriteChange(FavoriteStoreHelper.ActionType.ADD,
                        pPos, dataList.get(pPos));
            }
            notifyDataSetChanged(); // 刷新列表
        }
    }

    /**
     * Removes one row and ignores -1, so a search result can be passed straight in. The full
     * redraw also rebinds the rows that shifted up.
     */
    public void removePos(int pos) {
        if (pos != -1) {
            dataList.remove(pos);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { // 畫面初始化，傳回ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_info_menu_detail, parent, false); // 畫面連結
        // 設定 item height
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        HashMap<String, String> hashMap = dataList.get(position); // 使用position得到現在繫結的是第幾個資料
        String pId = hashMap.get("id");
        // A map without an "id" stands for an empty category and shows only the no-product text.
        if (pId == null) {
            holder.productInfo.setVisibility(View.GONE);
            holder.txtNoProduct.setVisibility(View.VISIBLE);
        } else {
            // These lookups call equals on the values, so every product map must carry
            // "is_package", "is_stop_sale" and "img".
            boolean isPackage = hashMap.get("is_package").equals("true");
            boolean isDiscontinued = hashMap.get("is_stop_sale").equals("true");
            holder.productInfo.setVisibility(View.VISIBLE);
            holder.txtNoProduct.setVisibility(View.GONE);
            if (!hashMap.get("img").equals("")) {
                Picasso.get().load(hashMap.get("img")).fit().centerInside().into(holder.foodPic); // 放入餐點圖
            } else {
                // Cancelling first stops a load still pending from this recycled view's previous
                // row from replacing the default image.
                Picasso.get().cancelRequest(holder.foodPic);
                holder.foodPic.setImageResource(R.drawable.im_default_image);
            }
            Drawable drawable;
            // The star is read from the favourite store on each bind, so notifyDataSetChanged is
            // enough to show a toggled state.
            if (FavoriteStoreHelper.checkKProductIsFavorite(context, pId)) { // 判斷餐點是否星號
                drawable = context.getDrawable(R.drawable.ic_tab_favorite_select);
            } else {
                drawable = context.getDrawable(R.drawable.ic_tab_favorite_unselect);
            }
            holder.favorite.setImageDrawable(drawable); // 最愛餐點
            holder.itemView.setTag(TAG_BTN_INFO); // 設定查看內容按鈕
            holder.favorite.setTag(TAG_BTN_FAVORITE); // 設定收藏餐點按鈕
            String price = hashMap.get("price");
            // Stays "0" when price is not a number, so such a product shows "$ 0".
            String payf = "0";
            // 修飾價錢的小數點
            try { // 判斷是我否為數字
                // The pattern keeps at most one decimal and drops a trailing zero: "120.50"
                // becomes "120.5", "85.0" becomes "85" and "99.99" rounds to "100".
                DecimalFormat df = new DecimalFormat("#.#");
                payf = df.format(Double.parseDouble(price));
            } catch (NumberFormatException e) {
            }
            // 放入餐點資料，對應元件
            holder.foodName.setText(hashMap.get("title"));
            holder.foodContent.setText(hashMap.get("introduction"));
            holder.foodPrice.setText("$ " + payf);
            // The star stays clickable even for discontinued products.
            holder.favorite.setOnClickListener(new OnCacheClick(hashMap)); // 收藏餐點按鈕點擊事件
            // Both branches set every colour, icon and row listener because views are recycled
            // between on-sale and discontinued products.
            if (isDiscontinued) { // 停售餐點處理
                holder.txtSoldOut.setVisibility(View.VISIBLE); // 停售標章
                holder.itemView.setOnClickListener(null); // 停售餐點不可點選，清除重用項目的舊點擊事件
                holder.foodName.setTextColor(context.getColor(R.color.brown_grey)); // 餐點名稱 顏色
                holder.foodContent.setTextColor(context.getColor(R.color.brown_grey)); // 內文 顏色
                holder.foodPrice.setTextColor(context.getColor(R.color.brown_grey)); // 價錢 顏色
                holder.addFood.setImageDrawable(context.getDrawable(R.drawable.ic_add_dark_gray)); // 停售，加號灰色
            } else { // 一般餐點
                holder.txtSoldOut.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new OnCacheClick(hashMap)); // 資料項目點擊事件
                holder.foodName.setTextColor(context.getColor(R.color.black_light)); // 餐點名稱 顏色
                holder.foodContent.setTextColor(context.getColor(R.color.brownish_grey)); // 內文 顏色
                holder.foodPrice.setTextColor(context.getColor(R.color.sys_color)); // 價錢 顏色
                holder.addFood.setImageDrawable(context.getDrawable(R.drawable.ic_sys_add));
            }
        }
    }

    @Override
    public int getItemCount() { // 資料筆數
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder { // 綁定元件
        TextView foodName;
        TextView foodContent;
        TextView foodPrice;
        ImageView foodPic;
        ImageView addFood;
        ImageView favorite;
        TextView txtNoProduct;
        LinearLayout productInfo;
        TextView txtSoldOut;

        public ViewHolder(View itemView) { // 資料項目元件
            super(itemView);
            foodName = itemView.findViewById(R.id.txt_list_order_info_menu_detail_cname);
            foodContent = itemView.findViewById(R.id.txt_list_order_info_menu_detail_content);
            foodPrice = itemView.findViewById(R.id.txt_list_order_info_menu_detail_price);
            foodPic = itemView.findViewById(R.id.im_list_order_info_menu_detail_food_image);
            addFood = itemView.findViewById(R.id.im_list_order_info_menu_detail_add);
            favorite = itemView.findViewById(R.id.im_list_order_info_menu_detail_favorite);
            txtNoProduct = itemView.findViewById(R.id.txt_list_order_info_menu_detail_no_product);
            productInfo = itemView.findViewById(R.id.view_list_order_info_menu_detail_product_info);
            txtSoldOut = itemView.findViewById(R.id.txt_list_order_info_sold_out);
        }
    }

    /**
     * One listener type serves both the row and the star, and dataMap is the map captured at bind
     * time.
     */
    private class OnCacheClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public OnCacheClick(HashMap<String, String> map) {
            this.dataMap = map;
        }

        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            // Dispatch is by the clicked view's id, so the row's root must carry the id
            // custom_list_order_info_menu_detail for item clicks to reach onMenuItemClickListener.
            // Any other id does nothing.
            switch (view.getId()) {
                case R.id.im_list_order_info_menu_detail_favorite:
                    String pId = dataMap.get("id");
                    changeProductFavoriteStatus(pId);
                    break;
                case R.id.custom_list_order_info_menu_detail:
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.menuItemClick(dataMap);
                    }
                    break;
            }
        }
    }

    /**
     * position is the index found before the change, and data is that row's map.
     */
    public interface OnProductFavoriteListener {
        void favoriteChange(FavoriteStoreHelper.ActionType actionType, int position, HashMap<String, String> data);
    }

    public interface OnMenuItemClickListener {
        void menuItemClick(HashMap<String, String> hashMap);
    }
}
