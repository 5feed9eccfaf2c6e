/*
 * Shows a list of payment cards in a RecyclerView, in one of three modes: DEFAULT and SELECT hide
 * the delete and set-default buttons, and EDITED shows them. onBindViewHolder fills each card,
 * stores the position of a card whose IsDefault flag is set in selPos, and records each bound
 * holder by position in viewHolderMap so that changeViewType and changeSelCard can restyle visible
 * rows directly. Delete and set-default taps pass the bound card to the registered listeners. In
 * SELECT mode a tap on the card face moves the selection, rewrites IsDefault across the list and
 * rebinds every row.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.MwdCardDto;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleMwdCardAdapter extends RecyclerView.Adapter<SimpleMwdCardAdapter.ViewHolder> {

    private final ArrayList<MwdCardDto.CardDto> mData;
    private final int itemHeight;
    private final Context context;
    private final String TAG_BTN_CANCEL_CARD = "btn_cancel";
    private final String TAG_BTN_SET_CARD_DEFAULT = "btn_set_card_default";
    private final String TAG_BTN_SEL_CARD = "btn_sel_card";
    private OnCardDelListener onCardDelListener;
    private OnCardDefaultChangeListener onCardDefaultChangeListener;
    /**
     * Holder last bound at each adapter position, filled in onBindViewHolder; an entry is replaced
     * on each rebind of that position and is not removed here.
     */
    private final HashMap<Integer, ViewHolder> viewHolderMap;
    /**
     * Position of the selected card; starts at 0 and is set either when a card with IsDefault true
     * is bound or by a card-face tap in SELECT mode.
     */
    private int selPos;
    public enum ViewType {DEFAULT, EDITED, SELECT}
    public ViewType viewType;

    public SimpleMwdCardAdapter(ViewType viewType, Context context, ArrayList<MwdCardDto.CardDto> mData, int itemHeight) {
        this.mData = mData;
        this.itemHeight = itemHeight;
        this.context = context;
        this.viewType = viewType;
        this.viewHolderMap = new HashMap<>();
    }

    public void setOnCardDelListener(OnCardDelListener onCardDelListener) {
        this.onCardDelListener = onCardDelListener;
    }

    public void setOnCardDefaultChangeListener(OnCardDefaultChangeListener onCardDefaultChangeListener) {
        this.onCardDefaultChangeListener = onCardDefaultChangeListener;
    }

    /**
     * Makes the card at selPos the only one with IsDefault true and dims every other mapped holder
     * to 0.7 alpha, then calls notifyDataSetChanged so all rows rebind from the updated flags.
     */
    private void changeSelCard() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).IsDefault = i == selPos;
        }
        for (int key : viewHolderMap.keySet()) {
            ViewHolder single = viewHolderMap.get(key);
            if (key == selPos) {
                single.cardView.setAlpha(1.0f);
            } else {
                single.cardView.setAlpha(0.7f);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the card at selPos; on an empty list ArrayList.get throws IndexOutOfBoundsException.
     */
    public MwdCardDto.CardDto getSelCardData() {
        return mData.get(selPos);
    }

    /**
     * Switches DEFAULT to EDITED and every other mode, SELECT included, to DEFAULT, then restyles
     * each mapped holder at once without a rebind.
     */
    public void changeViewType() {
        if (viewType == ViewType.DEFAULT) {
            viewType = ViewType.EDITED;
        } else {
            viewType = ViewType.DEFAULT;
        }
        for (int key : viewHolderMap.keySet()) {
            ViewHolder singleViewHolder = viewHolderMap.get(key);
            changeSingleView(singleViewHolder);
        }
    }

    /**
     * Only EDITED shows the delete icon and the set-default button; DEFAULT and SELECT share the
     * hidden case.
     */
    private void changeSingleView(ViewHolder viewHolder) {
        switch (viewType) {
            case DEFAULT:
            case SELECT:
                viewHolder.delCard.setVisibility(View.GONE);
                viewHolder.btnSetDefault.setVisibility(View.GONE);
                break;
            case EDITED:
                viewHolder.delCard.setVisibility(View.VISIBLE);
                viewHolder.btnSetDefault.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_mwd_pay_card, parent, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 先得到關鍵的資料
        int pos = holder.getAdapterPosition();
        // pos comes from the holder's adapter position, while the card background, the
        // viewHolderMap key and the card-face listener below use the position argument.
        MwdCardDto.CardDto cardData = mData.get(pos);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.viewCardItem.getLayoutParams();

        // 根據是否為預設卡設定按鈕的背景及文字顏色
        Drawable btnBackground;
        int btnTextColor;
        // A default card gets the gray filled button with white text, full opacity and the
        // already-set label, and claims selPos; any other card gets the white button in the system
        // color, 0.7 alpha and the set-as-default label.
        if (cardData.IsDefault) {
            btnBackground = context.getDrawable(R.drawable.custom_background_btn_square_line_gray_full_gray);
            btnTextColor = context.getColor(R.color.white);
            holder.cardView.setAlpha(1.0f);
            holder.btnSetDefault.setText("已設定為預設信用卡");
            selPos = pos;
        } else {
            btnBackground = context.getDrawable(R.drawable.custom_background_btn_square_line_sys_color_full_white);
            btnTextColor = context.getColor(R.color.sys_color);
            holder.cardView.setAlpha(0.7f);
            holder.btnSetDefault.setText("設為預設信用卡");
        }

        holder.btnSetDefault.setBackground(btnBackground);
        holder.btnSetDefault.setTextColor(btnTextColor);
        changeSingleView(holder);

        // 依照不同種放給定類型的背景
        int totalCardTypes = 3;
        // Cycles through three card backgrounds by position: position 4 gives 4 % 3 = 1, so type
        // 2; a remainder of 0 keeps the type 1 default.
        int currentCardType = position % totalCardTypes;
        int rid = R.drawable.custom_background_card_type_1;
        switch (currentCardType) {
            case 1:  rid = R.drawable.custom_background_card_type_2;  break;
            case 2:  rid = R.drawable.custom_background_card_type_3;  break;
        }
        holder.cardView.setBackground(context.getDrawable(rid));
        holder.cardName.setText(cardData.CardName);
        holder.cardNum.setText(cardData.CardNumber);

        // 需要一個一對一的index map,
        viewHolderMap.put(position, holder);

        // 設定簡單的TAG
        holder.delCard.setTag(TAG_BTN_CANCEL_CARD);
        holder.btnSetDefault.setTag(TAG_BTN_SET_CARD_DEFAULT);
        holder.cardView.setTag(TAG_BTN_SEL_CARD);

        holder.delCard.setOnClickListener(new OnCacheItemClick(cardData));
        holder.btnSetDefault.setOnClickListener(new OnCacheItemClick(cardData));
        if (viewType.equals(ViewType.SELECT)) {
            // Card-face taps are wired only in SELECT mode and carry the position, so a tap can
            // move selPos.
            holder.cardView.setOnClickListener(new OnCacheItemClick(position));
        }
    }

    public ArrayList<MwdCardDto.CardDto> getmData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Built with either a card, for delete and set-default, or a position, for card-face
     * selection; onClick picks the action by the clicked view's id and reads only the field that
     * the matching constructor filled.
     */
    private class OnCacheItemClick implements View.OnClickListener {

        private int selDataPos;
        private MwdCardDto.CardDto cardDto;

        public OnCacheItemClick(int selDataPos) {
            this.selDataPos = selDataPos;
        }

        public OnCacheItemClick(MwdCardDto.CardDto cardDto) {
            this.cardDto = cardDto;
        }

        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            int id = v.getId();
            if (id == R.id.im_list_mwd_pay_card_del_card) {
                if (onCardDelListener != null) { onCardDelListener.cardDel(cardDto); }
            } else if (id == R.id.btn_list_mwd_pay_card_set_default) {
                if (onCardDefaultChangeListener != null) { onCardDefaultChangeListener.setCardDefault(cardDto); }
            } else if (id == R.id.view_card_info_background) {
                // Moves the selection to the stored position, then refreshes every row's default
                // flag and opacity.
                selPos = this.selDataPos;
                changeSelCard();
            }
        }
    }

    /**
     * The card face, name and number are looked up inside the nested info view, not from the row
     * root.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout viewCardItem;
        ImageView delCard;
        Button btnSetDefault;
        LinearLayout cardView;
        TextView cardName;
        TextView cardNum;

        public ViewHolder(View itemView) {
            super(itemView);
            viewCardItem = itemView.findViewById(R.id.view_list_mwd_pay_card_item);
            delCard = itemView.findViewById(R.id.im_list_mwd_pay_card_del_card);
            btnSetDefault = itemView.findViewById(R.id.btn_list_mwd_pay_card_set_default);
            View v = itemView.findViewById(R.id.view_list_mwd_pay_info);
            cardView = v.findViewById(R.id.view_card_info_background);
            cardName = v.findViewById(R.id.txt_card_info_name);
            cardNum = v.findViewById(R.id.txt_card_info_num);
        }
    }

    public interface OnCardDelListener {
        void cardDel(MwdCardDto.CardDto cardDto);
    }

    public interface OnCardDefaultChangeListener {
        void setCardDefault(MwdCardDto.CardDto cardDto);
    }


}
