/*
 * Runs the member-centre tab: it inflates the layout, wires every tappable view to onClick, and
 * fills the member name, number, group, points, coupon count and order count. Loading first makes
 * sure an auth key exists through AppInfoHelper, then fetches page data through PageInfoHelper,
 * and setView redraws the header from the member row in the local database. Taps open activities,
 * switch tabs through setChangeTag, show dialogs, or start Retrofit calls whose callbacks close
 * the shared loadDialog, show errors, store member JSON locally and then redraw. getData and the
 * okhttp onResponse form a second request path keyed by tag strings, ending in the same
 * store-then-show steps.
 */
package com.david.appap_leezen.control.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.dialog.ShowMemberCodeDialog;
import com.david.appap_leezen.control.dialog.WebDialog;
import com.david.appap_leezen.control.home.member.MemberInfo;
import com.david.appap_leezen.control.home.member.MemberModifyPassword;
import com.david.appap_leezen.control.home.member.MemberModifyPhoneCarrier;
import com.david.appap_leezen.control.home.pay.MwdPayCardMain;
import com.david.appap_leezen.control.home.pay.MwdPayNoCard;
import com.david.appap_leezen.control.home.point.PointHistoryMain;
import com.david.appap_leezen.control.home.ticket.MemberTicketMain;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.global.AppCache;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.custom.AppInfoHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.david.appap_leezen.helper.custom.MwdPwCheckHelper;
import com.david.appap_leezen.helper.custom.PageInfoHelper;
import com.david.appap_leezen.helper.custom.WebTermsHelper;
import com.david.appap_leezen.helper.menu.MenuViewHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.AuthReq;
import com.david.appap_leezen.http.model.AuthRes;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.MemberData;
import com.david.appap_leezen.http.model.creditcard.DefaultCreditCardListRes;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.custom.image.NotificationImageView;
import com.david.appap_leezen.model.toast.TextToast;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabMember extends ACFragment implements View.OnClickListener, OnClientListener,
        SwipeRefreshLayout.OnRefreshListener, ShowMemberCodeDialog.OnRefreshMemberListener {

    /**
     * Chooses what getMemberData does once the member record has been stored again: MEMBER_INFO
     * redraws the header through setView, and MEMBER_CARD opens the barcode dialog through
     * showMemberCard.
     */
    enum ShowDataType {
        MEMBER_INFO, MEMBER_CARD
    }

    /**
     * Request tags for getData. The same string comes back as the tag in the okhttp onResponse,
     * where it decides whether a non-200 reply is shown as an error and how the JSON is stored.
     */
    private final String DATA_MEMBER_INFO = "member_info";
    private final String DATA_AUTH_LOGIN = "authLogin";
    private final String DATA_GET_DEFAULT_CARD = "get_default_card";
    private final String DATA_UPDATE_MEMBER_DATA = "update_member_data";
    private final String DATA_UPDATE_MEMBER_CARD = "update_member_card";

    /**
     * View tags set in intit. onClick dispatches on the view id, but it first calls
     * getTag().toString(), so every view that gets this fragment as its click listener must carry
     * one of these tags.
     */
    private final String TAG_BTN_MENU = "btn_menu"; //開啟選單
    private final String TAG_BTN_MWD_PAY = "btn_mwd_pay"; //麥味登支付
    private final String TAG_BTN_ALL_ORDER_HISTORY = "btn_all_order_history"; //訂單紀錄
    private final String TAG_BTN_MEMBER_INFO = "btn_member_info"; //會員資訊 - 修改會員
    private final String TAG_BTN_INVOICE = "btn_invoice"; //修改發票載具
    private final String TAG_BTN_MEMBER_TERMS = "btn_terms"; //會員條款
    private final String TAG_BTN_MODIFY_PW = "btn_modify_pw"; //修改密碼
    private final String TAG_BTN_LOGOUT = "tag_btn_logout"; //登出
    private final String TAG_BTN_COPY_MEMBER_NUMBER = "btn_copy_code"; //複製會員中心代碼
    private final String TAG_BTN_SHOW_MEMBER_CARD = "btn_show_member_card"; //會員條碼
    private final String TAG_BTN_POINT_HISTORY = "point_history"; //點數紀錄
    private final String TAG_BTN_TICKET_HISTORY = "ticket_history"; //優惠券
    private final String TAG_BTN_ORDER_HISTORY = "order_history"; //訂單紀錄
    private final String TAG_BTN_BACK = "TAG_BTN_BACK";

    /**
     * Root view inflated in onCreateView. intit looks up every child from it, so intit must run
     * only after inflation.
     */
    private View view;
    private DrawerLayout drawerLayout;
    private NotificationImageView menuBar;
    private TextView txtMemberNumber, txtMemberName, txtGroupName,
            txtPoint, txtTicketCount, txtOrderCount, txtMonthSubtotal, txtUpdateDate;
    /**
     * Progress dialog shared by all requests. It is assigned when a tap starts a request,
     * dismissDialog closes it and sets it back to null, and it is null whenever no progress dialog
     * is open.
     */
    private LoadDialog loadDialog;
    private SwipeRefreshLayout refreshLayout;


    /**
     * The order matters: intit binds the fields and dbHelper that loadData and the badge update
     * use. The unread count comes from the local database at once, before any network reply
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_member, container, false);
        intit();
        setTitle("會員中心");
        loadData(false);
        menuBar.setNotificationNum(MessageHelper.getMessageUnReadCount(dbHelper));
        return view;
    }

    /**
     * Passes the host context to setOnChangeTabListener on attach, which runs before onCreateView,
     * so the setChangeTag calls made during loading have a listener in place.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setOnChangeTabListener(context);
    }

    /**
     * dbHelper is fetched first because the menu builder below and every later cursor read use it.
     */
    private void intit() {
        dbHelper = getDbHelper();
        setActionBarItem(view, R.id.view_tab_member_bar);
        ImageView butBack = getButBack();
        LinearLayout mwdPayLayout = view.findViewById(R.id.view_tab_member_mwd_pay);
        LinearLayout orderHistoryLayout = view.findViewById(R.id.view_tab_member_order_history);
        LinearLayout infoLayout = view.findViewById(R.id.view_tab_member_info);
        LinearLayout invoiceLayout = view.findViewById(R.id.view_tab_member_invoice);
        LinearLayout termsLayout = view.findViewById(R.id.txt_tab_member_terms);
        LinearLayout modifyInfoLayout = view.findViewById(R.id.view_tab_member_modify_info);
        LinearLayout modifyPwLayout = view.findViewById(R.id.view_tab_member_modify_pw);
        LinearLayout logoutLayout = view.findViewById(R.id.view_tab_member_logout);
        ImageView copyCodeIcon = view.findViewById(R.id.im_tab_member_copy_code_icon);
        TextView copyCodeTitle = view.findViewById(R.id.txt_tab_member_copy_code_title);
        LinearLayout memberCardLayout = view.findViewById(R.id.view_tab_member_member_card);
        ImageView memberCardIcon = view.findViewById(R.id.im_tab_member_member_card);
        refreshLayout = view.findViewById(R.id.swipe_tab_member);
        txtMemberName = view.findViewById(R.id.txt_tab_member_member_name);
        txtPoint = view.findViewById(R.id.txt_tab_member_point);
        txtTicketCount = view.findViewById(R.id.txt_tab_member_ticket);
        txtOrderCount = view.findViewById(R.id.txt_tab_member_order_count);
        txtMonthSubtotal = view.findViewById(R.id.txt_tab_member_month_subtotal);
        txtUpdateDate = view.findViewById(R.id.txt_tab_member_data_update_date);
        txtMemberNumber = view.findViewById(R.id.txt_tab_member_member_number);
        txtGroupName = view.findViewById(R.id.txt_tab_member_group_name);
        drawerLayout = view.findViewById(R.id.drawer_tab_member);
        menuBar = view.findViewById(R.id.im_tab_member_menu);

        // Underlines the copy-code title so it reads as a link, with anti-aliasing for smooth
        // text.
        copyCodeTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        copyCodeTitle.getPaint().setAntiAlias(true);

        // Builds the side-menu content in the drawer view, handing it the same menuBar badge view
        // and dbHelper that this fragment uses for the unread count.
        new MenuViewHelper.Builder().setACappActivity((ACappActivity) getActivity())
                .setACFragment(this)
                .setFragmentManager(getChildFragmentManager())
                .setDbHelper(dbHelper).setNotificationImageView(menuBar)
                .setMenuView(view.findViewById(R.id.view_tab_member_menu_view))
                .setView();

        // The card layout and its icon share a tag, and onClick sends both to the same barcode
        // request.
        memberCardLayout.setTag(TAG_BTN_SHOW_MEMBER_CARD);
        memberCardIcon.setTag(TAG_BTN_SHOW_MEMBER_CARD);

        mwdPayLayout.setTag(TAG_BTN_MWD_PAY);
        orderHistoryLayout.setTag(TAG_BTN_ALL_ORDER_HISTORY);
        infoLayout.setTag(TAG_BTN_MEMBER_INFO);
        invoiceLayout.setTag(TAG_BTN_INVOICE);
        termsLayout.setTag(TAG_BTN_MEMBER_TERMS);
        // The modify-info row reuses the member-info tag, and onClick opens MemberInfo for both
        // rows.
        modifyInfoLayout.setTag(TAG_BTN_MEMBER_INFO);
        modifyPwLayout.setTag(TAG_BTN_MODIFY_PW);
        logoutLayout.setTag(TAG_BTN_LOGOUT);
        copyCodeIcon.setTag(TAG_BTN_COPY_MEMBER_NUMBER);
        copyCodeTitle.setTag(TAG_BTN_COPY_MEMBER_NUMBER);
        butBack.setTag(TAG_BTN_BACK);
        menuBar.setTag(TAG_BTN_MENU);
        txtPoint.setTag(TAG_BTN_POINT_HISTORY);
        txtTicketCount.setTag(TAG_BTN_TICKET_HISTORY);
        txtOrderCount.setTag(TAG_BTN_ORDER_HISTORY);

        // Each tappable view routes to onClick, and a swipe-down routes to onRefresh.
        copyCodeIcon.setOnClickListener(this);
        copyCodeTitle.setOnClickListener(this);
        mwdPayLayout.setOnClickListener(this);
        orderHistoryLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        modifyInfoLayout.setOnClickListener(this);
        modifyPwLayout.setOnClickListener(this);
        butBack.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        memberCardLayout.setOnClickListener(this);
        memberCardIcon.setOnClickListener(this);
        menuBar.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        txtPoint.setOnClickListener(this);
        txtTicketCount.setOnClickListener(this);
        txtOrderCount.setOnClickListener(this);
    }

    /**
     * End point of the loading paths. It stops the swipe spinner and redraws from the stored
     * member row. With no row, the member counts as logged out, so Login starts and the tab
     * switches back to the home tab by its title. The cursor is closed on both branches before the
     * strings are used.
     */
    public void setView() {
        refreshLayout.setRefreshing(false);
        Intent intent = new Intent();
        Cursor cursor = MemberHelper.getMember(dbHelper);
        if (cursor.getCount() == 0) {
            cursor.close();
            intent.setClass(getActivity(), Login.class);
            startActivity(intent);
            setChangeTag("首頁", null);
        } else {
            String memberName = cursor.getString(cursor.getColumnIndex("name"));
            String memberNum = cursor.getString(cursor.getColumnIndex("id"));
            String memberGroup =
                    cursor.getString(cursor.getColumnIndex("group_name"));
            cursor.close();
            txtMemberName.setText(memberName);
            txtMemberNumber.setText("會員編號：" + memberNum);
            txtGroupName.setText(memberGroup);
        }
    }

    /**
     * Asks for confirmation before logging out; the logout itself is a request for a fresh
     * anonymous token in authLogin.
     */
    private void checkLogout() {
        new InfoDialog.Builder(getParentFragmentManager(), "info")
                .setTitle("提示")
                .setMessage("確認登出帳號？")
                .setOnInfoDialogListener(new InfoDialog.OnInfoDialogListener() {
                    @Override
                    public void onDialogClick(int which) {
                        // Only BUTTON_POSITIVE logs out; any other value closes the dialog
                        // without doing anything.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            authLogin();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens classPage only after MwdPwCheckHelper's unlock step. The bundle carries the default
     * card data when one exists and is empty otherwise.
     */
    private void setAuthentication(Class classPage, Bundle bundle) {
        new MwdPwCheckHelper.Builder()
                .setTitleStr("解鎖使用麥味登Pay")
                .setActivity((ACappActivity) getActivity())
                .setClassPage(classPage)
                .setBundleData(bundle)
                .start();
    }

    /**
     * Copies the stored invitation_code column, not the id shown as the member number, to the
     * clipboard as plain text with no label, then confirms with a toast.
     */
    private void copyMemberNumber() {
        Cursor cursor = MemberHelper.getMember(dbHelper);
        String copyStr = cursor.getString(cursor.getColumnIndex("invitation_code"));
        cursor.close();
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText(null, copyStr);
        myClipboard.setPrimaryClip(myClip);
        TextToast.makeText(getActivity(), "已複製到剪貼簿", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads card_no and id from the member row and opens the barcode dialog with this fragment as
     * its refresh listener, so a refresh inside the dialog comes back to onRefreshMemberCard.
     */
    private void showMemberCard() {
        Cursor cursor = MemberHelper.getMember(dbHelper);
        String code = cursor.getString(cursor.getColumnIndex("card_no"));
        String memberId = cursor.getString(cursor.getColumnIndex("id"));
        cursor.close();
        new ShowMemberCodeDialog.Builder(getParentFragmentManager())
                .setMemberCodeStr(code)
                .setMemberIdStr(memberId)
                .setOnRefreshListener(this)
                .show();
    }

    /**
     * Reached from the DATA_UPDATE_MEMBER_CARD reply after the fresh member JSON has been stored,
     * so the dialog shows the updated card_no.
     */
    private void updateMemberCard() {
        Cursor cursor = MemberHelper.getMember(dbHelper);
        String code = cursor.getString(cursor.getColumnIndex("card_no"));
        String memberId = cursor.getString(cursor.getColumnIndex("id"));
        cursor.close();
        new ShowMemberCodeDialog.Builder(getParentFragmentManager())
                .setMemberCodeStr(code)
                .setMemberIdStr(memberId)
                .setOnRefreshListener(this)
                .show();
    }

    /**
     * An empty cached authKey means no token has been obtained yet. AppInfoHelper runs first and
     * continues to loadMemberData from its done callback; otherwise member data loads at once. The
     * loadMemberInfo flag is passed through unchanged on both branches.
     */
    private void loadData(boolean loadMemberInfo) {
        if (getCacheValue().authKey.equals("")) {
            new AppInfoHelper.Builder().setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper).setLoadDialog(loadDialog)
                    .setOnInfoLoadDoneListener(new AppInfoHelper.OnInfoLoadDoneListener() {
                        @Override
                        public void loadAppInfoDone() {
                            loadMemberData(loadMemberInfo);
                        }
                    }).start();
        } else {
            loadMemberData(loadMemberInfo);
        }

    }

    /**
     * When a member is logged in, PageInfoHelper fetches the page figures and the flag tells it
     * whether to reload member info too. When no member is logged in, the user is sent to Login
     * and the tab goes back to home, the same outcome as setView with an empty member table.
     */
    private void loadMemberData(boolean loadMemberInfo) {
        if (MemberHelper.checkMemberLogin(dbHelper))
            new PageInfoHelper.Builder().setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper).setLoadDialog(loadDialog)
                    .setLoadMemberInfo(loadMemberInfo)
                    .setOnInfoLoadDoneListener(new PageInfoHelper.OnInfoLoadDoneListener() {
                        @Override
                        public void loadDone(String point, int ticketCount, int orderCount,
                                             String userName, String pointsExchangedAmount) {
                            // setView runs first so a missing member row still leads to Login; the
                            // counts are then written as text, for example ticketCount 3 becomes
                            // "3".
                            setView();
                            txtPoint.setText(point);
                            txtTicketCount.setText(ticketCount + "");
                            txtOrderCount.setText(orderCount + "");
                            menuBar.setNotificationNum(MessageHelper.getMessageUnReadCount(dbHelper));
                        }
                    }).start();
        else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), Login.class);
            startActivity(intent);
            setChangeTag("首頁", null);
        }

    }

    /**
     * Stops the spinner at once, because progress comes from the helpers' dialog. Passing true
     * also reloads member info, unlike the first load from onCreateView, which passes false.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        loadData(true);
    }

    /**
     * Each case either acts right away (tab change, dialog, request) or only sets targetClass.
     * After the switch, a non-null targetClass starts that activity with the bundle, which is
     * still empty for those cases. An id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Class targetClass = null;
        switch (view.getId()) {
            case R.id.im_action_bar_pre:
                setChangeTag("首頁", null);
                break;
            // The progress dialog is stored in loadDialog before the request, so the callback's
            // dismissDialog can close it.
            case R.id.view_tab_member_mwd_pay:
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                getDeafultCreditCardList();
                break;
            // view_type "all" shows every order; the order-count text at the pick_up case below
            // opens the same tab filtered to "pick_up".
            case R.id.view_tab_member_order_history: //訂單紀錄
                bundle.putString("view_type", "all");
                setChangeTag(AppCache.TAB_ORDER_HISTORY_TITLE, bundle);
                break;
            case R.id.view_tab_member_invoice: //發票載具
                targetClass = MemberModifyPhoneCarrier.class;
                break;
            case R.id.view_tab_member_info: //會員資訊
                targetClass = MemberInfo.class;
                break;
            case R.id.view_tab_member_modify_info: //修改會員資訊
                targetClass = MemberInfo.class;
                break;
            case R.id.view_tab_member_modify_pw: //修改密碼
                targetClass = MemberModifyPassword.class;
                break;
            case R.id.view_tab_member_logout: //登出
                checkLogout();
                break;
            case R.id.im_tab_member_copy_code_icon: //複製會員中心代碼
                copyMemberNumber();
                break;
            case R.id.txt_tab_member_copy_code_title: //複製會員中心代碼
                copyMemberNumber();
                break;
            case R.id.view_tab_member_member_card: //會員條碼
                // The card number may have changed on the server, so member data is fetched and
                // stored before the dialog opens.
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                getMemberData(ShowDataType.MEMBER_CARD);
                break;
            case R.id.im_tab_member_member_card: //會員條碼
                loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                getMemberData(ShowDataType.MEMBER_CARD);
                break;
            case R.id.txt_tab_member_point: //點數紀錄
                targetClass = PointHistoryMain.class;
                break;
            case R.id.txt_tab_member_ticket: //優惠券
                targetClass = MemberTicketMain.class;
                break;
            case R.id.txt_tab_member_order_count: //訂單紀錄
                bundle.putString("view_type", "pick_up");
                setChangeTag(AppCache.TAB_ORDER_HISTORY_TITLE, bundle);
                break;
            // The terms URL is the entry of type "PRIVACY" found in the cached terms list.
            case R.id.txt_tab_member_terms:
                new WebDialog.Builder(getParentFragmentManager())
                        .setTitleStr("會員條款")
                        .setUrlStr(WebTermsHelper.findTermsURL(getCacheValue().termsDto,
                                "PRIVACY").url)
                        .show();
                break;
            // Toggles the side menu, which opens from the start edge.
            case R.id.im_tab_member_menu:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;

        }
        // Closes the soft keyboard before leaving for the target activity.
        if (targetClass != null) {
            closeKeyboard(getActivity().getApplicationContext(), view);
            intent.setClass(getActivity().getApplicationContext(), targetClass);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Logs out by requesting a fresh token with the app key and an empty account key. On success
     * the new token replaces the cached one, the member and message tables are cleared, and the
     * tab switches to home, so a later setView finds no member row. A non-2xx reply shows the
     * server's message from the error body. An empty body changes nothing beyond closing the
     * progress dialog.
     */
    private void authLogin() {
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .authLogin(new AuthReq(GlobalValue.appKey, ""))
                .enqueue(new Callback<AuthRes>() {
                    @Override
                    public void onResponse(Call<AuthRes> call, Response<AuthRes> response) {
                        dismissDialog();
                        if (!response.isSuccessful()) {
                            if (response.errorBody() != null) {
                                Gson gson = new Gson();
                                try {
                                    ErrorMessage errorMessage =
                                            gson.fromJson(response.errorBody().string(),
                                                    ErrorMessage.class);
                                    showError(errorMessage.getMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        if (response.body() == null) return;
                        getCacheValue().setAuthKey(response.body().getToken());
                        MemberHelper.clearMemberTable(getActivity(), dbHelper);
                        MessageHelper.clearMessageData(dbHelper);
                        setChangeTag("首頁", null);
                    }

                    @Override
                    public void onFailure(Call<AuthRes> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    /**
     * Asks for the default card with the cached token as a Bearer header. A CardToken of null
     * means no card is bound, so the no-card page opens with an empty bundle; otherwise the card
     * data goes into the bundle as "card_data" for the card page. Both pages sit behind
     * setAuthentication's unlock step.
     */
    private void getDeafultCreditCardList() {
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getDeafultCreditCardList("Bearer " + getCacheValue().getAuthKey())
                .enqueue(new Callback<DefaultCreditCardListRes>() {
                    @Override
                    public void onResponse(Call<DefaultCreditCardListRes> call,
                                           Response<DefaultCreditCardListRes> response) {
                        dismissDialog();
                        if (!response.isSuccessful()) {
                            if (response.errorBody() != null) {
                                Gson gson = new Gson();
                                try {
                                    ErrorMessage errorMessage =
                                            gson.fromJson(response.errorBody().string(),
                                                    ErrorMessage.class);
                                    showError(errorMessage.getMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        if (response.body() == null) return;
                        MwdCardDto cardDto = new MwdCardDto(response.body());
                        Bundle bundle = new Bundle();
                        if (cardDto.DefaultCreditCardData.CardToken == null) {
                            setAuthentication(MwdPayNoCard.class, bundle);
                        } else {
                            bundle.putSerializable("card_data", cardDto.DefaultCreditCardData);
                            setAuthentication(MwdPayCardMain.class, bundle);
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultCreditCardListRes> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    /**
     * Fetches the member record with the Bearer token, stores it locally, then acts on
     * showDataType. Errors and empty bodies follow the same handling as authLogin.
     */
    private void getMemberData(ShowDataType showDataType) {
        RetrofitManager.getInstance().getApiServices(GlobalValue.WEB_URL)
                .getMemberData("Bearer " + getCacheValue().getAuthKey())
                .enqueue(new Callback<MemberData>() {
                    @Override
                    public void onResponse(Call<MemberData> call,
                                           Response<MemberData> response) {
                        dismissDialog();
                        if (!response.isSuccessful()) {
                            if (response.errorBody() != null) {
                                Gson gson = new Gson();
                                try {
                                    ErrorMessage errorMessage =
                                            gson.fromJson(response.errorBody().string(),
                                                    ErrorMessage.class);
                                    showError(errorMessage.getMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        if (response.body() == null) return;
                        // The body is turned back into JSON so the same store routine that the
                        // okhttp path feeds with raw JSON can be used; showMemberCard and setView
                        // then read the fresh row from the database.
                        MemberHelper.addMemberData(getActivity(), dbHelper, "",
                                new Gson().toJson(response.body()));
                        switch (showDataType) {
                            case MEMBER_INFO:
                                setView();
                                break;
                            case MEMBER_CARD:
                                showMemberCard();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<MemberData> call, Throwable t) {
                        httpFailure();
                    }
                });
    }

    /**
     * Network failure for the Retrofit calls: it closes the progress dialog, stops the swipe
     * spinner and shows a connection-error dialog.
     */
    private void httpFailure() {
        dismissDialog();
        refreshLayout.setRefreshing(false);
        new InfoDialog.Builder(getChildFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線").show();
    }

    /**
     * A null message from the error body only closes the progress dialog and shows nothing.
     */
    private void showError(String errorMessage) {
        dismissDialog();
        if (errorMessage != null)
            new InfoDialog.Builder(getFragmentManager(), "info").setType("info")
                    .setTitle("提示").setMessage(errorMessage).show();
    }

    /**
     * Builds an okhttp request for the given tag and sends it with this fragment as listener, so
     * the reply returns to onResponse with the same tag. Every tag gets the Bearer header, which
     * is set before the switch. Only the auth-login tag adds params, so it alone sends a JSON
     * body; the GET requests have a null body. Any exception while building or sending is printed,
     * and no callback follows.
     */
    private void getData(String takAction) {
        Request request;
        HttpDataClient.ClintType clintType = null;
        String data;
        RequestBody body = null;
        String url = "";
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        HashMap<String, String> urlParams = new HashMap<>();
        header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        switch (takAction) {
            case DATA_MEMBER_INFO:
            case DATA_UPDATE_MEMBER_DATA:
            case DATA_UPDATE_MEMBER_CARD:
                clintType = HttpDataClient.ClintType.GET;
                header.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                url = GlobalValue.memberInfoUrl;
                break;
            case DATA_AUTH_LOGIN:
                params.put("authkey", GlobalValue.appKey);
                params.put("acckey", "");
                url = GlobalValue.authLoginURL;
                clintType = HttpDataClient.ClintType.POST;
                break;
            case DATA_GET_DEFAULT_CARD:
                clintType = HttpDataClient.ClintType.GET;
                // urlParams is empty here, so the default-card URL gets no added query parameters.
                url = new HttpDataClient().createGetParamURL(GlobalValue.getMwdCardDefaultCardURL,
                        urlParams);
                break;
        }
        try {
            // A body is created only when params is non-empty, which happens only for the
            // auth-login tag.
            if (params.keySet().size() != 0) {
                data = new JsonToData().setMapToJson(params);
                body = new HttpDataClient().createJsonRequestBody(data);
            }
            request = new HttpDataClient().setRequestBuilder(clintType, body, url);
            if (header.keySet().size() != 0) {
                request = new HttpDataClient().addRequestMultiExtraHeader(request, header);
            }
            new HttpDataClient.Builder().setRequest(request)
                    .setOnClientListener(this).setTag(takAction).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No action is taken when a request is sent.
     */
    @Override
    public void getRequest(String tag, String request) {
    }

    /**
     * Same handling as httpFailure, for the okhttp path: close the progress dialog, stop the
     * spinner, and show the connection-error dialog.
     */
    @Override
    public void onFailure(String message) {
        dismissDialog();
        refreshLayout.setRefreshing(false);
        new InfoDialog.Builder(getChildFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路連線").show();
    }

    /**
     * A non-200 code counts as an error for every tag except the two update tags. For example, a
     * 401 on member_info closes the progress dialog and shows the "message" value from the reply
     * JSON. A non-200 on an update tag goes on into the switch below as if it had succeeded.
     */
    @Override
    public void onResponse(okhttp3.Response response, String tag, String json) {
        JsonToData jsonToData = new JsonToData();
        HashMap<String, String> map = jsonToData.jsonObjectToData(json);
        Bundle bundle = new Bundle();
        boolean isError = false;
        if (response.code() != 200) {
            // 更新會員資料／會員卡的請求失敗時不顯示錯誤訊息
            switch (tag) {
                case DATA_UPDATE_MEMBER_DATA:
                case DATA_UPDATE_MEMBER_CARD:
                    isError = false;
                    break;
                default:
                    isError = true;
                    break;
            }
        }
        if (isError) {
            dismissDialog();
            new InfoDialog.Builder(getFragmentManager(), "info").setType("info")
                    .setTitle("提示").setMessage(map.get("message")).show();
            return;
        }
        dismissDialog();

        // Each successful reply is handled like its Retrofit counterpart: store the member JSON
        // and redraw or show the card, store the new token and clear local data, or pick the card
        // page.
        switch (tag) {
            case DATA_MEMBER_INFO:
                MemberHelper.addMemberData(getActivity(), dbHelper, "", json);
                setView();
                break;
            case DATA_AUTH_LOGIN:
                getCacheValue().setAuthKey(map.get("token"));
                MemberHelper.clearMemberTable(getActivity(), dbHelper);
                MessageHelper.clearMessageData(dbHelper);
                setChangeTag("首頁", null);
                break;
            case DATA_UPDATE_MEMBER_DATA:
                MemberHelper.addMemberData(getActivity(), dbHelper, "", json);
                showMemberCard();
                break;
            case DATA_GET_DEFAULT_CARD:
                // This path parses the reply JSON straight into MwdCardDto, while
                // getDeafultCreditCardList builds it from the Retrofit body; the CardToken check
                // that follows is the same.
                MwdCardDto cardDto = new Gson().fromJson(json, MwdCardDto.class);
                if (cardDto.DefaultCreditCardData.CardToken == null) {
                    setAuthentication(MwdPayNoCard.class, bundle);
                } else {
                    bundle.putSerializable("card_data", cardDto.DefaultCreditCardData);
                    setAuthentication(MwdPayCardMain.class, bundle);
                }
                break;
            case DATA_UPDATE_MEMBER_CARD:
                MemberHelper.addMemberData(getActivity(), dbHelper, "", json);
                updateMemberCard();
                break;
        }
    }

    /**
     * dismissAllowingStateLoss lets a callback arriving after the fragment's state was saved close
     * the dialog without throwing. Resetting to null makes later calls do nothing, since several
     * paths call this more than once.
     */
    private void dismissDialog() {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
            loadDialog = null;
        }
    }

    /**
     * Called by ShowMemberCodeDialog when the user asks to refresh. It shows progress, fetches and
     * stores the member record again, and reopens the dialog with the new card number.
     */
    @Override
    public void onRefreshMemberCard() {
        loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
        getMemberData(ShowDataType.MEMBER_CARD);
    }
}
