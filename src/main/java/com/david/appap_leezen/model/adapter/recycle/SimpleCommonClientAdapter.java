/*
 * Lists CommonClientDto entries as rows that show each client's name. Every row is full width and
 * uses the height given to the constructor. Tapping a row passes that row's dto to the registered
 * OnItemClickListener, and with no listener registered the tap is ignored.
 */
package com.david.appap_leezen.model.adapter.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.entity.dto.CommonClientDto;

import java.util.ArrayList;

public class SimpleCommonClientAdapter extends RecyclerView.Adapter<SimpleCommonClientAdapter.ViewHolder> {

    /**
     * Held by reference and indexed by position. After changing it through getData(), the caller
     * must notify this adapter.
     */
    private final ArrayList<CommonClientDto> mData;
    private OnItemClickListener onItemClickListener;
    private final int itemHeight;

    public SimpleCommonClientAdapter(ArrayList<CommonClientDto> mData, int itemHeight) {
        this.mData = mData;
        this.itemHeight = itemHeight;
    }

    public interface OnItemClickListener {
        void clientInfoClick(CommonClientDto dto);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
       LinearLayout itemView;
       TextView txtClientName;

        public ViewHolder(View view){
            super(view);
            // This field hides the inherited RecyclerView.ViewHolder.itemView. Inside this
            // adapter, holder.itemView therefore means the view found by this id, and the click
            // listener is attached to that view.
            itemView = view.findViewById(R.id.view_list_common_client_url_item);
            txtClientName = view.findViewById(R.id.txt_list_common_client_url);
        }
    }

    @NonNull
    @Override
    public SimpleCommonClientAdapter.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_common_client_url, parent ,false);
        // These params replace the inflated root's own, so itemHeight (in pixels) fixes the height
        // of every row. For example, 120 gives 120 px rows whatever the XML says.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        view.setLayoutParams(layoutParams);
        return new SimpleCommonClientAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SimpleCommonClientAdapter.ViewHolder holder, int position) {
        CommonClientDto item = this.mData.get(position);
        holder.txtClientName.setText(item.name);
        // Each bind creates a new listener that captures the dto at this position, so a recycled
        // row always reports its current item.
        holder.itemView.setOnClickListener(new OnCacheItemClick(item));
    }

    public ArrayList<CommonClientDto> getData(){
        return mData;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    private class OnCacheItemClick implements View.OnClickListener {

        private final CommonClientDto commonClientDto;

        public OnCacheItemClick(CommonClientDto dto) {
            this.commonClientDto = dto;
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.clientInfoClick(commonClientDto);
            }
        }
    }
}
