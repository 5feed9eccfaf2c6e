/*
 * Lists news items from a JSON array in the fragment arguments under "data_list", one adapter row
 * per element, and opens NewsInfo when a row is tapped. onCreateView inflates the layout, then
 * init looks up the list and date views, then setDataType builds the adapter. That order matters
 * because setView needs recyOrder to be set. A tapped row arrives as a String and is forwarded
 * under "news_data", the key NewsInfo reads back and parses as a JSON object.
 */
package com.david.appap_leezen.control.home.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.helper.custom.HistoryDateHelper;
import com.david.appap_leezen.model.adapter.recycle.NewsInfoAdapter;
import com.david.appap_leezen.model.custom.fragment.ACFragment;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsInfoFragment extends ACFragment implements NewsInfoAdapter.OnOrderItemClickListener {

    /**
     * view tag
     */
    private final String DATA_ORDER_HISTORY = "get_order_history";
    private final String TAG_BTN_CHANGE_DATE = "change_date";
    /**
     * 各view 宣告
     */
    private View view;
    private SwipeRefreshLayout swipeView;
    private RecyclerView recyOrder;
    private TextView txtStartDate, txtEndDate;
    private LoadDialog loadDialog;
    private String[] searchKeyArray;
    private HistoryDateHelper.HistoryDateDto historyDateDto;

    /**
     * =======================================================================================
     * 建立 Fragment View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_news_info, container, false);
        //==========
        init();
        // Runs after init so recyOrder already exists when setView attaches the adapter.
        setDataType();
        return view;
    }

    /**
     * =======================================================================================
     * 初始化參數、變數
     */
    private void init() {
        /**
         * View
         */
        recyOrder = view.findViewById(R.id.recy_order_history_list);
        // Rows stack vertically, top to bottom and not reversed; a RecyclerView without a layout
        // manager would show no rows.
        recyOrder.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        txtStartDate = view.findViewById(R.id.txt_order_history_start_date);
        txtEndDate = view.findViewById(R.id.txt_order_history_end_date);
        swipeView = view.findViewById(R.id.swipe_order_history);
        LinearLayout viewChangeDate = view.findViewById(R.id.view_order_history_change_date);

        /**
         * 監聽綁定
         */
        viewChangeDate.setTag(TAG_BTN_CHANGE_DATE);

    }


    /**
     * =======================================================================================
     * 設置訂單 View
     *
     * @param dataList
     */
    private void setView(Serializable dataList) {
        // A null argument becomes the text "null", which is not a JSON array, so parsing fails and
        // the list gets no adapter.
        String newsDataJson = String.valueOf(dataList);
        try {
            JSONArray dataJsonAry = new JSONArray(newsDataJson);
            NewsInfoAdapter adapter = new NewsInfoAdapter(getContext(), dataJsonAry, getItemHeight(1));
            // The fragment registers itself so row taps reach orderClick.
            adapter.setOnOrderItemClickListener(this);
            recyOrder.setAdapter(adapter);

        } catch (JSONException e) {
            // A malformed array is only logged and the list stays empty.
            e.printStackTrace();
        }


    }

    /**
     * 讀取類型&消息資料
     */
    private void setDataType() {
        //抓取bundle資料
        Bundle bundle = getArguments();
        // No arguments, or an empty bundle, leave the list without an adapter.
        if (bundle != null && bundle.keySet().size() != 0) {
            Serializable dataList = bundle.getSerializable("data_list");
            setView(dataList);
        }

    }

    /**
     * =======================================================================================
     * 各訂單監聽事件「orderClick」
     *
     * @param data
     */
    @Override
    public void orderClick(String data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The item travels as a Serializable String; NewsInfo turns it back into text with
        // String.valueOf before parsing it as a JSON object.
        bundle.putSerializable("news_data", data);
        // getActivity is null when the fragment is detached, so this call needs the fragment to
        // still be attached when a row is tapped.
        intent.setClass(getActivity().getApplicationContext(), NewsInfo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
