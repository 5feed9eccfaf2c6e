/*
 * Shows a list of tickets, each a string map, in one of two modes. In USE mode a row offers a use
 * button and opens a detail dialog when its name, date or image is tapped; in CANCEL mode a row
 * shows a delete icon instead. Choosing a ticket, whether by the button or from the dialog, goes
 * through changeSelTicket, which stores it as selTicket and reports it to the select listener.
 * Deleting goes through delSelTicket and the unselect listener. uiMap remembers the last holder
 * bound for each ticket id, so use buttons can be shown again without a rebind.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.net.Uri;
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
import com.david.appap_leezen.control.dialog.TicketDialog;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.utill.arraylist.ArrayListFunction;
import com.david.appap_leezen.utill.image.RoundTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleOrderTicketAdapter extends RecyclerView.Adapter<SimpleOrderTicketAdapter.ViewHolder> {
    private final String TAG_BTN_USE = "btn_use";
    private final String TAG_BTN_CANCEL = "cancel";
    private final String TAG_BTN_SHOW_INFO = "tag_btn_show_info";

    private ArrayList<HashMap<String, String>> mData;
    /**
     * The five-argument constructor fills this with the usable tickets, and it then becomes mData.
     * This way the filtering and the removal of the selected ticket do not change the caller's
     * list.
     */
    private final ArrayList<HashMap<String, String>> tempData = new ArrayList<>();
    private OnSelTicketListener onSelTicketListener;
    private OnUnSelTicketListener onUnSelTicketListener;
    private final int itemHeight;
    private final ViewTYpe viewTYpe;
    /**
     * Maps each ticket id to the holder it was last bound to. Entries are added in
     * onBindViewHolder and are not removed here, so a recycled holder can also stay listed under
     * an older id.
     */
    private HashMap<String, SimpleOrderTicketAdapter.ViewHolder> uiMap;
    private HashMap<String, String> selTicket;
    private ACappActivity aCappActivity;

    /**
     * Builds the rows from tickets whose can_use value is exactly "true", so every map needs a
     * can_use entry. In USE mode the currently selected ticket, matched by id, is left out of the
     * rows. For example, three usable tickets that include the selected one leave two rows.
     */
    public SimpleOrderTicketAdapter(ViewTYpe viewTYpe, ACappActivity activityContext, ArrayList<HashMap<String, String>> mData, HashMap<String, String> selTicket, int itemHeight) {
        this.mData = mData;
        this.viewTYpe = viewTYpe;
        this.itemHeight = itemHeight;
        this.selTicket = selTicket;

        // keep only tickets that can be used
        for (int i = 0; i < this.mData.size(); i++) {

            if (this.mData.get(i).get("can_use").equals("true")) {
                this.tempData.add(this.mData.get(i));
            }
        }

        this.mData = tempData;

        if (selTicket != null && viewTYpe == ViewTYpe.USE) {
            // A result of -1 from searchArray is treated as not found and leaves the list
            // unchanged.
            int pos = new ArrayListFunction().searchArray(this.mData, "id", this.selTicket.get("id"));

            if (pos != -1) {
                this.mData.remove(pos);
            }
        }

        this.aCappActivity = activityContext;
        this.uiMap = new HashMap<>();
    }

    /**
     * Keeps the caller's list as it is, with no can_use filter and no selected ticket. This form
     * leaves aCappActivity null; CANCEL-mode binds attach no handler that opens the dialog.
     */
    public SimpleOrderTicketAdapter(ViewTYpe viewTYpe, ArrayList<HashMap<String, String>> mData, int itemHeight) {
        this.mData = mData;
        this.viewTYpe = viewTYpe;
        this.itemHeight = itemHeight;
        this.uiMap = new HashMap<>();
    }

    public void setOnSelTicketListener(OnSelTicketListener onSelTicketListener) {
        this.onSelTicketListener = onSelTicketListener;
    }

    public void setOnUnSelTicketListener(OnUnSelTicketListener onUnSelTicketListener) {
        this.onUnSelTicketListener = onUnSelTicketListener;
    }

    /**
     * Shows the use button on every row held in uiMap, records data as the selected ticket and
     * then informs the select listener. The list of rows is not changed here.
     */
    public void changeSelTicket(HashMap<String, String> data) {

        for (String key : this.uiMap.keySet()) {
            SimpleOrderTicketAdapter.ViewHolder uiData = this.uiMap.get(key);
            uiData.btnUse.setVisibility(View.VISIBLE);
        }

        this.selTicket = data;
        String targetKey = data.get("id");

        if (onSelTicketListener != null) {
            onSelTicketListener.ticketSelect(data);
        }
    }

    public void removeData(HashMap<String, String> data) {
        // A null or empty map is ignored. Otherwise the row with the same id is removed if
        // present, and the whole list is redrawn.
        if (data != null && data.keySet().size() > 0) {
            int pos = new ArrayListFunction().searchArray(this.mData, "id", data.get("id"));

            if (pos != -1) {
                this.mData.remove(pos);
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection and shows the use button again on the row last bound for this id. That
     * id must have been bound already, because the map lookup result is used directly.
     */
    public void setTicketCanSelect(HashMap<String, String> data) {
        this.selTicket = null;
        String targetKey = data.get("id");
        uiMap.get(targetKey).btnUse.setVisibility(View.VISIBLE);
    }

    /**
     * delSelTicket and addSelTicket treat mData as holding at most the one selected ticket. This
     * one empties the list and then reports the given ticket to the unselect listener.
     */
    public void delSelTicket(HashMap<String, String> data) {
        this.mData.clear();
        this.notifyDataSetChanged();

        if (onUnSelTicketListener != null) {
            onUnSelTicketListener.ticketUnSelect(data);
        }
    }

    /**
     * Replaces all rows with the single given ticket and redraws.
     */
    public void addSelTicket(HashMap<String, String> data) {
        this.mData.clear();
        this.mData.add(data);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SimpleOrderTicketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_order_ticket, parent, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight);
        // Adds a 20-pixel top margin between rows, with the height fixed at itemHeight.
        lp.topMargin = 20;
        view.setLayoutParams(lp);
        return new SimpleOrderTicketAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleOrderTicketAdapter.ViewHolder holder, final int position) {
        final HashMap<String, String> data = this.mData.get(position);

        // Every bind sets the visibility of both buttons, so a recycled holder does not keep the
        // other mode's state.
        switch (this.viewTYpe) {
            case USE:
                holder.btnUse.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.GONE);

                holder.name.setTag(TAG_BTN_SHOW_INFO);
                holder.useDate.setTag(TAG_BTN_SHOW_INFO);
                holder.image.setTag(TAG_BTN_SHOW_INFO);

                holder.name.setOnClickListener(new OnCacheItemClick(data));
                holder.useDate.setOnClickListener(new OnCacheItemClick(data));
                holder.image.setOnClickListener(new OnCacheItemClick(data));

                break;
            case CANCEL:
                holder.btnUse.setVisibility(View.GONE);
                holder.del.setVisibility(View.VISIBLE);
                break;
        }

        // Registers this holder under the ticket id, and a later bind of the same id replaces it.
        this.uiMap.put(data.get("id"), holder);

        String useDateMap = "開始日期：" + data.get("begin_date") + "\n" + "結束日期：" + data.get("end_date");

        holder.name.setText(data.get("name"));
        holder.useDate.setText(useDateMap);

        // Picasso loads image_url into the image, cropped to fill it with all corners rounded. The
        // built-in ticket picture is shown while loading and on error.
        Picasso.get().load(Uri.parse(data.get("image_url"))).centerCrop().fit()
                .transform(new RoundTransform(17f, RoundTransform.RoundType.ALL))
                .error(R.drawable.im_sys_ticket)
                .placeholder(R.drawable.im_sys_ticket).into(holder.image);

        holder.btnUse.setTag(TAG_BTN_USE);
        holder.del.setTag(TAG_BTN_CANCEL);

        holder.btnUse.setOnClickListener(new OnCacheItemClick(data));
        holder.del.setOnClickListener(new OnCacheItemClick(data));
    }

    public ArrayList<HashMap<String, String>> getData() {
        return this.mData;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    private class OnCacheItemClick implements View.OnClickListener {
        private final HashMap<String, String> dataMap;

        public OnCacheItemClick(HashMap<String, String> dataMap) {
            this.dataMap = dataMap;
        }

        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();

            // Dispatches by view id. Tapping the name, date or image opens TicketDialog, whose use
            // callback selects the ticket just as the use button does. The delete icon goes
            // through delSelTicket.
            switch (view.getId()) {
                case R.id.txt_list_order_ticket_name:
                case R.id.txt_list_order_ticket_use_date:
                case R.id.im_list_order_ticket_image:
                    new TicketDialog.Builder(aCappActivity.getSupportFragmentManager())
                            .setDataMap(dataMap)
                            .setOnTicketUseListener(new TicketDialog.OnTicketUseListener() {
                                @Override
                                public void useTicket() {
                                    changeSelTicket(dataMap);
                                }
                            }).show();

                    break;
                case R.id.view_list_order_ticket_use:
                    changeSelTicket(this.dataMap);
                    break;
                case R.id.im_list_order_ticket_del:
                    delSelTicket(this.dataMap);
                    break;
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView useDate;
        ImageView del;
        LinearLayout btnUse;

        public ViewHolder(@NonNull View view) {
            super(view);

            image = view.findViewById(R.id.im_list_order_ticket_image);
            name = view.findViewById(R.id.txt_list_order_ticket_name);
            useDate = view.findViewById(R.id.txt_list_order_ticket_use_date);
            del = view.findViewById(R.id.im_list_order_ticket_del);
            btnUse = view.findViewById(R.id.view_list_order_ticket_use);
        }
    }

    public interface OnSelTicketListener {
        void ticketSelect(HashMap<String, String> data);
    }

    public interface OnUnSelTicketListener {
        void ticketUnSelect(HashMap<String, String> data);
    }

    /**
     * USE rows let the user choose a ticket, and CANCEL rows remove the chosen one.
     */
    public enum ViewTYpe {
        USE, CANCEL
    }
}
