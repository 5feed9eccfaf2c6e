/*
 * Shows the full text of one message: its title, time and body come from a string map passed in
 * the launching intent's extras under "data_info". onCreate sets the layout, init binds the views
 * and the back button, and setView fills the fields. If the intent has no extras, the screen
 * closes at once. The back arrow ends the activity.
 */
package com.david.appap_leezen.control.home.message;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.model.custom.activity.ACappActivity;

import java.util.HashMap;

public class MessageInfo extends ACappActivity implements View.OnClickListener{

    private TextView txtTitle, txtDate;
    private TextView webInfo;

    private final String TAG_BTN_BACK = "btn_back";             // 回上頁
    private final String TAG_BTN_ALL_READ = "btn_all_read";     // 全部已讀


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks views up by id and would get null
        // without it.
        setContentView(R.layout.activity_message_info);

        // init must run before setView, since setView writes into the text fields that init
        // assigns.
        init();
        setTitle("訊息內容");
        setView();
    }

    // 初始化元件
    private void init(){
        setActionBarItem(R.id.view_message_info_bar);
        ImageView butBack = getButBack();
        txtTitle = findViewById(R.id.txt_message_info_title);
        txtDate = findViewById(R.id.txt_message_info_date);
        webInfo = findViewById(R.id.txt_message_info_web);
        butBack.setTag(TAG_BTN_BACK);
        // 設定監聽事件
        butBack.setOnClickListener(this);
    }

    // 設定畫面
    private void setView(){
        Bundle bundle = getIntent().getExtras();
        // With no extras, or an empty bundle, there is nothing to show, so the activity finishes
        // and the else branch with the map cast is skipped.
        if(bundle == null || bundle.keySet().size() == 0) {
            finish();
        }else {
            // MessageList.click builds this map from one database row keyed by column name, and
            // "type", "body", "title" and "time" are read from it.
            HashMap<String, String> hashMap = (HashMap<String, String>) bundle.getSerializable("data_info");
            String type = hashMap.get("type");

            // Only web URLs are turned into links; the body is set as plain text, and
            // LinkMovementMethod is what makes taps on those links respond.
            webInfo.setAutoLinkMask(Linkify.WEB_URLS);  //設置超連結
            String html = hashMap.get("body");
            webInfo.setMovementMethod(LinkMovementMethod.getInstance());
            webInfo.setText(html);
            txtTitle.setText(hashMap.get("title"));
            txtDate.setText(hashMap.get("time"));
        }
    }

    // ================Listener================

    // 按鈕監聽
    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        // Clicks are dispatched by view id, not by the tag read above.
        switch (view.getId()){
            case R.id.im_action_bar_pre:    // 回上頁
                finish();
                break;
        }
    }
}
