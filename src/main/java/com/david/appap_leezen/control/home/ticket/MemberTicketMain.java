/*
 * Opens the member ticket screen with two tabs, "未使用" and "票券歷程". Both tabs host MemberTicketPage
 * and differ only in the "view_type" argument, "un_use" or "use". If no member is logged in, the
 * tabs are never built; the Login activity is started and this one finishes. onCreate runs init
 * first, which also calls getDbHelper, and then reads dbHelper for the login check.
 */
package com.david.appap_leezen.control.home.ticket;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.tabmanager.TabFragmentHost;

/**
 * 我的票券
 */
public class MemberTicketMain extends ACappActivity implements View.OnClickListener {


    private TabFragmentHost tabHost ;

    private final String TAG_BTN_BACK = "back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_ticket);
        init();
        setTitle("我的票券");
        boolean isMemberLogin = MemberHelper.checkMemberLogin(dbHelper);
        if(isMemberLogin){
            setTab();
        }else{
            Intent intent = new Intent();
            intent.setClass(getApplicationContext() , Login.class);
            startActivity(intent);
            this.finish();
        }
    }

    private void init(){
        getDbHelper();
        setActionBarItem(R.id.view_member_tickets_main_bar);

        ImageView butBack     = getButBack();
        tabHost               = findViewById(R.id.tab_host_member_tickets_main);

        butBack.setTag(TAG_BTN_BACK);
        butBack.setOnClickListener(this);

    }

    private void setTab(){
        // The host is set up with the content container before any tab is added, and tabs are then
        // added in display order.
        tabHost.setup( getApplicationContext() , getSupportFragmentManager() , R.id.view_member_tickets_main_content );
        Bundle bundle1 = new Bundle();
        bundle1.putString("view_type" , "un_use");
        Bundle bundle2 = new Bundle();
        bundle2.putString("view_type" , "use");
        tabHost.addTab(tabHost.newTabSpec("未使用").setIndicator(setupTab("未使用")), MemberTicketPage.class, bundle1);
        tabHost.addTab(tabHost.newTabSpec("票券歷程").setIndicator(setupTab("票券歷程")), MemberTicketPage.class, bundle2);

        //如果要平分tab設定

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w = dm.widthPixels;

        TabWidget tw = tabHost.getTabWidget();
        int tabCount = tw.getChildCount();

        // Each tab indicator gets at least half the screen width so the two tabs split the bar; on
        // a 1080-pixel-wide screen each is at least 540 pixels.
        for (int i = 0; i < tabCount; i++)
        {
            View v = tw.getChildTabViewAt(i);
            v.setMinimumWidth(w / 2);
        }
    }

    /**
     * Inflates the custom bottom-line tab indicator with no parent and styles its title bold in
     * the app colour at the small text size in pixels.
     */
    private View setupTab( String tabName){
        View view = LayoutInflater.from( getApplicationContext()).inflate(R.layout.custom_tab_line_bottom,null);
        view.setBackgroundColor(getColor( R.color.white_gray ) );
        TextView tabTitle = view.findViewById(R.id.tab_line_bottom_name);
        tabTitle.setTextSize( TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.text_size_small));
        tabTitle.setTypeface( Typeface.DEFAULT_BOLD);
        tabTitle.setTextColor(getColor(R.color.sys_color));
        tabTitle.setText(tabName);
        return view;
    }

    @Override
    public void onClick(View v) {
        v.getTag().toString();
        int id = v.getId();
        if (id == R.id.im_action_bar_pre ) {
            MemberTicketMain.this.finish();
        }
    }



}
