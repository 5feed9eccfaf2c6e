/*
 * Presents donation targets as fixed-height rows with a name, a code and a checkbox, and lets at
 * most one be chosen. Bound checkboxes are kept in checkBoxHashMap under their position as a
 * string, and the chosen position is held both as checkedPos and selPos. A click on a row or its
 * checkbox runs setItemCheck and then calls donateTypeSel with no arguments, so the listener reads
 * the choice back through getSelDataMap or isItemsChecked. cancelAllType clears the visible choice
 * and checkedPos.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderInvoiceDonateAdapter extends RecyclerView.Adapter<SimpleOrderInvoiceDonateAdapter.ViewHolder>{

    private final ArrayList<HashMap<String,String>> mData;
    private final int itemHeight;
    /**
     * Maps a position string such as "3" to the checkbox currently bound there; onBindViewHolder
     * keeps each checkbox under one key.
     */
    private final HashMap<String, CheckBox> checkBoxHashMap;
    private String titleKey;
    private OnDonateItemSelectListener onDonateItemSelectListener;
    /**
     * Starts at 0 and only clicks change it, so getSelDataMap before any click returns the first
     * entry.
     */
    private int selPos;
    /**
     * An empty string means no position is chosen.
     */
    private String checkedPos = "";

    public interface OnDonateItemSelectListener {
        void donateTypeSel();
    }

    public void setOnDonateItemSelectListener(OnDonateItemSelectListener onDonateItemSelectListener) {
        this.onDonateItemSelectListener = onDonateItemSelectListener;
    }

    public SimpleOrderInvoiceDonateAdapter(ArrayList<HashMap<String,String>> data , int height) {
        this.mData = data;
        this.itemHeight = height;
        checkBoxHashMap = new HashMap<>();
    }

    /**
     * Unchecks every registered box and empties checkedPos, then keeps the new position only if
     * ArrayListFunction.getHashMapObj yields a checkbox for it; an empty or null string leaves
     * nothing chosen.
     */
    public void setItemCheck(String posString){
        for (String keyMap : checkBoxHashMap.keySet()){
            CheckBox checkBox = checkBoxHashMap.get(keyMap);
            checkBox.setChecked(false);
        }
        checkedPos = "";
        if(posString != null && !posString.equals("")){
            CheckBox checkBox = (CheckBox) ArrayListFunction.getHashMapObj(checkBoxHashMap, posString);
            if(checkBox != null){
                checkBox.setChecked(true);
                checkedPos = posString;
            }
        }
    }

    public boolean isItemsChecked(){
        boolean isCheck = false;
        for (CheckBox checkBox : checkBoxHashMap.values()){
            if(checkBox.isChecked()){
                isCheck = true;
            }
        }
        // Also true when a chosen position is recorded even if no bound checkbox shows it.
        return isCheck || !checkedPos.equals("");
    }

    public void cancelAllType(){
        setItemCheck("");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custom_list_order_invoice_donate,parent,false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,itemHeight);
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HashMap<String, String> dataMap = mData.get(position);

        // A recycled holder may still sit under its old key; removing it first means a row moved
        // from position 0 to 8 leaves only "8" pointing at its checkbox.
        checkBoxHashMap.values().remove(holder.checkBox);
        checkBoxHashMap.put(position+"",holder.checkBox);
        // Recycled checkboxes keep their last state, so the state is reset from checkedPos on
        // every bind.
        holder.checkBox.setChecked((position+"").equals(checkedPos));
        holder.name.setText(dataMap.get("name"));
        holder.number.setText(dataMap.get("code"));
        holder.checkBox.setOnClickListener(new cacheItemClick(position,dataMap));
        holder.itemView.setOnClickListener(new cacheItemClick(position,dataMap));
    }

    public HashMap<String, String> getSelDataMap(){
        return mData.get(selPos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemView;
        TextView name;
        TextView number;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.view_list_order_invoice_donate_item);
            name = itemView.findViewById(R.id.txt_list_order_invoice_donate_name);
            number = itemView.findViewById(R.id.txt_list_order_invoice_donate_number);
            checkBox = itemView.findViewById(R.id.check_list_order_invoice_donate_type_select);
        }
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class cacheItemClick implements View.OnClickListener{

        private final HashMap<String, String> dataMap;
        private final int pos;

        public cacheItemClick(int pos,HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // A tapped checkbox toggles itself before this runs; setItemCheck then unchecks all
            // and checks this one again, so tapping the chosen box keeps it chosen.
            setItemCheck(pos+"");
            selPos = pos;

            if(onDonateItemSelectListener != null){
                onDonateItemSelectListener.donateTypeSel();
            }
        }
    }
}
