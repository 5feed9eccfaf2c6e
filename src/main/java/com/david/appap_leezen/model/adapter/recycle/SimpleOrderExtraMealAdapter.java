/*
 * Shows one row per add-on group of a dish and keeps what the shopper picked in each group in
 * selExtraDataList. Binding a row parses the group's "items" JSON into its options and looks up
 * any saved picks for that group by "id". It passes both to a new
 * SimpleOrderExtraMealDetailAdapter, which reports each tap back through itemCheck. itemCheck
 * rewrites the group's entry in selExtraDataList and forwards the whole list to
 * OnSelExtraItemListener. mData stays the full option catalogue, while selExtraDataList holds only
 * the chosen options, as JSON text per group.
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
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.json.JsonToData;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderExtraMealAdapter extends RecyclerView.Adapter<SimpleOrderExtraMealAdapter.ViewHolder> implements SimpleOrderExtraMealDetailAdapter.OnItemCheckChangeListener {

    /**
     * Each map is one add-on group, read here for "id", "title", "is_mutually_exclusive" and
     * "items", a JSON array of its options; this adapter never changes these maps.
     */
    private final ArrayList<HashMap<String, String>> mData;
    /**
     * Passed down to every option row of the nested lists; the group rows themselves wrap their
     * content.
     */
    private final int itemHeight;
    private final Context context;
    /**
     * Supplied by the caller and changed in place by itemCheck; each entry is a copy of a group
     * map whose "items" holds only the selected options, and onBindViewHolder reads it to restore
     * check marks.
     */
    private final ArrayList<HashMap<String, String>> selExtraDataList;
    /**
     * Optional; while it is null, changes are only stored in selExtraDataList.
     */
    private OnSelExtraItemListener onSelExtraItemListener;


    public void setOnSelExtraItemListener(OnSelExtraItemListener onSelExtraItemListener) {
        this.onSelExtraItemListener = onSelExtraItemListener;
    }

    public SimpleOrderExtraMealAdapter(Context context, ArrayList<HashMap<String, String>> mData, ArrayList<HashMap<String, String>> selExtraDataList, int itemHeight){

        this.mData = mData;
        this.itemHeight = itemHeight;
        this.context = context;
        this.selExtraDataList = selExtraDataList;
    }

    /**
     * Returns the live list, so the caller sees every later itemCheck change.
     */
    public ArrayList<HashMap<String, String>> getSelExtraDataList() {
        return selExtraDataList;
    }

    @Override
    public void itemCheck(HashMap<String, String> extraMap,ArrayList<HashMap<String, String>> selData) {
        // Serialising first makes the stored entry a snapshot, so later edits to selData reach
        // selExtraDataList only through the next itemCheck call.
        String m_listToJson = new JsonToData().setListToJson(selData);
        // extraMap is the same map object that mData holds for that row (passed in at bind), so
        // a copy is stored here and the row's "items" key in mData keeps the full option list.
        extraMap = new HashMap<>(extraMap);
        extraMap.put("items",m_listToJson);
        int selPos = new ArrayListFunction().searchArray(selExtraDataList,"id",extraMap.get("id"));
        if(selPos != -1){
            if(selData.size() == 0){
                selExtraDataList.remove(selPos);
            }else {
                selExtraDataList.set(selPos,extraMap);
            }

        }else{

            selExtraDataList.add(extraMap);
        }

        if(onSelExtraItemListener != null){
            // The listener receives the same live list object, not a copy.
            onSelExtraItemListener.selExtraList(selExtraDataList);
        }
    }

    public interface OnSelExtraItemListener{
        void selExtraList(ArrayList<HashMap<String, String>> selExtraList);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView content;
        RecyclerView recyDetail;

        public ViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.txt_list_order_sel_extra_title);
            content = view.findViewById(R.id.txt_list_order_sel_extra_content);
            recyDetail = view.findViewById(R.id.recy_list_order_sel_extra);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_sel_extra,parent,false);

        // The group row wraps its content so its height follows the nested option list.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final HashMap<String, String> listMap = mData.get(position);
        // The group's full option list, rebuilt from JSON on every bind.
        ArrayList<HashMap<String, String>> dataList = new JsonToData().jsonArrayToArrayList(listMap.get("items"));

        String is_mutually_exclusive = listMap.get("is_mutually_exclusive");
        SimpleOrderExtraMealDetailAdapter.ViewType viewType;
        String showContentStr = listMap.get("title");
        // Only the exact string "true" makes the group single-choice; any other value gives
        // multi-choice. The matching prefix is put in front of the title for the content line.
        if(is_mutually_exclusive.equals("true")){
            showContentStr = "任選一項" + showContentStr;
            viewType = SimpleOrderExtraMealDetailAdapter.ViewType.SINGLE;
        }else{
            showContentStr = "任選多項" + showContentStr;
            viewType = SimpleOrderExtraMealDetailAdapter.ViewType.MULTI;
        }

        holder.name.setText(listMap.get("title"));
        holder.content.setText(showContentStr);

        holder.recyDetail.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        // Restores earlier picks for this group by "id"; with no stored entry the list starts
        // empty and nothing shows as checked.
        int selPos = new ArrayListFunction().searchArray(selExtraDataList,"id",listMap.get("id"));
        ArrayList<HashMap<String, String>> selPosList;

        if(selPos != -1){
            HashMap<String, String> selMap = selExtraDataList.get(selPos);
            selPosList = new JsonToData().jsonArrayToArrayList(selMap.get("items"));
        }else{
            selPosList = new ArrayList<>();
        }

        // A new nested adapter is built on every bind with a freshly parsed selection list that it
        // then owns. listMap is passed as the parent map so that itemCheck can tell which group
        // changed.
        SimpleOrderExtraMealDetailAdapter simpleOrderExtraMealDetailAdapter = new SimpleOrderExtraMealDetailAdapter(viewType,listMap,dataList,selPosList,itemHeight);
        simpleOrderExtraMealDetailAdapter.setOnItemClickListener(this);
        holder.recyDetail.setAdapter(simpleOrderExtraMealDetailAdapter);
    }

    public ArrayList<HashMap<String, String>> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
