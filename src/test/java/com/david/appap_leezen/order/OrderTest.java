package com.david.appap_leezen.order;

import static com.david.appap_leezen.AppDriver.idle;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.dialog.InfoDialog;
import com.david.appap_leezen.control.dialog.ListDialog;
import com.david.appap_leezen.control.dialog.TicketDialog;
import com.david.appap_leezen.control.dialog.OrderDialog;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.MenuFavorite;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.discount.OrderTicket;
import com.david.appap_leezen.control.home.order.OrderSetMeal;
import com.david.appap_leezen.control.home.order.package_product.OrderPackageDetail;
import com.david.appap_leezen.control.home.order.package_product.OrderPackageDetailExtra;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.global.CacheValue;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.server.stop();
    }

    @Test
    public void reserveOrder() {
        OrderInfo info = reserve(driver);
        assertTrue(texts(info).contains("取餐時間：" + LocalDate.now().plusDays(1) + " 07:15"));
        assertEquals("DINE_IN", ((CacheValue) info.getApplication()).getOrderCacheDto().takeMealType);
    }

    @Test
    public void addToCart() {
        OrderInfo info = reserve(driver);
        View menu = info.findViewById(R.id.recy_order_info_menu);
        tap(menu, "招牌漢堡");
        OrderSetMeal meal = driver.next(info, OrderSetMeal.class);
        View tastes = meal.findViewById(R.id.recy_order_set_meal_detail_extra);
        waitFor(() -> texts(tastes).contains("加起司"));
        tap(tastes, "加起司");
        AppDriver.click(meal, R.id.im_order_set_meal_add);
        ((EditText) meal.findViewById(R.id.ed_order_set_meal_remark)).setText("不要洋蔥");
        AppDriver.click(meal, R.id.btn_order_set_meal_add_cart);
        result(info, meal);
        System.out.println("T " + texts(info));

        tap(info.findViewById(R.id.recy_order_info_menu_classification), "套餐");
        waitFor(() -> texts(menu).contains("超值套餐"));
        tap(menu, "超值套餐");
        OrderSetMeal set = driver.next(info, OrderSetMeal.class);
        View packs = set.findViewById(R.id.recy_order_set_meal_detail_package);
        waitFor(() -> texts(packs).contains("主餐"));
        pick(set, "主餐", "招牌漢堡");
        pick(set, "飲料", "紅茶");
        System.out.println("T " + texts(set));
        AppDriver.click(set, R.id.btn_order_set_meal_add_cart);
        result(info, set);
        System.out.println("T " + texts(info));
    }

    @Test
    public void shopOnline() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        inTaipei();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        View stores = main.findViewById(R.id.recy_tab_order_detail);
        waitFor(() -> texts(stores).contains("台北旗艦店"));
        System.out.println("T " + texts(stores));
        tap(stores, "台北旗艦店");
        OrderInfo info = driver.next(main, OrderInfo.class);
        waitFor(() -> texts(info).contains("品牌保溫杯"));
        System.out.println("T " + texts(info));
    }

    @Test
    public void favourites() {
        OrderInfo info = reserve(driver);
        tap(info.findViewById(R.id.recy_order_info_menu_classification), "飲料");
        View menu = info.findViewById(R.id.recy_order_info_menu);
        waitFor(() -> texts(menu).contains("紅茶"));
        row(menu, "紅茶").findViewById(R.id.im_list_order_info_menu_detail_favorite).performClick();
        AppDriver.click(info, R.id.im_order_info_favorite);
        MenuFavorite favourites = driver.next(info, MenuFavorite.class);
        View list = favourites.findViewById(R.id.recy_menu_favorite_list);
        waitFor(() -> texts(list).contains("紅茶"));
        System.out.println("T " + texts(favourites));
        tap(list, "紅茶");
        OrderSetMeal meal = driver.next(favourites, OrderSetMeal.class);
        View tastes = meal.findViewById(R.id.recy_order_set_meal_detail_extra);
        waitFor(() -> texts(tastes).contains("半糖"));
        tap(tastes, "半糖");
        AppDriver.click(meal, R.id.btn_order_set_meal_add_cart);
        result(favourites, meal);
        System.out.println("T " + texts(favourites));
        AppDriver.click(favourites, R.id.btn_menu_favorite_checkout);
        CheckOrder check = driver.next(favourites, CheckOrder.class);
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        System.out.println("T " + texts(check) + favourites.isFinishing());
    }

    @Test
    public void reviewCart() {
        CheckOrder check = checkOrder(driver);
        System.out.println("T " + texts(check));
        View cart = check.findViewById(R.id.recy_check_order_food_detail);
        tap(check.findViewById(R.id.recy_check_order_extra), "薯條");
        OrderSetMeal fries = driver.next(check, OrderSetMeal.class);
        AppDriver.settle();
        AppDriver.click(fries, R.id.btn_order_set_meal_add_cart);
        result(check, fries);
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        System.out.println("T " + texts(check));
        tap(cart, "招牌漢堡");
        OrderSetMeal burger = driver.next(check, OrderSetMeal.class);
        AppDriver.settle();
        AppDriver.click(burger, R.id.im_order_set_meal_add);
        AppDriver.click(burger, R.id.btn_order_set_meal_add_cart);
        result(check, burger);
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        System.out.println("T " + texts(check));
        row(cart, "薯條").findViewById(R.id.im_list_order_check_order_detail_less).performClick();
        idle();
        System.out.println("T " + texts(check));
        fragment(check, InfoDialog.class).getView().findViewById(R.id.but_dialog_info_define).performClick();
        idle();
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        System.out.println("T " + texts(check));
        ((EditText) check.findViewById(R.id.ed_check_order_remark)).setText("少冰");
        AppDriver.click(check, R.id.btn_check_order_submit);
        System.out.println("T " + shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void applyTicket() {
        CheckOrder check = checkOrder(driver);
        AppDriver.click(check, R.id.view_check_order_sel_discount);
        OrderTicket tickets = driver.next(check, OrderTicket.class);
        View usable = tickets.findViewById(R.id.recy_order_ticket_can_use);
        waitFor(() -> texts(usable).contains("50元折價券"));
        System.out.println("T " + texts(tickets));
        tap(usable, "50元折價券");
        TicketDialog detail = fragment(tickets, TicketDialog.class);
        System.out.println("T " + texts(detail.getView()));
        detail.getView().findViewById(R.id.btn_dialog_ticket_use).performClick();
        waitFor(tickets::isFinishing);
        result(check, tickets);
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        System.out.println("T " + texts(check));
    }

    /** From the start to CheckOrder with one 招牌漢堡 (80) in the cart, once the server order is created and its totals shown. */
    public static CheckOrder checkOrder(AppDriver driver) {
        OrderInfo info = reserve(driver);
        tap(info.findViewById(R.id.recy_order_info_menu), "招牌漢堡");
        OrderSetMeal meal = driver.next(info, OrderSetMeal.class);
        AppDriver.settle();
        AppDriver.click(meal, R.id.btn_order_set_meal_add_cart);
        result(info, meal);
        AppDriver.click(info, R.id.btn_order_info_checkout);
        CheckOrder check = driver.next(info, CheckOrder.class);
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        return check;
    }

    /** The row of the list that shows the text. */
    static View row(View list, String text) {
        View at = find(list, text);
        while (!(at.getParent() instanceof RecyclerView)) {
            at = (View) at.getParent();
        }
        return at;
    }

    /** Picks a product for one group of the package, through OrderPackageDetail and OrderPackageDetailExtra. */
    private void pick(OrderSetMeal set, String group, String product) {
        tap(set.findViewById(R.id.recy_order_set_meal_detail_package), group);
        OrderPackageDetail choices = driver.next(set, OrderPackageDetail.class);
        tap(choices.findViewById(R.id.recy_order_set_meal_detail_package), product);
        OrderPackageDetailExtra extra = driver.next(choices, OrderPackageDetailExtra.class);
        AppDriver.settle();
        AppDriver.click(extra, R.id.btn_order_set_meal_add_cart);
        result(choices, extra);
        result(set, choices);
    }

    /** Reserves dine-in at 台北旗艦店 for 07:15 tomorrow, from the start: 我要點餐, 預約點餐, the store, type, date, time. */
    public static OrderInfo reserve(AppDriver driver) {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        inTaipei();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        AppDriver.click(main, R.id.ib_reserve_order);
        View stores = main.findViewById(R.id.recy_tab_order_detail);
        waitFor(() -> texts(stores).contains("台北旗艦店"));
        tap(stores, "台北旗艦店");

        View order = fragment(main, OrderDialog.class).getView();
        order.findViewById(R.id.view_dialog_fragment_select_order_type).performClick();
        waitFor(() -> fragment(main, ListDialog.class) != null);
        tap(fragment(main, ListDialog.class).getDialog().getWindow().getDecorView(), "內用");
        order.findViewById(R.id.view_dialog_fragment_select_order_type_order_reservation).performClick();
        idle();
        order.findViewById(R.id.view_dialog_fragment_select_order_time_order_date).performClick();
        waitFor(() -> fragment(main, DatePickerDialog.class) != null);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        DatePickerDialog date = fragment(main, DatePickerDialog.class);
        date.onDayOfMonthSelected(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        order.findViewById(R.id.view_dialog_fragment_select_order_time_order_time).performClick();
        waitFor(() -> fragment(main, ListDialog.class) != null);
        tap(fragment(main, ListDialog.class).getDialog().getWindow().getDecorView(), "07:15");
        order.findViewById(R.id.txt_dialog_fragment_select_order_time_confirm).performClick();
        idle();
        order.findViewById(R.id.btn_dialog_fragment_select_order_submit).performClick();
        OrderInfo info = driver.next(main, OrderInfo.class);
        waitFor(() -> texts(info).contains("招牌漢堡"));
        return info;
    }

    /** Hands the result of the finished activity back to the one that started it. */
    public static void result(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The person stands in Taipei and lets the app read the location. */
    static void inTaipei() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0330);
        here.setLongitude(121.5654);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Taps the text as a finger does: the list row or the nearest clickable view that holds it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        for (View at = view; ; at = (View) at.getParent()) {
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int pos = list.getPositionForView(at);
                list.performItemClick(at, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (at.hasOnClickListeners()) {
                at.performClick();
                break;
            }
        }
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment of that type, in the activity's fragment managers or their children's. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return type.cast(f);
            }
            T child = fragment(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
