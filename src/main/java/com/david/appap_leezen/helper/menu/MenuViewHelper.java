package com.david.appap_leezen.helper.menu;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ModifyClientInfoDialog;
import com.david.appap_leezen.control.dialog.WebDialog;
import com.david.appap_leezen.control.home.message.MessageList;
import com.david.appap_leezen.control.home.ticket.MemberTicketMain;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.control.web.BaseWebInfo;
import com.david.appap_leezen.entity.global.AppCache;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.AppInfoHelper;
import com.david.appap_leezen.helper.custom.CommonClientHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.david.appap_leezen.helper.custom.WebTermsHelper;
import com.david.appap_leezen.helper.sql.DbHelper;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.custom.image.NotificationImageView;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MenuViewHelper implements View.OnClickListener, OnClientListener {
    private final String DATA_AUTH_LOGIN = "auth_login";

    private ACappActivity aCappActivity;
    private ACFragment acFragment;
    private DbHelper dbHelper;
    private FragmentManager fragmentManager;
    private View menuView;
    private LinearLayout btnLogOut;
    private TextView txtMessageCount, txtVersion;

    private OnLogOutListener onLogOutListener;

    private NotificationImageView notificationImageView;

    public void setACFragment(ACFragment acFragment) {
        this.acFragment = acFragment;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setMenuView(View menuView) {
        this.menuView = menuView;
    }

    public void setDbHelper(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void setACappActivity(ACappActivity aCappActivity) {
        this.aCappActivity = aCappActivity;

    }

    public void setOnLogOutListener(OnLogOutListener onLogOutListener) {
        this.onLogOutListener = onLogOutListener;
    }

    public void setNotificationImageView(NotificationImageView notificationImageView) {
        this.notificationImageView = notificationImageView;

    }

    public void setView() {
        init();
        if (checkLogin()) {
            btnLogOut.setVisibility(View.VISIBLE);
        } else {
            btnLogOut.setVisibility(View.GONE);
        }
        setMessageCount();
    }

    public void setMessageCount() {
        int count = MessageHelper.getMessageUnReadCount(dbHelper);

        if (count == 0) {
            txtMessageCount.setVisibility(View.GONE);
        } else {
            txtMessageCount.setVisibility(View.VISIBLE);
        }
        String display = "";
        if (count > 99) {
            display = "99+";
        } else {
            display += count;
        }
        txtMessageCount.setText(display);
        if(notificationImageView != null){
            notificationImageView.setNotificationNum(count);
        }
    }

    private boolean checkLogin() {
        Cursor c = MemberHelper.getMember(dbHelper);
        int count = c.getCount();
        c.close();

        return (count >= 1);
    }

    private void init() {
        //訊息
        LinearLayout btnMsg = menuView.findViewById(R.id.layout_menu_nav_msg);
        LinearLayout btnTicket = menuView.findViewById(R.id.layout_menu_nav_ticket);
        LinearLayout btnFood = menuView.findViewById(R.id.layout_menu_nav_food);
        LinearLayout btnOrderHistory = menuView.findViewById(R.id.layout_menu_nav_order_history);
        LinearLayout btnWeb = menuView.findViewById(R.id.layout_menu_nav_web);
        LinearLayout btnFb = menuView.findViewById(R.id.layout_menu_nav_fb);
        LinearLayout btnMember = menuView.findViewById(R.id.layout_menu_nav_member);
        LinearLayout btnTerms = menuView.findViewById(R.id.layout_menu_nav_terms);
        LinearLayout btnPush = menuView.findViewById(R.id.layout_menu_nav_push);
        LinearLayout btnShare = menuView.findViewById(R.id.layout_menu_nav_share);
        LinearLayout btnModify = menuView.findViewById(R.id.layout_menu_nav_modify_url);
        btnLogOut = menuView.findViewById(R.id.layout_menu_nav_logout);
        txtMessageCount = menuView.findViewById(R.id.txt_menu_nav_notification_count);
        txtVersion = menuView.findViewById(R.id.txt_menu_nav_version);

        btnMsg.setTag("menu_msg");
        btnTicket.setTag("menu_ticket");
        btnFood.setTag("menu_order_pick_up");
        btnOrderHistory.setTag("menu_order_history");
        btnWeb.setTag("menu_open_web");
        btnFb.setTag("menu_fb");
        btnMember.setTag("menu_member_terms");
        btnTerms.setTag("menu_terms");
        btnPush.setTag("menu_push_option");
        btnShare.setTag("menu_share_app");
        btnLogOut.setTag("menu_logout");
        btnModify.setTag("menu_modify_url");

        btnMsg.setOnClickListener(this);
        btnTicket.setOnClickListener(this);
        btnFood.setOnClickListener(this);
        btnOrderHistory.setOnClickListener(this);
        btnWeb.setOnClickListener(this);
        btnFb.setOnClickListener(this);
        btnMember.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnPush.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
        btnModify.setOnClickListener(this);

        btnModify.setVisibility(View.GONE);

        //版本編號
        try {
            PackageInfo info = aCappActivity.getPackageManager().getPackageInfo(aCappActivity.getPackageName(), 0);
            txtVersion.setText("Version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void checkLogout() {
        new InfoDialog.Builder(fragmentManager, "info")
                .setTitle("提示")
                .setMessage("確認登出帳號？")
                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                    @Override
                    public void onDialogClick(int click) {
                        if (click == Dialog.BUTTON_POSITIVE) {
                            getData(DATA_AUTH_LOGIN);
                        }
                    }
                }).show();
    }

    private void openNotificationOption() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {// android 8.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, aCappActivity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {// android 5.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", aCappActivity.getPackageName());
            intent.putExtra("app_uid", aCappActivity.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == 19) {// android 4.4
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + aCappActivity.getPackageName()));
        } else if (Build.VERSION.SDK_INT >= 15) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", aCappActivity.getPackageName(), null));
        }
        aCappActivity.startActivity(intent);
    }

    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);

        String msg = acFragment.getString(R.string.share_msg);
        if (checkLogin()) {
            Cursor member = MemberHelper.getMember(dbHelper);
            msg += "\n" + "我的推薦碼：" + member.getString(member.getColumnIndex("invitation_code"));
            member.close();
        }
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "分享");
        share.putExtra(Intent.EXTRA_TEXT, msg);
        aCappActivity.startActivity(Intent.createChooser(share, ""));
    }

    private void showMessagePage() {
        Intent intent = new Intent();
        intent.setClass(aCappActivity.getApplicationContext(), MessageList.class);
        ActivityResultLauncher<Intent> launcher = aCappActivity.getActivityResultRegistry().register("menu_message", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int code = result.getResultCode();
                setMessageCount();
            }
        });
        launcher.launch(intent);
    }

    private void modifyClientInfo() {
        FragmentManager fm;
        if (acFragment != null) {
            fm = acFragment.getParentFragmentManager();
        } else {
            fm = aCappActivity.getSupportFragmentManager();
        }

        new ModifyClientInfoDialog.Builder(fm)
                .setAccKeyStr(GlobalValue.accKey)
                .setWebStr(GlobalValue.WEB_URL)
                .setAuthKeyStr(GlobalValue.appKey)
                .setOnInfoDialogListener(new ModifyClientInfoDialog.OnInfoDialogListener() {

                    @Override
                    public void clientInfoModify(String webStr, String authKeyStr, String accKeyStr) {
                        if (!webStr.equals(""))
                            CommonClientHelper.modifyClient(webStr);

                        if (!accKeyStr.equals("")) GlobalValue.accKey = accKeyStr;

                        if (!authKeyStr.equals("")) GlobalValue.appKey = authKeyStr;

                        //重新取得
                        new AppInfoHelper.Builder()
                                .setDbHelper(dbHelper)
                                .setActivity(aCappActivity)
                                .start();

                    }
                }).show();


    }


    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        Class intentTo = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout_menu_nav_msg:
                showMessagePage();
                break;
            case R.id.layout_menu_nav_ticket:
                if (MemberHelper.checkMemberLogin(dbHelper)) {
                    intentTo = MemberTicketMain.class;
                } else {
                    intentTo = Login.class;
                }
                break;
            case R.id.layout_menu_nav_food:
                bundle.putString("view_type", "picked＿up");
                acFragment.setChangeTag(AppCache.TAB_ORDER_HISTORY_TITLE, bundle);
                break;
            case R.id.layout_menu_nav_order_history:
                bundle.putString("view_type", "all");
                acFragment.setChangeTag(AppCache.TAB_ORDER_HISTORY_TITLE, bundle);
                break;
            case R.id.layout_menu_nav_web:
                intentTo = BaseWebInfo.class;
                bundle.putString("title", acFragment.getString(R.string.channel_name) + "官網");
                bundle.putString("url", acFragment.getString(R.string.official_website));
                break;

            case R.id.layout_menu_nav_fb:
                intentTo = BaseWebInfo.class;
                bundle.putString("title", acFragment.getString(R.string.channel_name) + "粉絲專頁");
                bundle.putString("url", acFragment.getString(R.string.fan_page));
                break;
            case R.id.layout_menu_nav_member:
            case R.id.layout_menu_nav_terms:
                String urlString = WebTermsHelper.findTermsURL(aCappActivity.getCacheValue().termsDto, "PRIVACY").url;
                new WebDialog.Builder(fragmentManager)
                        .setTitleStr("會員條款")
                        .setUrlStr(urlString)
                        .show();
                break;
            case R.id.layout_menu_nav_push:
                openNotificationOption();
                break;
            case R.id.layout_menu_nav_share:
                shareApp();
                break;
            case R.id.layout_menu_nav_logout:
                checkLogout();
                break;
            case R.id.layout_menu_nav_modify_url:
                modifyClientInfo();
                break;
        }

        if (intentTo != null) {
            Intent intent = new Intent();
            intent.setClass(aCappActivity.getApplicationContext(), intentTo);
            if (bundle.keySet().size() > 0)
                intent.putExtras(bundle);
            aCappActivity.startActivity(intent);
        }
    }

    private void getData(String tag) {
        HashMap<String, String> credentialMap = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();

        HttpDataClient.ClintType type = null;
        String url = "";

        switch (tag) {
            case DATA_AUTH_LOGIN:

                credentialMap.put("authkey", GlobalValue.appKey);
                credentialMap.put("acckey", "");

                url = GlobalValue.authLoginURL;
                type = HttpDataClient.ClintType.POST;
                break;

        }

        try {

            RequestBody body = null;
            if (credentialMap.keySet().size() != 0) {
                String json = new JsonToData()
                        .setMapToJson(credentialMap);
                body = new HttpDataClient()
                        .createJsonRequestBody(json);
            }

            Request request = new HttpDataClient()
                    .setRequestBuilder(type, body, url);

            if (headers.keySet().size() != 0) {
                request = new HttpDataClient()
                        .addRequestMultiExtraHeader(request, headers);
            }

            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setOnClientListener(this)
                    .setTag(tag)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(String error_message) {
        new InfoDialog.Builder(fragmentManager, "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線")
                .show();
    }

    @Override
    public void onResponse(Response response, String tag, String data) {
        HashMap<String, String> responseJsonMap = new JsonToData().jsonObjectToData(data);

        if (response.code() != 200) {
            new InfoDialog.Builder(fragmentManager, "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage(responseJsonMap.get("message"))
                    .show();
        } else {
            switch (tag) {
                case DATA_AUTH_LOGIN:
                    aCappActivity.getCacheValue().setAuthKey(responseJsonMap.get("token"));
                    MessageHelper.clearMessageData(dbHelper);
                    new InfoDialog.Builder(fragmentManager, "info")
                            .setType("info")
                            .setTitle("提示")
                            .setMessage("登出成功")
                            .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                                @Override
                                public void onDialogClick(int click) {
                                    MemberHelper.clearMemberTable(aCappActivity, dbHelper);
                                    acFragment.setChangeTag("首頁", null);
                                    btnLogOut.setVisibility(View.GONE);
                                    setMessageCount();
                                    if (onLogOutListener != null) {
                                        onLogOutListener.memberLogout();
                                    }
                                }
                            }).show();
                    break;

            }
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }


    public static class Builder {

        private final MenuViewHelper menuViewHelper;

        public Builder() {
            this.menuViewHelper = new MenuViewHelper();
        }

        public Builder setMenuView(View menuView) {
            this.menuViewHelper.setMenuView(menuView);
            return this;
        }

        public Builder setDbHelper(DbHelper dbHelper) {
            this.menuViewHelper.setDbHelper(dbHelper);
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.menuViewHelper.setFragmentManager(fragmentManager);
            return this;
        }

        public Builder setACappActivity(ACappActivity aCappActivity) {
            this.menuViewHelper.setACappActivity(aCappActivity);
            return this;
        }

        public Builder setACFragment(ACFragment acFragment) {
            this.menuViewHelper.setACFragment(acFragment);
            return this;
        }

        public Builder setNotificationImageView(NotificationImageView notificationImageView) {
            this.menuViewHelper.setNotificationImageView(notificationImageView);
            return this;
        }


        public Builder setOnLogOutListener(OnLogOutListener onLogOutListener) {
            this.menuViewHelper.setOnLogOutListener(onLogOutListener);
            return this;
        }

        public void setView() {
            this.menuViewHelper.setView();
        }

        public void setMessageCount() {
            this.menuViewHelper.setMessageCount();
        }
    }

    public interface OnLogOutListener {
        void memberLogout();
    }
}
