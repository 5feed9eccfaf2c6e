/*
 * Lists member tickets, each a string map, in one of two modes chosen by the viewType string
 * passed to the constructor: "use" for tickets already used and "un_use" for tickets still held.
 * Binding fills in the name, ticket type, kind and an HTML description, then sets the date line
 * and the button's state according to the mode. The name, content, remark, date and button views
 * each get a click listener. That listener reports the mode and the row's map to
 * OnTicketClickListener.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.helper.custom.TicketHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleMemberTicketAdapter extends RecyclerView.Adapter<SimpleMemberTicketAdapter.ViewHolder> {

    private final ArrayList<HashMap<String, String>> mData;
    private OnTicketClickListener onTicketClickListener;
    private OnTicketUseListener onTicketUseListener;
    private final int itemHeight;
    /**
     * This tag is set on every clickable view in onBindViewHolder.
     */
    private final String TAG_BTN_INFO = "btn_info";
    private final String TAG_BTN_USE = "btn_use";
    /**
     * Mode string. Any value other than "use" or "un_use" leaves the date line empty and the
     * button untouched, and a null value makes the String switch in onBindViewHolder throw
     * NullPointerException.
     */
    private final String viewType;

    public SimpleMemberTicketAdapter(String viewType, ArrayList<HashMap<String, String>> data, int itemHeight) {
        this.mData = data;
        this.itemHeight = itemHeight;
        this.viewType = viewType;
    }

    public interface OnTicketClickListener {
        void ticketInfo(String ticketInfo, HashMap<String, String> dataMap);
    }

    public interface OnTicketUseListener {
        void ticketUse(String ticketInfo, HashMap<String, String> dataMap);
    }

    public void setOnTicketClickListener(OnTicketClickListener ticketClickListener) {
        this.onTicketClickListener = ticketClickListener;
    }

    public void setOnTicketUseListener(OnTicketUseListener onTicketUseListener) {
        this.onTicketUseListener = onTicketUseListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
       TextView name;
       TextView content;
       TextView remark;
       TextView type;
       TextView useDate;
       Button btnUse;

        public ViewHolder(@NonNull View view){
            super(view);
            name = view.findViewById(R.id.txt_list_member_tickets_name);
            content = view.findViewById(R.id.txt_list_member_tickets_content);
            remark = view.findViewById(R.id.txt_list_member_tickets_remark);
            type = view.findViewById(R.id.txt_list_member_tickets_type);
            useDate = view.findViewById(R.id.txt_list_member_tickets_use_date);
            btnUse = view.findViewById(R.id.btn_list_member_tickets);
        }
    }

    /**
     * Routes clicks from several views to one callback, so tapping the button or any of the texts
     * opens the same ticket info.
     */
    private class OnCacheItemClick implements View.OnClickListener {

        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }
        @Override
        public void onClick(View view) {
            view.getTag().toString();
            // Only views whose id is listed here reach the callback. All five ids that binding
            // wires up fall through to the same call.
            switch (view.getId()){
                case R.id.txt_list_member_tickets_name:
                case R.id.txt_list_member_tickets_content:
                case R.id.txt_list_member_tickets_remark:
                case R.id.txt_list_member_tickets_use_date:
                case R.id.btn_list_member_tickets:
                    if (onTicketClickListener != null) {
                        // Passes the adapter's mode string, not the int view type, as the first
                        // argument.
                        onTicketClickListener.ticketInfo(viewType, dataMap);
                    }
                    break;
            }
        }
    }

    @NonNull
    @Override
    public SimpleMemberTicketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_member_tickets, parent ,false);
        // RelativeLayout params with a 40 px topMargin replace the inflated root's params. This
        // gives every ticket the fixed itemHeight and a gap above it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        layoutParams.topMargin = 40;
        view.setLayoutParams(layoutParams);
        return new SimpleMemberTicketAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleMemberTicketAdapter.ViewHolder holder, int position) {
        HashMap<String, String> item = this.mData.get(position);
        holder.name.setText(item.get("name"));
        holder.content.setText(item.get("ticket_type"));
        holder.type.setText(item.get("ticket_kind"));
        // Html.fromHtml renders the description's markup, such as <br> or <b>, into styled text.
        holder.remark.setText(Html.fromHtml(item.get("description")));

        String strUseDate = "";
        switch (viewType) {
            // A used ticket shows its use time and a disabled button labelled as used.
            case "use":
                strUseDate = "使用日期：" + item.get("use_time");
                holder.btnUse.setText("已使用");
                holder.btnUse.setEnabled(false);
                break;
            case "un_use":
                // TicketHelper decides from the row's map whether the button is shown. INVISIBLE
                // rather than GONE keeps the button's space, so the layout does not shift.
                if(!TicketHelper.checkTicketCanUse(item)){
                    holder.btnUse.setVisibility(View.INVISIBLE);
                }else {
                    holder.btnUse.setVisibility(View.VISIBLE);
                }
                // The valid range is begin_date and end_date joined by a full-width tilde after
                // the label.
                strUseDate = "有效日期：" + item.get("begin_date") + "～" + item.get("end_date");
                break;
        }
        holder.useDate.setText(strUseDate);

        // Every clickable view gets the same info tag. onClick chooses what to do by view id, not
        // by tag.
        holder.name.setTag(TAG_BTN_INFO);
        holder.remark.setTag(TAG_BTN_INFO);
        holder.useDate.setTag(TAG_BTN_INFO);
        holder.content.setTag(TAG_BTN_INFO);
        holder.btnUse.setTag(TAG_BTN_INFO);
        // Each bind creates five separate listener objects, and each captures this position's map,
        // so recycled rows report their current ticket. The type text gets no listener.
        holder.useDate.setOnClickListener(new SimpleMemberTicketAdapter.OnCacheItemClick(item));
        holder.name.setOnClickListener(new SimpleMemberTicketAdapter.OnCacheItemClick(item));
        holder.content.setOnClickListener(new SimpleMemberTicketAdapter.OnCacheItemClick(item));
        holder.remark.setOnClickListener(new SimpleMemberTicketAdapter.OnCacheItemClick(item));
        holder.btnUse.setOnClickListener(new SimpleMemberTicketAdapter.OnCacheItemClick(item));
    }

    /**
     * Returns the live list, not a copy, so edits made through it need a notify call on this
     * adapter.
     */
    public  ArrayList<HashMap<String, String>> getData(){
        return mData;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

}
