/*
 * Lists the options of one add-on group as checkable rows and keeps the checked options in
 * selPosList, in single-choice or multi-choice mode. A tap on a row or on its check box goes
 * through OnCacheItemClick to setCheckStatus. setCheckStatus updates the check boxes and
 * selPosList, rebinds every row, and then passes extraParentMap and selPosList to the listener.
 * Check boxes are recorded in checkMap by option "id" as rows bind, which lets setCheckStatus
 * reach them. Each rebind sets every box again from selPosList.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderExtraMealDetailAdapter extends RecyclerView.Adapter<SimpleOrderExtraMealDetailAdapter.ViewHolder> {

    private final String TAG_BTN_VIEW = "btn_view";
    private final String TAG_BTN_CHECKBOX = "btn_checkbox";
    /**
     * Maps an option "id" to the check box last bound for it. It is filled only in
     * onBindViewHolder, so setCheckStatus can reach only rows that have already been bound.
     */
    private final HashMap<String, AppCompatCheckBox> checkMap;
    private final ArrayList<HashMap<String, String>> mData;
    private final int itemHeight;
    private OnItemCheckChangeListener onItemCheckChangeListener;
    private final ViewType viewType;
    /**
     * The selected option maps, matched by "id". The listener receives this same list object, so
     * its contents are the current selection at call time.
     */
    private final ArrayList<HashMap<String, String>> selPosList;
    /**
     * The group map this list belongs to, handed back unchanged with every itemCheck call.
     */
    HashMap<String,String> extraParentMap;

    public enum ViewType{
        SINGLE,MULTI
    }

    /**
     * selPosList is kept by reference and changed in place by setCheckStatus.
     */
    public SimpleOrderExtraMealDetailAdapter(ViewType viewType, HashMap<String, String> extraParentMap, ArrayList<HashMap<String, String>> mData, ArrayList<HashMap<String, String>> selPosList, int itemHeight){
        this.mData = mData;
        this.extraParentMap = extraParentMap;
        this.itemHeight = itemHeight;
        this.viewType = viewType;
        this.selPosList = selPosList;
        checkMap = new HashMap<>();
    }

    public interface OnItemCheckChangeListener{
        /**
         * extraMap is the parent group map and selData is the live selection list of this adapter.
         */
        void itemCheck(HashMap<String, String> extraMap,ArrayList<HashMap<String, String>> selData);
    }

    //點OnItem
    public void setOnItemClickListener(OnItemCheckChangeListener onItemCheckChangeListener) {
        this.onItemCheckChangeListener = onItemCheckChangeListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        LinearLayout itemView;
        AppCompatCheckBox checkBox;

        public ViewHolder(View view) {
            super(view);

            itemView = view.findViewById(R.id.view_list_order_sel_extra_detail_item);
            name = view.findViewById(R.id.txt_list_order_sel_extra_detail_title);
            price = view.findViewById(R.id.txt_list_order_sel_extra_detail_price);
            checkBox = view.findViewById(R.id.ck_list_order_sel_extra_detail);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_sel_extra_detail,parent,false);

        //讓item高度一致
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        v.setLayoutParams(layoutParams);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final HashMap<String, String> listMap = mData.get(position);

        holder.name.setText(listMap.get("title"));
        holder.price.setText("$ " + listMap.get("price"));
        // Tags let onClick tell a tap on the check box from a tap on the rest of the row.
        holder.checkBox.setTag(TAG_BTN_CHECKBOX);
        holder.itemView.setTag(TAG_BTN_VIEW);
        // Both the row and the box get a listener, so a tap anywhere on the row toggles the
        // option.
        holder.itemView.setOnClickListener(new OnCacheItemClick(holder.checkBox,listMap));
        holder.checkBox.setOnClickListener(new OnCacheItemClick(holder.checkBox,listMap));

        String mapId = listMap.get("id");

        // The checked state comes only from selPosList on each bind, matched by "id", so a rebind
        // overwrites whatever the box showed before.
        int selPos = new ArrayListFunction().searchArray(selPosList,"id",mapId);
        holder.checkBox.setChecked(selPos != -1);
        checkMap.put(mapId,holder.checkBox);


    }
    private class OnCacheItemClick implements View.OnClickListener
    {
        private final AppCompatCheckBox checkBox;
        private final HashMap<String,String> dataMap;

        public OnCacheItemClick(AppCompatCheckBox checkBox, HashMap<String, String> dataMap){
            this.dataMap = dataMap;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {

            // The widget has already flipped a tapped check box before onClick runs, so it is
            // flipped back here and setCheckStatus does the single toggle. Example: an unticked
            // box is tapped, the widget ticks it, this line unticks it, and setCheckStatus ticks
            // it again and adds the option. A tap on the row skips the revert.
            String tag = v.getTag().toString();
            if(tag.equals(SimpleOrderExtraMealDetailAdapter.this.TAG_BTN_CHECKBOX)){
                checkBox.setChecked(!checkBox.isChecked());
            }
            setCheckStatus(dataMap.get("id"));

        }
    }

    /**
     * If mapId is not in mData, nothing is toggled, but the rows are still rebound and the
     * listener is still called.
     */
    private void setCheckStatus(String mapId){

        int mDataPos = new ArrayListFunction().searchArray(mData,"id",mapId);
        if(mDataPos != -1){

            // Single-choice first empties the selection and unticks every other box, so at most
            // one option stays selected. Tapping the option that is already chosen unticks it and
            // leaves none selected; its removal search finds nothing because the list was already
            // cleared.
            if(viewType == ViewType.SINGLE){

                selPosList.clear();
                for (String key : checkMap.keySet()) {

                    CheckBox checkBox = checkMap.get(key);
                    if(!key.equals(mapId)){
                        checkBox.setChecked(false);
                    }
                }
            }

            CheckBox checkBox = checkMap.get(mapId);

            if(checkBox.isChecked()){
                checkBox.setChecked(false);

                int selPosListSelPos = new ArrayListFunction().searchArray(selPosList,"id",mapId);

                if(selPosListSelPos != -1){
                    selPosList.remove(selPosListSelPos);
                }

            }else{
                checkBox.setChecked(true);
                HashMap<String,String> getMap = mData.get(mDataPos);
                // The map object from mData itself is added, not a copy.
                selPosList.add(getMap);
            }
        }

        // Rebinding resets every box from selPosList, which makes the boxes match the list.
        notifyDataSetChanged();

        if(onItemCheckChangeListener != null){
            onItemCheckChangeListener.itemCheck(extraParentMap,selPosList);
        }
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
