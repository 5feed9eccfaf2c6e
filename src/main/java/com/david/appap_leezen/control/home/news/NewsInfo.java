/*
 * Shows one news item in full. The extras carry it as JSON text under "news_data", which supplies
 * the title, the date, an optional picture URL and an HTML body. The body is wrapped in a page,
 * Base64-encoded and loaded into the web view. onCreate runs init before setView because setView
 * writes into the views that init looks up. The screen closes itself when no extras arrive or the
 * back button is tapped.
 */
package com.david.appap_leezen.control.home.news;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.squareup.picasso.Picasso;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfo extends ACappActivity implements View.OnClickListener {

    /**
     * 各view tag
     */
    private final String TAG_BTN_BACK = "btn_back";
    /**
     * 各view 宣告
     */
    private ImageView imPic;
    private TextView txtTitle, txtDate;
    private AdvancedWebView webContent;

    /**
     * =======================================================================================
     * 生命週期「onCreate」
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info);
        //==========
        init();
        // setView must follow init; it fills txtTitle, txtDate, webContent and imPic, which are
        // still null before init runs.
        setView();

        setTitle("最新消息");
    }


    /**
     * =======================================================================================
     * 初始化參數、變數
     */
    private void init() {
        /**
         * view 抓取 以及設置
         */
        // 工具列
        setActionBarItem(R.id.view_news_info_bar);
        ImageView butBack = getButBack();
        // 消息標題
        txtTitle = findViewById(R.id.txt_news_info_title);
        // 消息發布時間
        txtDate = findViewById(R.id.txt_news_info_date);
        // 消息內容
        webContent = findViewById(R.id.webview);
        // 消息圖片
        imPic = findViewById(R.id.im_news_info_pic);


        /**
         * WebView 設置
         */
        // 啟用 JavaScript
        webContent.getSettings().setJavaScriptEnabled(true);

        // 啟用 JavaScript 透過脚本打開新視窗
        webContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 禁止 在 Web 內容中消耗不安全的内容（HTTPS sites loading HTTP resources）
        webContent.setMixedContentAllowed(false);

        /**
         * 監聽綁定
         */
        // 工具列
        {
            // 返回
            butBack.setTag(TAG_BTN_BACK);
            butBack.setOnClickListener(this);

        }
    }


    /**
     * =======================================================================================
     * 設置view
     */
    private void setView() {
        Bundle bundle = getIntent().getExtras();

        // With no extras or an empty extras bundle the screen finishes and nothing is loaded,
        // though onCreate still goes on to set the title.
        if (bundle == null || bundle.keySet().size() == 0) {
            finish();
        }else {
            // The list fragment stores the item as a String, so String.valueOf gives the text
            // back; a missing key yields the text "null", which is not a JSON object and ends in
            // the catch below.
            String newsDataJson =  String.valueOf(bundle.getSerializable("news_data"));
            try {
                JSONObject newsDataObj = new JSONObject(newsDataJson);

                // getString throws when a key is absent, so a missing image_url, body, subject or
                // start_date stops the block there and leaves the later views unfilled.
                String imageUrl = newsDataObj.getString("image_url");
                String newsContentHTML = "<html><body>" + newsDataObj.getString("body") +"</body></html>";
                // The markup is sent as Base64 text together with the "base64" encoding argument
                // of loadData, so it is not read as percent-encoded data.
                String encodeHtml = Base64.encodeToString(newsContentHTML.getBytes(), Base64.NO_PADDING);

                txtTitle.setText(newsDataObj.getString("subject"));
                txtDate.setText(newsDataObj.getString("start_date"));

                webContent.loadData(encodeHtml,"text/html", "base64");

                // An empty image URL skips Picasso and leaves the picture view as the layout
                // defines it.
                if (!imageUrl.equals("")){
                    Picasso.get()
                            .load(imageUrl)
                            .into(imPic);
                }

            } catch (JSONException e) {
                // Parse errors are only logged; the screen stays open with whatever was filled in
                // before the failure.
                e.printStackTrace();
            }
        }
    }


    /**
     * =======================================================================================
     * 監聽點擊事件「onClick」
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        // Branches on the view id rather than the tag; the back button bound in init is the only
        // view given this listener here.
        switch (v.getId()) {


            // 返回
            case R.id.im_action_bar_pre: {
                finish();
                break;
            }
        }
    }

}
