/*
 * Lists menu categories (maps with "id" and "name") as fixed-height rows and highlights one
 * selected category in bold with the system colour, while the rest use brownish grey. Each bound
 * row's TextView is remembered by category id, and the selection methods recolour only through
 * that id map, so a category can be highlighted only after its row has been bound. A row click or
 * setItemCheck selects by id and reports three things to OnMenuClassClickListener: the chosen
 * index, its map, and a window of up to three neighbouring categories. setClassSelect only
 * recolours and reports nothing.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderMenuClassificationAdapter extends RecyclerView.Adapter<SimpleOrderMenuClassificationAdapter.ViewHolder> {
    /**
     * Shared with the caller: getmData returns this same list, and selPos and the listener's
     * positions are indexes into it.
     */
    private final ArrayList<HashMap<String, String>> mData;
    private final Context context;
    /**
     * Maps a category id to the TextView currently showing it; it holds one view per id and only
     * for rows already bound.
     */
    private final HashMap<String, TextView> menuClassViewMap;
    private final int itemHeight;
    private OnMenuClassClickListener onMenuClassClickListener;
    /**
     * Index into mData of the selected category; -1 means nothing is selected yet, and the first
     * bind replaces it with 0.
     */
    private int selPos = -1;

    public SimpleOrderMenuClassificationAdapter(Context context, ArrayList<HashMap<String, String>> data,
                                                int itemHeight) {
        mData = data;
        this.itemHeight = itemHeight;
        this.context = context;
        menuClassViewMap = new HashMap<>();
    }

    public void setOnMenuClassClickListener(OnMenuClassClickListener onMenuClassClickListener) {
        this.onMenuClassClickListener = onMenuClassClickListener;
    }

    /**
     * Returns the index of the category whose "id" equals classId; the methods in this class read
     * -1 as not found.
     */
    public int searchDataPos(String classId) { // 查看分類在資料池的位置
        return new ArrayListFunction().searchArray(mData, "id", classId);
    }

    /**
     * Highlights the category at pos without notifying the listener, and -1 is ignored. Every
     * registered view is reset first, then the view registered under the id at pos is bolded. If
     * that row is not bound yet, nothing ends up highlighted although selPos still changes.
     */
    public void setClassSelect(int pos) {
        if (pos != -1) {
            this.selPos = pos;
            for (String key : menuClassViewMap.keySet()) { // 全部選項顏色初始化
                TextView classView = menuClassViewMap.get(key);
                classView.setTextColor(context.getResources().getColor(R.color.brownish_grey));
                classView.setTypeface(Typeface.DEFAULT);
            }
            HashMap<String, String> selMap = mData.get(this.selPos);
            String mId = selMap.get("id");
            if (mId != null && !mId.equals("")) {
                // HashMap, 取得指定的 TextView物件
                TextView txtMenuClas = (TextView) ArrayListFunction.getHashMapObj(menuClassViewMap, mId);
                if (txtMenuClas != null) {
                    // 被選取項目顏色改變
                    txtMenuClas.setTextColor(context.getColor(R.color.sys_color));
                    txtMenuClas.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        }
    }

    /**
     * Returns the selected category's map, or null while selPos is -1.
     */
    public HashMap<String, String> getSelectMap() {
        if (selPos != -1) {
            return mData.get(selPos);
        } else {
            return null;
        }
    }

    public int getSelPos() {
        return selPos;
    }

    /**
     * Returns nothing: it selects the category with id pId and hands the listener a list of that
     * category with its direct neighbours. For example, with five categories index 0 gives [0, 1],
     * index 2 gives [1, 2, 3] and index 4 gives [3, 4]. An unknown id changes nothing and calls no
     * listener.
     */
    public void getLoadMenuList(String pId) {
        ArrayList<HashMap<String, String>> newData = new ArrayList<>();
        int nowPos = new ArrayListFunction().searchArray(mData, "id", pId);
        if (nowPos != -1) {
            selPos = nowPos;
            int nextPos = nowPos + 1;
            int last = nowPos - 1;
            if (last != -1) {
                newData.add(mData.get(last));
            }
            HashMap<String, String> pMap = mData.get(nowPos);
            newData.add(pMap);
            if (nextPos < mData.size()) {
                newData.add(mData.get(nextPos));
            }
            if (onMenuClassClickListener != null) {
                onMenuClassClickListener.menuClassClick(nowPos, pMap, newData);
            }
        }
    }

    /**
     * Selects by id. It resets every registered view, and only when a view is registered under pId
     * does it update selPos, notify the listener through getLoadMenuList and bold that view. A
     * null, empty or not-yet-bound id leaves everything unhighlighted and selPos unchanged.
     */
    public void setItemCheck(String pId) {
        // 全部選項顏色初始化
        for (String key : menuClassViewMap.keySet()) {
            menuClassViewMap.get(key).setTextColor(context.getColor(R.color.brownish_grey));
            menuClassViewMap.get(key).setTypeface(Typeface.DEFAULT);
        }
        if (pId != null && !pId.equals("")) {
            // HashMap, 取得指定的 TextView物件
            TextView txtMenuClas = (TextView) ArrayListFunction.getHashMapObj(menuClassViewMap, pId);
            if (txtMenuClas != null) {
                getLoadMenuList(pId);
                // 被選取項目顏色改變
                txtMenuClas.setTextColor(context.getResources().getColor(R.color.sys_color));
                txtMenuClas.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { // 畫面初始化，傳回ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_info_menu_classification, parent, false); // 畫面連結
        // 設定 item height
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) { // 資料與元件繫結
        HashMap<String, String> hashMap = mData.get(position); // 使用position得到現在繫結的是第幾個資料
        String id = hashMap.get("id");
        holder.className.setText(hashMap.get("name")); // 放入資料
        // Views are registered by id only as they are bound. The select methods can recolor only
        // ids already in this map, and a recycled TextView stays registered only under its latest id.
        menuClassViewMap.values().remove(holder.className);
        menuClassViewMap.put(id, holder.className);
        // 默認第一個分類選項變色
        if (selPos == -1) {
            selPos = 0;
            setItemCheck(mData.get(0).get("id"));
        }
        int selTxtColor; // 選項顏色
        Typeface typeface; // 字體
        // Colours are set on every bind because holders are recycled and would otherwise keep the
        // styling of the row they showed before.
        if (selPos == position) {
            selTxtColor = context.getResources().getColor(R.color.sys_color);
            typeface = Typeface.DEFAULT_BOLD;
        } else {
            selTxtColor = context.getResources().getColor(R.color.brownish_grey);
            typeface = Typeface.DEFAULT;
        }
        holder.className.setTextColor(selTxtColor);
        holder.className.setTypeface(typeface);
        // A new listener captures this row's map, so a click selects by the id of the data the
        // recycled view currently shows.
        holder.itemView.setOnClickListener(new cacheItemClick(hashMap));
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() { // 資料筆數
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder { // 綁定元件
        TextView className;

        public ViewHolder(View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.txt_list_order_info_menu_classification_name);
        }
    }

    private class cacheItemClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public cacheItemClick(HashMap<String, String> map) {
            this.dataMap = map;
        }

        @Override
        public void onClick(View view) {
            String cId = this.dataMap.get("id");
            setItemCheck(cId);
        }
    }

    /**
     * newList is the window of at most three categories built by getLoadMenuList, and position
     * indexes mData.
     */
    public interface OnMenuClassClickListener {
        void menuClassClick(int position, HashMap<String, String> hashMap, ArrayList<HashMap<String, String>> newList);
    }
}
