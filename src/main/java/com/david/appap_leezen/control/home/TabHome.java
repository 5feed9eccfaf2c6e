/*
 * Runs the home tab: login state, points and counts, a self-advancing banner pager, news, and taps
 * that lead to ordering, the member code and the payment pages. onResume starts a chain in which
 * the news response builds tabs and requests pop-up and catering banners, and the catering
 * response builds the pager and, when logged in, loads the default store and member info. Quick
 * ordering runs getQuickOrderStore, then getAvailableTime, then quickOrder, and a cached
 * table-order link joins at getAvailableTime. These callbacks share loadDialog,
 * quickOrderStoreMap, the link fields and the quick-order button's enabled state, and getData with
 * the OnClientListener methods repeats the flows over okhttp, keyed by string tags.
 */
package com.david.appap_leezen.control.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.LoadDialog;
import com.david.appap_leezen.control.dialog.PopupBannerDialog;
import com.david.appap_leezen.control.dialog.ShowMemberCodeDialog;
import com.david.appap_leezen.control.home.news.NewsInfo;
import com.david.appap_leezen.control.home.news.NewsInfoFragment;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.pay.MwdPayNoCard;
import com.david.appap_leezen.control.home.pay.MwdPayShowCode;
import com.david.appap_leezen.control.home.point.PointHistoryMain;
import com.david.appap_leezen.control.home.ticket.MemberTicketMain;
import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.entity.dto.MwdCardDto;
import com.david.appap_leezen.entity.dto.MwdCardListDto;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.dto.OrderTimeDto;
import com.david.appap_leezen.entity.global.AppCache;
import com.david.appap_leezen.entity.global.GlobalValue;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.david.appap_leezen.helper.custom.LogoutHelper;
import com.david.appap_leezen.helper.custom.MemberHelper;
import com.david.appap_leezen.helper.custom.MessageHelper;
import com.david.appap_leezen.helper.custom.MwdPwCheckHelper;
import com.david.appap_leezen.helper.custom.PageInfoHelper;
import com.david.appap_leezen.helper.menu.MenuViewHelper;
import com.david.appap_leezen.http.RetrofitManager;
import com.david.appap_leezen.http.model.AvailableTimeRes;
import com.david.appap_leezen.http.model.BannersRes;
import com.david.appap_leezen.http.model.ErrorMessage;
import com.david.appap_leezen.http.model.MemberData;
import com.david.appap_leezen.http.model.NewsRes;
import com.david.appap_leezen.http.model.StoresRes;
import com.david.appap_leezen.http.model.UpdateDefaultStoreReq;
import com.david.appap_leezen.http.model.VersionRes;
import com.david.appap_leezen.http.model.creditcard.CreditCardData;
import com.david.appap_leezen.http.model.creditcard.CreditCardListRes;
import com.david.appap_leezen.http.model.creditcard.DefaultCreditCardListRes;
import com.david.appap_leezen.model.adapter.recycle.SimpleHomeNewsAdapter;
import com.david.appap_leezen.model.adapter.viewpager.BannerPagerAdapter;
import com.david.appap_leezen.model.custom.activity.ACappActivity;
import com.david.appap_leezen.model.custom.fragment.ACFragment;
import com.david.appap_leezen.model.custom.image.NotificationImageView;
import com.david.appap_leezen.model.scan.CodeScan;
import com.david.appap_leezen.model.tabmanager.TabFragmentHost;
import com.david.appap_leezen.type.FlavorType;
import com.david.appap_leezen.utill.date.GetDate;
import com.david.appap_leezen.utill.json.JsonToData;
import com.david.appap_leezen.utill.okhttp.HttpDataClient;
import com.david.appap_leezen.utill.okhttp.OnClientListener;
import com.david.appap_leezen.utill.string.SharePreferenceUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the page-change, click, okhttp client, banner, news, refresh and member-refresh
 * listener interfaces itself, so each of those events comes back into this one instance and works
 * on its shared fields.
 */
public class TabHome extends ACFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener, OnClientListener, BannerPagerAdapter.OnBannerItemClickListener,
        SimpleHomeNewsAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ShowMemberCodeDialog.OnRefreshMemberListener {

    private final String viewTypeStr = "all";
    /**
     * Tags given to getData, which HttpDataClient hands back to onResponse, where they are
     * switched on. They serve as case labels in those switches, so their values have to stay
     * distinct for the class to compile.
     */
    private final String DATA_GET_BIND_CARD_LIST = "get_bind_card_list";
    private final String DATA_GET_DEFAULT_CARD = "get_default_card";
    private final String DATA_GET_DEFAULT_STORE = "get_default_store";
    private final String DATA_SAVE_DEFAULT_STORE = "save_default_store";
    private final String DATA_GET_BANNER = "get_get_banner";
    private final String DATA_QUICK_ORDER_STORE = "";
    private final String DATA_QUICK_ORDER_TIME = "quick_order_time";
    private final String DATA_TABLE_ORDER_TIME = "table_order_time";
    private final String DATA_APP_VERSION = "app_version";
    private final String DATA_NEWS = "order_history";
    private final String DATA_UPDATE_MEMBER_CARD = "update_member_card";
    private final String DATA_GET_CARD_INFO = "DATA_GET_DEFAULT_CARD";
    private final String DATA_GET_POPUP_BANNER = "get_popup_banner";

    /**
     * Holds whichever loader was shown last. Each response and failure handler dismisses what it
     * holds with dismissAllowingStateLoss, which also works after the fragment's state has been
     * saved, and a request that shows a new loader replaces the reference.
     */
    private LoadDialog loadDialog;
    private ViewPager bannerPager;
    private TextView txtShowSelStore;
    private RecyclerView recyNews;
    private DrawerLayout drawerLayout;
    private ImageView imFirst;
    private ImageView imSecond;
    private ImageView imThird;
    private NotificationImageView menuBar;
    private TextView txtPoint;
    private TextView txtTicketCount;
    private TextView txtOrderCount;
    private SwipeRefreshLayout swipeData;
    private TabFragmentHost tabHost;
    private LinearLayout llLoggedIn, llLogin, llTicketCount, llOrderCount;
    /**
     * Side menu builder; besides the drawer content it is asked to refresh its message count after
     * member info or a pop-up banner arrives.
     */
    private MenuViewHelper.Builder menuView;
    private LinearLayout llMemberCard, llOrder, llPayCode;
    private TextView tvName, tvPoints;
    private ImageView imQuickOrder;
    private ImageView imOrderCount;

    /**
     * Root view inflated in onCreateView; init and setBannerView look up their children through
     * it.
     */
    private View view;
    private String storeId;
    /**
     * Data index of the indicator dot highlighted now; onPageSelected greys it out and then stores
     * the new index here.
     */
    private int prePos = 0;
    /**
     * Milliseconds between automatic banner advances, so the pager moves one page every five
     * seconds.
     */
    private final int PAGER_TIME = 5000;

    /**
     * Both are created by autoPlayView and used by clearCache to cancel the pending advance; they
     * stay null until a banner set has been built.
     */
    private Handler bannerHandler;
    private BannerRunnable bannerRunnable;
    /**
     * Store for quick and table ordering, keyed by "id" and "name". It comes from the link's query
     * parameters or from the first default store, and quickOrder copies it into the order cache as
     * storeMap.
     */
    private HashMap<String, String> quickOrderStoreMap;

    /**
     * Filled from a table-order link's query parameters. When no link is being handled they are
     * reset to "", and quickOrder then falls back to PICK_UP, as it does for a link without a type.
     */
    private String clientDevice = "";
    private String orderType = "";
    private String tableNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tab_home, container, false);
        init();
        // A table-order link waiting in the app cache starts ordering right away: its store, type,
        // device and table are copied into fields, and today's times are requested, which ends in
        // quickOrder.
        Uri uri = getCacheValue().tableOrderUri;
        if (uri != null) {
            // When this is false, checkLoginAction has already opened Login, and the else branch
            // drops the link instead of keeping it for after login.
            if (checkLoginAction()) {
                if (getActivity().getApplicationContext() != null) {
                    // The loader covers the time request started below and is dismissed by its
                    // callback.
                    loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                }
                quickOrderStoreMap = new HashMap<>();
                quickOrderStoreMap.put("id", uri.getQueryParameter("store_id"));
                quickOrderStoreMap.put("name", uri.getQueryParameter("store_name"));
                orderType = uri.getQueryParameter("type");
                clientDevice = uri.getQueryParameter("client_device");
                tableNumber = uri.getQueryParameter("table_number");
                // Today's date goes in as yyyy-MM-dd, the same format the quick-order button path
                // uses.
                getAvailableTime(quickOrderStoreMap.get("id"), new GetDate().getNowTime("yyyy-MM-dd"));
            } else {
                getCacheValue().tableOrderUri = null;
                quickOrderStoreMap = null;
                orderType = "";
                clientDevice = "";
                tableNumber = "";
            }
        } else {
            // No link: the cache entry and link fields are cleared so nothing from an earlier link
            // reaches the next order.
            getCacheValue().tableOrderUri = null;
            quickOrderStoreMap = null;
            orderType = "";
            clientDevice = "";
            tableNumber = "";
        }
        // Runs after the link check so the login and logged-in panels match the current database
        // state.
        validateIsLogin();
        return view;
    }

    /**
     * Shows exactly one of the two panels: the logged-in panel when MemberHelper finds a logged-in
     * member, the login panel otherwise.
     */
    private void validateIsLogin() {
        if (MemberHelper.checkMemberLogin(dbHelper)) {
            llLoggedIn.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
        } else {
            llLogin.setVisibility(View.VISIBLE);
            llLoggedIn.setVisibility(View.GONE);
        }
    }

    private void setTabSelect(int select) {
        tabHost.setCurrentTab(select);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aiquaLog is set up here, before any banner or news tap passes it to AiquaHelper.
        aiquaLog.init(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setOnChangeTabListener(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner loop when the view goes away, so the posted runnable cannot move a
        // pager that no longer belongs to a live view.
        clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the old banner loop first; setBannerView later starts a new one, and without this
        // call two runnables could advance the same pager. The news request then starts the chain
        // that also loads banners, store and member data.
        clearCache();
        getAppVersion();
        getNews(null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the three featured images with a bundled drawable; Picasso shows the placeholder
        // until each image is fitted and center-cropped into its view.
        setHot("");
    }

    /**
     * bannerHandler is null until a banner set has been built, so the check keeps the first resume
     * from failing; detaching the adapter drops the old pages.
     */
    private void clearCache() {
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
            bannerPager.setAdapter(null);
        }
    }

    /**
     * For a logged-in member PageInfoHelper loads the page info, fetching member info first when
     * inputLogin is true, and reports the values through loadDone; otherwise points and counts
     * drop to zero and the store label asks for a store.
     */
    private void loadData(boolean inputLogin) {
        if (MemberHelper.checkMemberLogin(dbHelper)) {
            new PageInfoHelper.Builder()
                    .setActivity((ACappActivity) getActivity())
                    .setDbHelper(dbHelper)
                    .setLoadDialog(loadDialog)
                    .setLoadMemberInfo(inputLogin)
                    .setOnInfoLoadDoneListener(new PageInfoHelper.OnInfoLoadDoneListener() {
                        @Override
                        public void loadDone(String point, int ticketCount, int orderCount, String userName, String pointsExchangedAmount) {
                            // For example, point "120" and pointsExchangedAmount "12" show as "點數: 120 = 12元".
                            tvPoints.setText("點數: " + point + " = " + pointsExchangedAmount + "元");
                            txtPoint.setText(point);
                            tvName.setText("Hi, " + userName);
                            txtOrderCount.setText(orderCount + "");
                            setTextSpan(ticketCount, txtTicketCount);
                            setTextSpan(orderCount, txtOrderCount);
                            // The unread message count from the local database drives the menu
                            // icon badge and the side menu counter.
                            menuBar.setNotificationNum(MessageHelper.getMessageUnReadCount(dbHelper));
                            menuView.setMessageCount();
                            if ("mwd".equals(FlavorType.bafang.name())) {
                                // One or more pending orders shows the waiting icon, zero shows
                                // the empty one.
                                if (orderCount > 0) {
                                    imOrderCount.setImageResource(R.drawable.home_order_wait);
                                } else {
                                    imOrderCount.setImageResource(R.drawable.home_order_un);
                                }
                            }
                        }
                    })
                    .start();
        } else {
            txtPoint.setText("0");
            setTextSpan(0, txtTicketCount);
            setTextSpan(0, txtOrderCount);
            txtShowSelStore.setText("請選擇門市");
        }
    }

    /**
     * Colours the number red and the trailing unit gray. For 3 the text is "3張": red covers 0 to 1
     * and gray 1 to 2; for 12 red covers 0 to 2 and gray 2 to 3.
     */
    private void setTextSpan(int value, TextView textView) {
        Spannable spannable = new SpannableString(value + "張");
        ForegroundColorSpan numberSpan = new ForegroundColorSpan(Color.RED);
        spannable.setSpan(numberSpan, 0, String.valueOf(value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan characterSpan = new ForegroundColorSpan(Color.GRAY);
        spannable.setSpan(characterSpan, String.valueOf(value).length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Resets only the store label; used when banners load for a member who is not logged in.
     */
    private void clearViewData() {
        txtShowSelStore.setText("請選擇門市");
    }

    /**
     * Binds every view field and wires the clicks, so it must run before any method that touches
     * those fields; onCreateView calls it first.
     */
    private void init() {
        // Sets dbHelper, which the MemberHelper login and member lookups throughout this class
        // read.
        getDbHelper();
        setActionBarItem(view, R.id.view_tab_home_center_bar);
        bannerPager = view.findViewById(R.id.pager_tab_home_loop);
        recyNews = view.findViewById(R.id.recy_tab_home_news);
        imFirst = view.findViewById(R.id.im_tab_home_food_first);
        imSecond = view.findViewById(R.id.im_tab_home_food_second);
        imThird = view.findViewById(R.id.im_tab_home_food_third);
        txtShowSelStore = view.findViewById(R.id.txt_tab_home_show_sel_store);
        drawerLayout = view.findViewById(R.id.drawer_tab_home);
        menuBar = view.findViewById(R.id.menu_tab_home);
        txtPoint = view.findViewById(R.id.txt_tab_home_point);
        txtTicketCount = view.findViewById(R.id.txt_tab_home_ticket);
        txtOrderCount = view.findViewById(R.id.txt_tab_home_order_count);
        swipeData = view.findViewById(R.id.swipe_tab_home);
        tabHost = view.findViewById(R.id.tab_host_tab_order_history);
        llLoggedIn = view.findViewById(R.id.ll_logged_in);
        llLogin = view.findViewById(R.id.ll_login);
        llTicketCount = view.findViewById(R.id.ll_ticket_count);
        llOrderCount = view.findViewById(R.id.ll_order_count);
        llMemberCard = view.findViewById(R.id.ll_member_card);
        llOrder = view.findViewById(R.id.ll_order);
        llPayCode = view.findViewById(R.id.ll_pay_code);
        tvName = view.findViewById(R.id.tv_name);
        tvPoints = view.findViewById(R.id.tv_points);
        ImageView imOpenMwdPay = view.findViewById(R.id.im_tab_home_open_mwd_pay);
        ImageView imOpenMwdPayShowDefault = view.findViewById(R.id.im_tab_home_open_mwd_pay_show_default);
        imQuickOrder = view.findViewById(R.id.im_tab_home_start_order);
        imOrderCount = view.findViewById(R.id.im_order_count);
        LinearLayout llSelStore = view.findViewById(R.id.view_tab_home_sel_store);

        getTitleText().setVisibility(View.GONE);
        getButBack().setVisibility(View.GONE);
        // News items scroll sideways in a single row.
        recyNews.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        menuBar.setOnClickListener(this);
        llSelStore.setOnClickListener(this);
        imOpenMwdPay.setOnClickListener(this);
        imOpenMwdPayShowDefault.setOnClickListener(this);
        imQuickOrder.setOnClickListener(this);
        swipeData.setOnRefreshListener(this);
        txtPoint.setOnClickListener(this);
        txtTicketCount.setOnClickListener(this);
        txtOrderCount.setOnClickListener(this);
        llTicketCount.setOnClickListener(this);
        llOrderCount.setOnClickListener(this);
        llMemberCard.setOnClickListener(this);
        llPayCode.setOnClickListener(this);
        llLoggedIn.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        llOrder.setOnClickListener(this);

        // Counts show zero until loadData reports real values.
        setTextSpan(0, txtTicketCount);
        setTextSpan(0, txtOrderCount);
        // Builds the side drawer menu; its logout callback puts the home page back into the
        // logged-out state without reloading any data.
        menuView = new MenuViewHelper.Builder()
                .setACappActivity((ACappActivity) getActivity())
                .setACFragment(this)
                .setFragmentManager(getChildFragmentManager())
                .setDbHelper(dbHelper)
                .setNotificationImageView(menuBar)
                .setMenuView(view.findViewById(R.id.view_tab_home_menu_view))
                .setOnLogOutListener(new MenuViewHelper.OnLogOutListener() {
                    @Override
                    public void memberLogout() {
                        // Matches loadData's logged-out branch, plus closing the drawer and
                        // swapping the panels.
                        drawerLayout.closeDrawer(Gravity.START);
                        validateIsLogin();
                        txtPoint.setText("0");
                        setTextSpan(0, txtTicketCount);
                        setTextSpan(0, txtOrderCount);
                        txtShowSelStore.setText("請選擇門市");
                    }
                });
        menuView.setView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; the result is reported with a short toast.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), "suc", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the card number and member id from the member row, closes the cursor, then shows them
     * in the code dialog; the dialog's refresh comes back through onRefreshMemberCard, which
     * reloads member data and calls this method again.
     */
    private void showMemberCard() {
        if (checkLoginAction()) {
            Cursor memberCursor = MemberHelper.getMember(dbHelper);
            String cardNo = memberCursor.getString(memberCursor.getColumnIndex("card_no"));
            String id = memberCursor.getString(memberCursor.getColumnIndex("id"));
            memberCursor.close();
            new ShowMemberCodeDialog.Builder(getParentFragmentManager()).setMemberCodeStr(cardNo).setMemberIdStr(id).setOnRefreshListener(this).show();
        }
    }

    /**
     * Builds one NewsInfoFragment tab per category in the parsed array, named by "category_name"
     * and given that entry's "info" as its "data_list" together with the ACCEPTED and CREATED
     * filter.
     */
    private void setTab(String jsonString) {
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.view_tab_order_history_content);
        JsonToData jsonToData = new JsonToData();
        ArrayList<HashMap<String, String>> titleList = jsonToData.jsonArrayToArrayList(jsonString);
        Bundle bundle = new Bundle();
        String[] filter = new String[3];
        filter[0] = "CANCELLED";
        filter[1] = "COMPLETED";
        filter[2] = "PICKED_UP";
        bundle.putStringArray("data_filter", filter);
        bundle.putSerializable("data_list", titleList);
        // A new bundle per tab keeps each fragment's arguments apart from the other tabs.
        for (HashMap<String, String> tabTitleMap : titleList) {
            bundle = new Bundle();
            filter = new String[2];
            filter[0] = "ACCEPTED";
            filter[1] = "CREATED";
            bundle.putStringArray("data_filter", filter);
            bundle.putSerializable("data_list", tabTitleMap.get("info"));
            tabHost.addTab(tabHost.newTabSpec(tabTitleMap.get("category_name"))
                            .setIndicator(setupTab(tabTitleMap.get("category_name"))),
                    NewsInfoFragment.class, bundle);
        }
        // Each tab is at least the screen width divided by the category count; a 1080-pixel screen
        // and 3 categories give 360 pixels per tab.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        TabWidget tabWidget = tabHost.getTabWidget();
        int count = tabWidget.getChildCount();

        for (int i = 0; i < count; i++) {
            View tabView = tabWidget.getChildTabViewAt(i);
            tabView.setMinimumWidth((screenWidth / titleList.size()));
        }
        setTabSelect(titleList.size());
    }

    /**
     * Inflated without a parent so the tab host can attach it as the indicator; only the name text
     * is set.
     */
    private View setupTab(final String tabName) {
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.custom_tab_line_bottom, null);
        TextView textView = view.findViewById(R.id.tab_line_bottom_name);
        textView.setText(tabName);
        return view;
    }

    /**
     * Returns whether a member is logged in; when not, it opens Login as a side effect, so callers
     * simply stop on false.
     */
    private boolean checkLoginAction() {
        boolean isLogin;
        if (!MemberHelper.checkMemberLogin(dbHelper)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), Login.class);
            getActivity().startActivity(intent);
            isLogin = false;
        } else {
            dbMethod.getDBColumnAll(dbHelper, "custom_member");
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Called with the picked store: keeps its id, saves it as the default on the server and shows
     * its name at once, before the save returns.
     */
    public void setSelStore(HashMap<String, String> info) {
        storeId = info.get("id");
        updateDefaultStore(new UpdateDefaultStoreReq(storeId));
        txtShowSelStore.setText(info.get("name"));
    }

    /**
     * Passes 0.35 to getItemHeight and 4 / 10 = 0.4 to getItemWidth to size each news item.
     */
    private void setNews(String jsonString) {
        JsonToData parseJson = new JsonToData();
        ArrayList<HashMap<String, String>> arrayList = parseJson.jsonArrayToArrayList(jsonString);
        double scale = 0.35;//海報縮放
        double ratio = 4;
        SimpleHomeNewsAdapter adapter = new SimpleHomeNewsAdapter(arrayList, getItemHeight(scale), getItemWidth(ratio / 10));
        adapter.setOnItemClickListener(this);
        recyNews.setAdapter(adapter);
    }

    private void setHot(String jsonString) {
        Picasso.get().load(R.drawable.im_test_food).centerCrop().fit().placeholder(R.drawable.im_default_image).into(imFirst);
        Picasso.get().load(R.drawable.im_test_food).placeholder(R.drawable.im_default_image).centerCrop().fit().into(imSecond);
        Picasso.get().load(R.drawable.im_test_food).placeholder(R.drawable.im_default_image).centerCrop().fit().into(imThird);
    }

    /**
     * Clears the old indicator dots so the adapter can fill that layout with dots for the new
     * list, then sets the adapter, listens for page changes and starts the timed advance. An
     * exception while building is printed, and no new loop starts.
     */
    private void setBannerView(String jsonString) {
        JsonToData parseJson = new JsonToData();
        ArrayList<HashMap<String, String>> arrayList = parseJson.jsonArrayToArrayList(jsonString);
        LinearLayout layoutPagerNum = view.findViewById(R.id.layout_pager_tab_home_loop_num);
        layoutPagerNum.removeAllViews();
        try {
            BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity().getApplicationContext(), layoutPagerNum, arrayList);
            adapter.setOnBannerItemClickListener(this);
            bannerPager.setAdapter(adapter);
            bannerPager.addOnPageChangeListener(this);
            autoPlayView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the main looper so the runnable may touch the pager; the first advance comes five
     * seconds after the banners load.
     */
    private void autoPlayView() {
        bannerHandler = new Handler(Looper.getMainLooper());
        bannerRunnable = new BannerRunnable();
        bannerHandler.postDelayed(bannerRunnable, PAGER_TIME);
    }

    /**
     * Either stores an order cache and opens OrderInfo, or tells the user today's ordering time
     * has passed.
     */
    public void quickOrder(OrderTimeDto dto) {
        // Cleared first so the link cannot start the same order again on the next onCreateView.
        getCacheValue().tableOrderUri = null;
        // Proceeds when at least two slots remain after the caller dropped the first, or for the
        // scan-order device. For example, 3 slots from the server leave 2 and the order goes
        // ahead; 2 leave 1, which shows the dialog. Because && binds before ||, a scan-order
        // device goes ahead even with no slots.
        if (dto.available_times.size() != 0 && dto.available_times.size() != 1 || "掃碼下單".equals(clientDevice)) {
            String time = "";
            getCacheValue().loadStoreTime = false;
            Date date = new Date();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // The scan-order device orders for the current clock time as HH:mm; otherwise the
            // earliest remaining slot is used.
            if ("掃碼下單".equals(clientDevice)) {
                time = timeFormat.format(date);
            } else {
                time = dto.available_times.get(0).time;
            }
            OrderCacheDto orderCache = new OrderCacheDto();
            // Date and time are joined with a space, as today's yyyy-MM-dd followed by a time such
            // as 11:30.
            orderCache.orderTime = new GetDate().getNowTime("yyyy-MM-dd") + " " + time;
            orderCache.storeMap = quickOrderStoreMap;
            orderCache.takeMealType = "PICK_UP";
            // Table number and device are copied into the cache only together with a non-empty
            // type.
            if (orderType != null && !orderType.equals("")) {
                orderCache.takeMealType = orderType;
                orderCache.tableNumber = tableNumber;
                orderCache.clientDevice = clientDevice;
            }
            getCacheValue().setOrderCacheDto(orderCache);
            // Moves the host to the ordering tab and then opens OrderInfo on top of it.
            setChangeTag("我要點餐", null);
            Intent intent = new Intent();
            intent.setClass(getActivity(), OrderInfo.class);
            startActivity(intent);
        } else {
            new InfoDialog.Builder(getParentFragmentManager(), "info")
                    .setType("info")
                    .setTitle("提示")
                    .setMessage("您好，今日訂餐時間已過，請預約明日餐點或改由其他訂餐方式")
                    .show();
            // Re-enabled here because the quick-order click disabled it, as it is when a request
            // is refused and in httpFailure.
            imQuickOrder.setEnabled(true);
        }
    }

    /**
     * Adds TabOrder in store-picking mode over the main tab content and records it on the back
     * stack under "home", so back returns to this page.
     */
    private void selStore() {
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        TabOrder selStore = new TabOrder();
        Bundle bundle = new Bundle();
        bundle.putString("view_type", "sel_store");
        selStore.setArguments(bundle);
        tran.add(R.id.realtabcontent, selStore);
        tran.addToBackStack("home");
        tran.commit();
    }

    /**
     * Passes the target page and its bundle to MwdPwCheckHelper under the pay-unlock title and
     * starts it.
     */
    private void setAuthentication(Class classPage, Bundle bundle) {
        new MwdPwCheckHelper.Builder()
                .setTitleStr("解鎖使用麥味登Pay")
                .setActivity((ACappActivity) getActivity())
                .setClassPage(classPage)
                .setBundleData(bundle)
                .start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps the ever-growing pager position to a data index; with 3 banners, position 7 gives 7 % 3
     * = 1, so dot 1 lights up and the dot at prePos goes gray.
     */
    @Override
    public void onPageSelected(int position) {
        BannerPagerAdapter adapter = (BannerPagerAdapter) bannerPager.getAdapter();
        int pos = position % adapter.getDataSize();
        ImageView imageView = adapter.getViewByPos(pos);
        ImageView preView = adapter.getViewByPos(prePos);
        try {
            Drawable drawableUn;
            Drawable drawableSel;
            // getDrawable on Context exists from API 21; older systems take the drawable from
            // Resources.
            if (Build.VERSION.SDK_INT >= 21) {
                drawableUn = getActivity().getApplicationContext().getDrawable(R.drawable.ic_loop_point_unselect);
                drawableSel = getActivity().getApplicationContext().getDrawable(R.drawable.ic_loop_point_select);
            } else {
                drawableUn = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_loop_point_unselect);
                drawableSel = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.ic_loop_point_select);
            }
            preView.setImageDrawable(drawableUn);
            imageView.setImageDrawable(drawableSel);
        } catch (Exception e) {

        }
        // Updated even when the drawables failed, so the next page change greys the dot it just
        // tried to light.
        prePos = pos;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Branches either act at once or set intentClass, which is started after the switch.
        Class intentClass = null;
        switch (v.getId()) {
            case R.id.menu_tab_home:
                // The menu icon toggles the drawer from the start edge.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.im_tab_home_start_order:
                if (checkLoginAction()) {
                    // Disabled so repeated taps cannot start parallel quick-order requests. It is
                    // enabled again by the "time passed" dialog path, or when a request is refused
                    // or fails.
                    imQuickOrder.setEnabled(false);
                    // Shown before the store request; each callback in the quick-order chain
                    // dismisses it.
                    loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                    // A quick order is a pick-up, whatever table-order link this view handled.
                    orderType = "";
                    clientDevice = "";
                    tableNumber = "";
                    // The member id picks the member's default store for the order.
                    Cursor memberCursor = MemberHelper.getMember(dbHelper);
                    String memberId = memberCursor.getString(memberCursor.getColumnIndex("id"));
                    memberCursor.close();
                    getQuickOrderStore(memberId);
                }
                break;
            case R.id.txt_tab_home_point:
            case R.id.ll_login:
            case R.id.ll_logged_in:
                // Points and both login panels either switch to the member-centre tab or open
                // point history, depending on the flavor check.
                if ("mwd".equals(FlavorType.bafang.name())) {
                    setChangeTag("會員中心", null);
                } else {
                    intentClass = PointHistoryMain.class;
                }
                break;
            case R.id.txt_tab_home_ticket:
            case R.id.ll_ticket_count:
                intentClass = MemberTicketMain.class;
                break;
            case R.id.txt_tab_home_order_count:
            case R.id.ll_order_count:
                // Order count opens the order history fragment above the main tab content, with a
                // back-stack entry so back returns here.
                if (FlavorType.mwd.name().equals("mwd")) {
                    FragmentTransaction tran = getParentFragmentManager().beginTransaction();
                    TabOrderHistory fragment = new TabOrderHistory();
                    tran.add(R.id.realtabcontent, fragment);
                    tran.addToBackStack(null);
                    tran.commit();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("view_type", "pick_up");
                    setChangeTag(AppCache.TAB_ORDER_HISTORY_TITLE, bundle);
                }
                break;
            case R.id.view_tab_home_sel_store:
                if (checkLoginAction()) {
                    selStore();
                }
                break;
            case R.id.im_tab_home_open_mwd_pay:
                if (checkLoginAction()) {
                    // CodeScan reports to the listener below whether a code was read and the text
                    // it held.
                    new CodeScan.Builder((AppCompatActivity) getActivity())
                            .setScanResultListener((result, message) -> {
                                String errorMessage = "";
                                if (result) {
                                    // The scanned text is URL-decoded and opened as a browsable
                                    // VIEW intent. If no activity can open it, the exception is
                                    // caught and a message says so.
                                    Uri intentUri = Uri.parse(Uri.decode(message));
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri)
                                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        errorMessage = "無法開啟此條碼內容";
                                    }
                                }
                                // A failed scan leaves the message empty, so only a failure to
                                // open scanned content shows the dialog.
                                if (!"".equals(errorMessage)) {
                                    new InfoDialog.Builder(getParentFragmentManager())
                                            .setType("info")
                                            .setTitle("提示")
                                            .setMessage(errorMessage)
                                            .show();
                                }
                            }).scan();
                }
                break;
            // Goes straight to the default card, skipping the card-list check that the pay-code
            // entry makes first.
            case R.id.im_tab_home_open_mwd_pay_show_default:
                if (checkLoginAction()) {
                    loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                    getDeafultCreditCardList();
                }
                break;
            // Checks the bound card list first: an empty list leads to the no-card page, otherwise
            // the default card is fetched.
            case R.id.ll_pay_code:
                if (checkLoginAction()) {
                    loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
                    getCreditCardList();
                }
                break;
            case R.id.ll_order:
                setChangeTag("我要點餐", null);
                break;
            case R.id.ll_member_card:
                showMemberCard();
                break;
        }
        // Screens chosen above are started here, with the application context used to build the
        // intent.
        if (intentClass != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), intentClass);
            getActivity().startActivity(intent);
        }

    }

    /**
     * Moves the pager one page ahead and posts itself again, so it keeps running until clearCache
     * removes it; the growing position is mapped back onto the data in onPageSelected.
     */
    private class BannerRunnable implements Runnable {

        @Override
        public void run() {
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            bannerHandler.postDelayed(bannerRunnable, PAGER_TIME);
        }
    }

    /**
     * Logs the tap, then opens "redirect_url" only when some installed activity can handle it;
     * otherwise the tap does nothing more.
     */
    @Override
    public void bannerClick(HashMap<String, String> info) {
        String url = info.get("redirect_url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AiquaHelper.QgBanner(aiquaLog, info);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Logs the tap and hands the whole news map to NewsInfo as "news_data".
     */
    @Override
    public void newsClick(HashMap<String, String> info) {
        AiquaHelper.QgNews(aiquaLog, info);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("news_data", info);
        intent.setClass(getActivity().getApplicationContext(), NewsInfo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Hides the spinner right away and reloads member info only; news and banners are reloaded in
     * onResume.
     */
    @Override
    public void onRefresh() {
        swipeData.setRefreshing(false);
        loadData(true);
    }

    /**
     * Called from the member-code dialog: fetches fresh member data, and getMemberData then
     * reopens the dialog.
     */
    @Override
    public void onRefreshMemberCard() {
        loadDialog = LoadDialog.progressShow(getParentFragmentManager(), "請稍候");
        getMemberData();
    }

    /**
     * appType decides what the response does: POP_UP may show a once-a-day pop-up, and CATERING
     * builds the pager and then loads store and member data.
     */
    private void getBanners(String appType, String storeId) {
        Call<BannersRes> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getBanners("Bearer " + getCacheValue().getAuthKey(), appType, storeId);
        call.enqueue(new Callback<BannersRes>() {
            @Override
            public void onResponse(Call<BannersRes> call, Response<BannersRes> response) {
                // Each callback dismisses the loader before checking isAdded, so the loader closes
                // even after the fragment has left, while nothing else touches views then.
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                // A failed banner request ends silently, without an error dialog.
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body() == null) {
                    return;
                }

                switch (appType) {
                    case "POP_UP":
                        // Shown only when the saved read date differs from today's yyyy-MM-dd, so
                        // a date equal to today suppresses it; only the first banner's image is
                        // used.
                        if (!SharePreferenceUtils.getBannerReadDate(getContext()).equals(new GetDate().getNowTime("yyyy-MM-dd"))) {
                            if (response.body().getBanners().size() > 0) {
                                PopupBannerDialog.progressShow(
                                        getParentFragmentManager(),
                                        response.body().getBanners().get(0).getImageUrl()
                                );
                                menuView.setMessageCount();
                            }
                        }
                        break;
                    case "CATERING":
                        if (response.body().getBanners().size() > 0) {
                            setBannerView(new Gson().toJson(response.body().getBanners()));
                        } else {
                            // An empty banner list still rebuilds the pager, with an empty string
                            // as its data.
                            setBannerView("");
                        }

                        // This call's storeId parameter is passed on, so the label shows what the
                        // server returns for that value.
                        if (MemberHelper.checkMemberLogin(dbHelper)) {
                            getDefaultStore(storeId);
                            loadData(true);
                        } else {
                            clearViewData();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<BannersRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * A failed status goes to showError; a body without params opens the no-card page directly; an
     * empty card list leads to the no-card page behind the password check; any card leads on to
     * the default-card request.
     */
    private void getCreditCardList() {
        Call<CreditCardListRes> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getCreditCardList("Bearer " + getCacheValue().getAuthKey());
        call.enqueue(new Callback<CreditCardListRes>() {
            @Override
            public void onResponse(Call<CreditCardListRes> call, Response<CreditCardListRes> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    showError(response);
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                CreditCardListRes resData = response.body();

                if (resData.getResponseParams() != null) {
                    if (resData.getResponseParams().getResultData().size() == 0) {
                        setAuthentication(MwdPayNoCard.class, new Bundle());
                    } else {
                        getDeafultCreditCardList();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), MwdPayNoCard.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<CreditCardListRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Only a card with both a name and a token opens the code page with it as "card_data";
     * otherwise the no-card page opens with an empty bundle, both behind the password check.
     */
    private void getDeafultCreditCardList() {
        Call<DefaultCreditCardListRes> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getDeafultCreditCardList("Bearer " + getCacheValue().getAuthKey());
        call.enqueue(new Callback<DefaultCreditCardListRes>() {
            @Override
            public void onResponse(Call<DefaultCreditCardListRes> call, Response<DefaultCreditCardListRes> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    showError(response);
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                CreditCardData data = response.body().getDefaultCreditCardData();
                Bundle bundle = new Bundle();
                if (data.getCardName() != null && data.getCardToken() != null) {
                    bundle.putSerializable("card_data", data);
                    setAuthentication(MwdPayShowCode.class, bundle);
                } else {
                    setAuthentication(MwdPayNoCard.class, bundle);
                }
            }

            @Override
            public void onFailure(Call<DefaultCreditCardListRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * The first returned store's name is saved in preferences and shown; an empty list leaves the
     * label unchanged.
     */
    private void getDefaultStore(String storeId) {
        Call<List<StoresRes>> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getDefaultStore("Bearer " + getCacheValue().getAuthKey(), storeId);
        call.enqueue(new Callback<List<StoresRes>>() {
            @Override
            public void onResponse(Call<List<StoresRes>> call, Response<List<StoresRes>> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                if (response.body().size() > 0) {
                    SharePreferenceUtils.setStore(getContext(), response.body().get(0).getName());
                    txtShowSelStore.setText(response.body().get(0).getName());
                }
            }

            @Override
            public void onFailure(Call<List<StoresRes>> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Asks the default-store endpoint with the member id. A failed status or empty body re-enables
     * the button; the first store becomes quickOrderStoreMap and its times are requested; no store
     * switches to the ordering tab instead.
     */
    private void getQuickOrderStore(String memberId) {
        Call<List<StoresRes>> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getDefaultStore("Bearer " + getCacheValue().getAuthKey(), memberId);
        call.enqueue(new Callback<List<StoresRes>>() {
            @Override
            public void onResponse(Call<List<StoresRes>> call, Response<List<StoresRes>> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    imQuickOrder.setEnabled(true);
                    return;
                }
                if (response.body() == null) {
                    imQuickOrder.setEnabled(true);
                    return;
                }
                if (response.body().size() > 0) {
                    // The typed result is turned back into JSON and parsed as string maps, so
                    // quickOrderStoreMap has the same shape as one built from a link.
                    JsonToData jsonData = new JsonToData();
                    String storeJson = new Gson().toJson(response.body());
                    ArrayList<HashMap<String, String>> stores = jsonData.jsonArrayToArrayList(storeJson);
                    quickOrderStoreMap = stores.get(0);
                    getAvailableTime(quickOrderStoreMap.get("id"), new GetDate().getNowTime("yyyy-MM-dd"));
                } else {
                    setChangeTag("我要點餐", null);
                }
            }

            @Override
            public void onFailure(Call<List<StoresRes>> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * The first returned slot is removed before quickOrder decides. If the slots were 11:00, 11:30
     * and 12:00, they become 11:30 and 12:00, and the order is placed for 11:30.
     */
    private void getAvailableTime(String storeId, String date) {
        Call<AvailableTimeRes> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getAvailableTime("Bearer " + getCacheValue().getAuthKey(), storeId, date);
        call.enqueue(new Callback<AvailableTimeRes>() {
            @Override
            public void onResponse(Call<AvailableTimeRes> call, Response<AvailableTimeRes> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    imQuickOrder.setEnabled(true);
                    showError(response);
                    return;
                }
                if (response.body() == null) {
                    imQuickOrder.setEnabled(true);
                    return;
                }
                OrderTimeDto orderTimeDto = new OrderTimeDto(response.body());
                if (orderTimeDto.available_times.size() > 0) {
                    // Guarded so an empty slot list reaches quickOrder unchanged, where the dialog
                    // or the scan-order device takes over.
                    orderTimeDto.available_times.remove(0);
                }
                quickOrder(orderTimeDto);
            }

            @Override
            public void onFailure(Call<AvailableTimeRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Only dismisses the loader on a response; the status is not examined, and just a network
     * failure shows the error dialog.
     */
    private void updateDefaultStore(UpdateDefaultStoreReq req) {
        Call<Void> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .updateDefaultStore("Bearer " + getCacheValue().getAuthKey(), req);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * onResume passes both filters as null. A non-empty news list builds the tabs from its JSON,
     * an empty one calls setTab with an empty string, and both banner types are requested next.
     */
    private void getNews(Integer status, String startDateTime) {
        Call<NewsRes> call = RetrofitManager
                .getInstance()
                .getApiServices(GlobalValue.WEB_URL)
                .getNews("Bearer " + getCacheValue().getAuthKey(), status, startDateTime);
        call.enqueue(new Callback<NewsRes>() {
            @Override
            public void onResponse(Call<NewsRes> call, Response<NewsRes> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                // A fragment that has left its screen by now has nothing to show this on.
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    showError(response);
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                if (response.body().getNews().size() > 0) {
                    setTab(new Gson().toJson(response.body().getNews()));
                } else {
                    setTab("");
                }
                // Pop-up and catering banners are requested together, so their responses can
                // arrive in either order.
                getBanners("POP_UP", null);
                getBanners("CATERING", null);
            }

            @Override
            public void onFailure(Call<NewsRes> call, Throwable t) {
                httpFailure();
            }
        });
    }

    private void getAppVersion() {
        try {
            // Read before the request so the callback can compare it with the server's value.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            Call<VersionRes> call = RetrofitManager
                    .getInstance()
                    .getApiServices(GlobalValue.WEB_URL)
                    .getVersion("Bearer " + getCacheValue().getAuthKey());
            call.enqueue(new Callback<VersionRes>() {
                @Override
                public void onResponse(Call<VersionRes> call, Response<VersionRes> response) {
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    if (!isAdded()) {
                        return;
                    }
                    if (response.body() == null) {
                        return;
                    }
                    String getVersion = response.body().getAndroidVersion();
                    // Example: installed 1.2.3 against server 1.10 is equal at 1, then 2 < 10, so
                    // the update dialog appears; installed 2.0 against 1.9 stops at 2 > 1 with no
                    // dialog.
                    String[] nowNum = version.split("\\.");
                    String[] getVersionNum = getVersion.split("\\.");
                    boolean isUpdate = false;
                    // Compare version parts left to right; missing or empty parts count as 0
                    for (int i = 0; i < nowNum.length; i++) {
                        int nowNumber = Integer.parseInt(nowNum[i].equals("") ? "0" : nowNum[i]);
                        int getVersionNumber = Integer.parseInt(i >= getVersionNum.length || getVersionNum[i].equals("") ? "0" : getVersionNum[i]);
                        if (nowNumber < getVersionNumber) {
                            isUpdate = true;
                            break;
                        } else if (nowNumber > getVersionNumber) {
                            break;
                        }
                    }
                    if (isUpdate) {
                        // Tapping the dialog opens the store page through the market scheme and
                        // falls back to the web store page when no app handles that scheme.
                        new InfoDialog.Builder(getActivity().getSupportFragmentManager(), "alert")
                                .setType("info")
                                .setMessage("請更新APP至最新版本")
                                .setOnInfoDialogListener(dialog -> {
                                    String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                })
                                .show();
                    }

                }

                @Override
                public void onFailure(Call<VersionRes> call, Throwable t) {
                    httpFailure();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the fresh member JSON in the local database and reopens the member-code dialog, so it
     * shows the refreshed card number.
     */
    private void getMemberData() {
        Call<MemberData> call =
                RetrofitManager
                        .getInstance()
                        .getApiServices(GlobalValue.WEB_URL)
                        .getMemberData("Bearer " + getCacheValue().getAuthKey());
        call.enqueue(new Callback<MemberData>() {
            @Override
            public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                if (loadDialog != null) {
                    loadDialog.dismissAllowingStateLoss();
                }
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    showError(response);
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                MemberHelper.addMemberData(getActivity(), dbHelper, "", new Gson().toJson(response.body()));
                showMemberCard();
            }

            @Override
            public void onFailure(Call<MemberData> call, Throwable t) {
                httpFailure();
            }
        });
    }

    /**
     * Shared failure handling: it dismisses the loader and, while the fragment is still added,
     * re-enables quick order and shows the network error dialog.
     */
    private void httpFailure() {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        if (!isAdded()) {
            return;
        }
        imQuickOrder.setEnabled(true);
        new InfoDialog.Builder(getParentFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    /**
     * Reads the error body, which okhttp lets be read once, into ErrorMessage and gives its
     * message to LogoutHelper.check; an IOException while reading is only printed. Callers check
     * isAdded before calling this.
     */
    private void showError(Response response) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        if (response.errorBody() != null) {
            Gson gson = new Gson();
            ErrorMessage message = null;
            try {
                message = gson.fromJson(response.errorBody().string(), ErrorMessage.class);
                new LogoutHelper.Builder()
                        .setActivity((ACappActivity) getActivity())
                        .setDbHelper(dbHelper)
                        .setErrorMsg(message.getMessage())
                        .check();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends an okhttp request for the tag: each case sets the method, URL and any query
     * or body parameters. Non-empty params become a JSON body, the version tag swaps in a form
     * body, the Authorization header is added, and HttpDataClient calls back onResponse or
     * onFailure with the tag.
     */
    private void getData(String tag) {
        Request request = null;
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> extraHeader = new HashMap<>();
        HashMap<String, String> extraURLParams = new HashMap<>();
        extraHeader.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
        HttpDataClient.ClintType clintType = null;
        String getDataURL = "";
        RequestBody body = null;

        switch (tag) {
            case DATA_APP_VERSION:
                try {
                    String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    clintType = HttpDataClient.ClintType.POST;
                    params.put("op", "check_app_ver");
                    params.put("ver", version);
                    params.put("authkey", GlobalValue.appKey);
                    params.put("ostype", "android");
                    getDataURL = GlobalValue.getAppVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            // Both store tags ask the default-store URL with the logged-in member's member_id;
            // only onResponse treats them differently.
            case DATA_QUICK_ORDER_STORE:
                clintType = HttpDataClient.ClintType.GET;
                Cursor memberCursor = MemberHelper.getMember(dbHelper);
                String memberId = memberCursor.getString(memberCursor.getColumnIndex("id"));
                memberCursor.close();
                extraURLParams.put("member_id", memberId);
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.defaultStoreURL, extraURLParams);
                break;
            case DATA_GET_DEFAULT_STORE:
                clintType = HttpDataClient.ClintType.GET;
                memberCursor = MemberHelper.getMember(dbHelper);
                memberId = memberCursor.getString(memberCursor.getColumnIndex("id"));
                memberCursor.close();
                extraURLParams.put("member_id", memberId);
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.defaultStoreURL, extraURLParams);
                break;
            case DATA_SAVE_DEFAULT_STORE:
                clintType = HttpDataClient.ClintType.POST;
                params.put("id", storeId);
                getDataURL = GlobalValue.defaultStoreURL;
                break;
            case DATA_GET_BANNER:
                clintType = HttpDataClient.ClintType.GET;
                extraURLParams.put("app_type", "CATERING");
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.bannerURL, extraURLParams);
                break;
            // Needs quickOrderStoreMap set first, because its "id" is read here for the store_id
            // parameter.
            case DATA_QUICK_ORDER_TIME:
            case DATA_TABLE_ORDER_TIME:
                clintType = HttpDataClient.ClintType.GET;
                extraURLParams.put("store_id", quickOrderStoreMap.get("id"));
                extraURLParams.put("pickup_date", new GetDate().getNowTime("yyyy-MM-dd"));
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.getOrderTime, extraURLParams);
                break;
            case DATA_GET_BIND_CARD_LIST:
                clintType = HttpDataClient.ClintType.GET;
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.getMwdCardListURL, extraURLParams);
                break;
            case DATA_GET_DEFAULT_CARD:
            case DATA_GET_CARD_INFO:
                clintType = HttpDataClient.ClintType.GET;
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.getMwdCardDefaultCardURL, extraURLParams);
                break;
            case DATA_UPDATE_MEMBER_CARD:
                clintType = HttpDataClient.ClintType.GET;
                extraHeader.put("Authorization", "Bearer " + getCacheValue().getAuthKey());
                getDataURL = GlobalValue.memberInfoUrl;
                break;
            case DATA_NEWS:
                clintType = HttpDataClient.ClintType.GET;
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.getNews, extraURLParams);
                break;
            case DATA_GET_POPUP_BANNER:
                clintType = HttpDataClient.ClintType.GET;
                extraURLParams.put("app_type", "POP_UP");
                getDataURL = new HttpDataClient().createGetParamURL(GlobalValue.bannerURL, extraURLParams);
                break;
        }
        try {
            if (params.keySet().size() != 0) {
                JsonToData parse = new JsonToData();
                String sendJson = parse.setMapToJson(params);
                HttpDataClient dataClient = new HttpDataClient();
                body = dataClient.createJsonRequestBody(sendJson);
            }
            // The version check is sent form-encoded with the same four fields, replacing the JSON
            // body built just above.
            if (DATA_APP_VERSION.equals(tag)) {
                String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                FormBody formBody = new FormBody.Builder()
                        .add("op", "check_app_ver")
                        .add("ver", version)
                        .add("authkey", GlobalValue.appKey)
                        .add("ostype", "android")
                        .build();
                HttpDataClient dataClient = new HttpDataClient();

                body = dataClient.createFormEncodedRequestBody(formBody);
            }
            HttpDataClient dataClient = new HttpDataClient();
            request = dataClient.setRequestBuilder(clintType, body, getDataURL);
            // extraHeader always holds Authorization from the top of the method, so the header is
            // added to each request built here.
            if (extraHeader.keySet().size() != 0) {
                HttpDataClient httpData = new HttpDataClient();
                request = httpData.addRequestMultiExtraHeader(request, extraHeader);
            }
            new HttpDataClient.Builder()
                    .setRequest(request)
                    .setTag(tag)
                    .setOnClientListener(this)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getRequest(String tag, String request) {

    }

    /**
     * Failure for requests sent by getData: closes the loader, re-enables quick order and shows
     * the network error dialog.
     */
    @Override
    public void onFailure(String errorMessage) {
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        imQuickOrder.setEnabled(true);
        new InfoDialog.Builder(getParentFragmentManager(), "info")
                .setType("info")
                .setTitle("提示")
                .setMessage("連線錯誤，請檢查網路狀態")
                .show();
    }

    /**
     * Parses the body into a map, decides whether the response counts as an error, then either
     * hands the message to LogoutHelper or runs the tag's success branch.
     */
    @Override
    public void onResponse(okhttp3.Response response, String tag, String resString) {
        JsonToData parse = new JsonToData();
        // Parsed once up front; the error and success branches both read "message", "code" and the
        // other fields from this map.
        HashMap data = parse.jsonObjectToData(resString);
        boolean loadDone = false;
        Bundle bundle = new Bundle();
        Class intentClass = null;
        if (loadDialog != null) {
            loadDialog.dismissAllowingStateLoss();
        }
        // Non-200 responses count as errors except for banner and store-saving requests (and 204 on the quick-order store)
        if (response.code() != 200) {
            switch (tag) {
                case DATA_SAVE_DEFAULT_STORE:
                case DATA_GET_BANNER:
                case DATA_GET_POPUP_BANNER:
                    break;
                default:
                    // For the quick-order store, 204 breaks out with loadDone still false, so the
                    // empty reply runs the success branch below; any other code falls through to
                    // default and marks an error.
                    switch (tag) {
                        case DATA_GET_BANNER:
                        case DATA_QUICK_ORDER_STORE:
                            if (response.code() == 204) {
                                break;
                            }
                        default:
                            loadDone = true;
                            break;
                    }
                    break;
            }
        } else {
            // A 200 version reply with a non-zero "code", such as "1", shows the server's
            // "message" with a link to the store page; "0" shows nothing.
            if (DATA_APP_VERSION.equals(tag) && Integer.parseInt((String) data.get("code")) != 0) {
                new InfoDialog.Builder(getActivity().getSupportFragmentManager(), "alert")
                        .setType("info")
                        .setMessage((String) data.get("message"))
                        .setOnInfoDialogListener(dialog -> {
                            final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        })
                        .show();
            }
        }
        if (loadDone) {
            // Default-store errors stay silent; other errors pass the body's "message" to
            // LogoutHelper.
            if (!tag.equals(DATA_GET_DEFAULT_STORE)) {
                new LogoutHelper.Builder()
                        .setActivity((ACappActivity) getActivity())
                        .setDbHelper(dbHelper)
                        .setErrorMsg((String) data.get("message"))
                        .check();
            }
        } else {
            switch (tag) {
                // Builds the tabs from the "news" string, then requests the pop-up banners through
                // Retrofit.
                case DATA_NEWS:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    if (data.get("news") != null) {
                        setTab((String) data.get("news"));
                    } else {
                        setTab("");
                    }
                    getBanners("POP_UP", null);
                    break;
                // Shows the first banner's "image_url" as the once-a-day pop-up, then requests the
                // catering banners through Retrofit.
                case DATA_GET_POPUP_BANNER:
                    if (data.get("banners") != null) {
                        if (!SharePreferenceUtils.getBannerReadDate(getContext()).equals(new GetDate().getNowTime("yyyy-MM-dd"))) {
                            try {
                                JSONArray array = new JSONArray((String) data.get("banners"));
                                PopupBannerDialog.progressShow(
                                        getParentFragmentManager(),
                                        array.getJSONObject(0).getString("image_url")
                                );
                                menuView.setMessageCount();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    getBanners("CATERING", null);
                    break;
                case DATA_QUICK_ORDER_STORE:
                    // Same as getQuickOrderStore: the first store is used, and no store moves to
                    // the ordering tab.
                    ArrayList<HashMap<String, String>> stores = parse.jsonArrayToArrayList(resString);
                    if (stores.size() > 0) {
                        quickOrderStoreMap = stores.get(0);
                        getAvailableTime(quickOrderStoreMap.get("id"), new GetDate().getNowTime("yyyy-MM-dd"));
                    } else {
                        setChangeTag("我要點餐", null);
                    }
                    break;
                case DATA_QUICK_ORDER_TIME:
                case DATA_TABLE_ORDER_TIME:
                    // Same slot handling as getAvailableTime: the first slot is dropped before
                    // quickOrder decides.
                    OrderTimeDto orderTimeDto = new Gson().fromJson(resString, OrderTimeDto.class);
                    if (orderTimeDto.available_times.size() > 0) {
                        orderTimeDto.available_times.remove(0);
                    }
                    quickOrder(orderTimeDto);
                    break;
                case DATA_APP_VERSION:

                    break;
                case DATA_UPDATE_MEMBER_CARD:
                    if (loadDialog != null) {
                        loadDialog.dismissAllowingStateLoss();
                    }
                    // The raw response is saved as member data before the dialog reopens with it.
                    MemberHelper.addMemberData(getActivity(), dbHelper, "", resString);
                    showMemberCard();
                    break;
                case DATA_GET_BANNER:
                    if (data.get("banners") != null) {
                        setBannerView((String) data.get("banners"));
                    }
                    // Matches the CATERING branch of getBanners, passing the storeId field here.
                    if (MemberHelper.checkMemberLogin(dbHelper)) {
                        getDefaultStore(storeId);
                        loadData(true);
                    } else {
                        clearViewData();
                    }
                    break;
                case DATA_SAVE_DEFAULT_STORE:
                    break;
                case DATA_GET_DEFAULT_STORE:
                    stores = parse.jsonArrayToArrayList(resString);
                    if (stores.size() > 0) {
                        SharePreferenceUtils.setStore(getContext(), stores.get(0).get("name"));
                        txtShowSelStore.setText(stores.get(0).get("name"));
                    }
                    break;
                case DATA_GET_CARD_INFO:
                    // This tag checks only CardName, while the default-card tag below checks only
                    // CardToken.
                    if (new Gson().fromJson(resString, MwdCardDto.class).DefaultCreditCardData.CardName != null) {
                        bundle.putSerializable("card_data", new Gson().fromJson(resString, MwdCardDto.class).DefaultCreditCardData);
                        setAuthentication(MwdPayShowCode.class, bundle);
                    } else {
                        setAuthentication(MwdPayNoCard.class, bundle);
                    }
                    break;
                case DATA_GET_DEFAULT_CARD:
                    MwdCardDto cardDto = new Gson().fromJson(resString, MwdCardDto.class);

                    if (cardDto.DefaultCreditCardData.CardToken == null) {
                        setAuthentication(MwdPayNoCard.class, bundle);
                    } else {
                        bundle.putSerializable("card_data", cardDto.DefaultCreditCardData);
                        setAuthentication(MwdPayShowCode.class, bundle);
                    }
                    break;
                case DATA_GET_BIND_CARD_LIST:
                    MwdCardListDto cardListDto = new Gson().fromJson(resString, MwdCardListDto.class);
                    // No params opens the no-card page directly through intentClass, without the
                    // password check.
                    if (cardListDto.ResponseParams != null) {
                        if (cardListDto.ResponseParams.ResultData.size() == 0) {
                            setAuthentication(MwdPayNoCard.class, bundle);
                        } else {
                            getDeafultCreditCardList();
                        }
                    } else {
                        intentClass = MwdPayNoCard.class;
                    }
                    break;
            }
            if (intentClass != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), intentClass);
                // Extras are attached only when a branch filled the bundle.
                if (bundle.keySet().size() != 0) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        }
    }
}
