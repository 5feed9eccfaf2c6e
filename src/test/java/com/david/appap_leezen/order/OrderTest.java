/*
 * Robolectric tests that drive the ordering screens the way a user would, from logging in and
 * choosing a store to the reviewed cart and its ticket choice. Each test builds its flow from the
 * static helpers at the bottom, which open the next activity through AppDriver.next, wait on
 * server answers with waitFor and hand activity results back by hand with result. Every activity
 * reads and writes one OrderCacheDto held by the application, so a test can check the cart from
 * whichever screen it ends on. The driver rule owns the running app and its fake server for one
 * test.
 */
package com.david.appap_leezen.order;

import static com.david.appap_leezen.AppDriver.idle;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.david.appap_leezen.control.dialog.OrderDialog;
import com.david.appap_leezen.control.dialog.TicketDialog;
import com.david.appap_leezen.control.home.order.CheckOrder;
import com.david.appap_leezen.control.home.order.MenuFavorite;
import com.david.appap_leezen.control.home.order.OrderInfo;
import com.david.appap_leezen.control.home.order.OrderSetMeal;
import com.david.appap_leezen.control.home.order.chekout.OrderCheckout;
import com.david.appap_leezen.control.home.order.discount.OrderTicket;
import com.david.appap_leezen.control.home.order.package_product.OrderPackageDetail;
import com.david.appap_leezen.control.home.order.package_product.OrderPackageDetailExtra;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.entity.dto.OrderCacheDto;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.home.HomeTest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** Ordering food and shopping online, up to the reviewed cart. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Gives each test a fresh app and a fake server, whose store hours and data the tests can
     * change before they start a flow.
     */
    @Rule
    public final AppDriver driver = new AppDriver();


    @Test
    public void reserveOrder() {
        // After reserve, the menu screen shows the store, the pickup line built from tomorrow's
        // date and 07:15, and the menu; the cache records the 內用 choice as DINE_IN.
        OrderInfo info = reserve(driver);
        assertTrue(texts(info).containsAll(List.of("台北旗艦店", "取餐時間：" + LocalDate.now().plusDays(1) + " 07:15", "招牌漢堡")));
        assertEquals("DINE_IN", cache(info).takeMealType);
    }

    @Test
    public void reserveListNearTheFirstCity() {
        // The location handed to HomeTest.standAt makes the app choose 基隆市 as the first city,
        // where the store list is empty, so the no-store message appears instead of a list.
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        HomeTest.standAt(25.1318, 121.7393);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        AppDriver.click(main, R.id.ib_reserve_order);
        waitFor(() -> shown(main).contains("此地區沒有門市，請選擇其他地區。"));
        assertEquals("基隆市", ((TextView) main.findViewById(R.id.txt_tab_order_city)).getText().toString());
    }

    @Test
    public void reservationNeedsADateAndAFreeTime() {
        // Opening and closing at the same time leaves S001 with no pickup slot on any day, which
        // is the case this test checks.
        driver.server.setStoreHours("S001", "07:00", "07:00");
        MainActivity main = orderDialog(driver);
        View order = fragment(main, OrderDialog.class).getView();
        order.findViewById(R.id.view_dialog_fragment_select_order_type_order_reservation).performClick();
        idle();
        // Confirming before any date is chosen must be refused with a prompt, and the InfoDialog
        // has to be closed before the date picker can be used.
        order.findViewById(R.id.txt_dialog_fragment_select_order_time_confirm).performClick();
        idle();
        assertTrue(shown(main).contains("請選擇日期/時間"));
        confirm(main);

        pickDate(main, LocalDate.now().plusDays(1));
        order.findViewById(R.id.view_dialog_fragment_select_order_time_order_time).performClick();
        // With a date but no free slot, the app shows a message rather than an empty time list, so
        // no ListDialog may be open.
        waitFor(() -> shown(main).contains("此門市所選日期無可取餐時間"));
        assertNull(fragment(main, ListDialog.class));
    }

    @Test
    public void shopOnline() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        inTaipei();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        View stores = main.findViewById(R.id.recy_tab_order_detail);
        waitFor(() -> texts(stores).contains("台北旗艦店"));
        tap(stores, "台北旗艦店");
        OrderInfo info = driver.next(main, OrderInfo.class);
        waitFor(() -> texts(info).contains("品牌保溫杯"));
        assertTrue(texts(info).containsAll(List.of("台北旗艦店", "周邊商品", "$ 350")));
        assertFalse(texts(info).contains("招牌漢堡"));
        // Online goods have no pickup time, and the cache records the DEFAULT meal type instead of
        // DINE_IN.
        assertTrue(texts(info).stream().noneMatch(t -> t.startsWith("取餐時間")));
        assertEquals("DEFAULT", cache(info).takeMealType);
    }

    @Test
    public void addToCart() {
        OrderInfo info = reserve(driver);
        View menu = info.findViewById(R.id.recy_order_info_menu);
        OrderSetMeal burger = meal(driver, info, menu, "招牌漢堡");
        // Worked numbers: the plain burger costs $80 (see reviewCart), and two burgers with cheese
        // come to $180, so each is $90 and cheese adds $10.
        tap(burger.findViewById(R.id.recy_order_set_meal_detail_extra), "加起司");
        AppDriver.click(burger, R.id.im_order_set_meal_add);
        ((EditText) burger.findViewById(R.id.ed_order_set_meal_remark)).setText("不要洋蔥");
        addCart(info, burger);
        assertTrue(texts(info).containsAll(List.of("已選 2 份", "$ 180")));

        tap(info.findViewById(R.id.recy_order_info_menu_classification), "套餐");
        waitFor(() -> texts(menu).contains("超值套餐"));
        OrderSetMeal set = meal(driver, info, menu, "超值套餐");
        pick(set, "主餐", "招牌漢堡");
        pick(set, "飲料", "紅茶");
        addCart(info, set);
        // The package adds one portion and $120: 2 + 1 = 3 portions, and 180 + 120 = 300.
        assertTrue(texts(info).containsAll(List.of("已選 3 份", "$ 300")));
        AppDriver.click(info, R.id.view_order_info_money);
        assertTrue(texts(info.findViewById(R.id.recy_order_info_order)).containsAll(List.of("招牌漢堡", "超值套餐")));
        // The remark typed on the meal screen travels back in the result and is stored on the
        // first cart row.
        assertEquals("不要洋蔥", cache(info).mealList.get(0).get("meal_remark"));
    }

    @Test
    public void editingACartRowAfterARemovalKeepsTheLaterAddedRow() {
        OrderInfo info = reserve(driver);
        order(info, "漢堡", "招牌漢堡");
        order(info, "飲料", "紅茶");
        order(info, "飲料", "拿鐵");
        AppDriver.click(info, R.id.view_order_info_money);
        View cart = info.findViewById(R.id.recy_order_info_order);
        // Lowering a row whose quantity is 1 asks whether to delete it instead of going to zero.
        row(cart, "招牌漢堡").findViewById(R.id.im_list_order_info_menu_order_less).performClick();
        idle();
        assertTrue(shown(info).contains("是否刪除品項？"));
        confirm(info);
        // After the removal the rows have moved up by one, and 薯條 is added after them. Editing 拿鐵
        // next must change its own row and leave the newly added row alone.
        order(info, "點心", "薯條");

        // Tapping a cart row opens the same meal screen used for adding; adding again from it
        // updates that row instead of adding a new one.
        OrderSetMeal latte = meal(driver, info, cart, "拿鐵");
        AppDriver.click(latte, R.id.im_order_set_meal_add);
        addCart(info, latte);
        List<HashMap<String, String>> meals = cache(info).mealList;
        // Expected result: the burger is gone, the order in which items were added is kept, and
        // only 拿鐵 changed quantity, from 1 to 2.
        assertEquals(List.of("紅茶", "拿鐵", "薯條"), meals.stream().map(m -> m.get("title")).collect(Collectors.toList()));
        assertEquals(List.of("1", "2", "1"), meals.stream().map(m -> m.get("now_quantity")).collect(Collectors.toList()));
    }

    @Test
    public void packageNeedsOnePickPerGroup() {
        OrderInfo info = reserve(driver);
        View menu = info.findViewById(R.id.recy_order_info_menu);
        tap(info.findViewById(R.id.recy_order_info_menu_classification), "套餐");
        waitFor(() -> texts(menu).contains("超值套餐"));
        OrderSetMeal set = meal(driver, info, menu, "超值套餐");
        // With no group picked, adding the package must be refused. The InfoDialog is confirmed
        // before any pick is made.
        AppDriver.click(set, R.id.btn_order_set_meal_add_cart);
        assertTrue(shown(set).contains("套餐內尚有部分餐點未達需選擇的份數"));
        confirm(set);

        pick(set, "主餐", "招牌漢堡");
        // Tapping 主餐 again after its one pick goes over the group's limit of one, so the app warns
        // and does not open the choice screen.
        tap(set.findViewById(R.id.recy_order_set_meal_detail_package), "主餐");
        assertTrue(shown(set).contains("該份餐點最多只能選擇1份，您目前已經超過可選擇數量"));
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void favourites() {
        OrderInfo info = reserve(driver);
        tap(info.findViewById(R.id.recy_order_info_menu_classification), "飲料");
        View menu = info.findViewById(R.id.recy_order_info_menu);
        waitFor(() -> texts(menu).contains("紅茶"));
        // Marking 紅茶 as a favourite on the menu row is what makes it appear, alone, in the
        // favourites list.
        row(menu, "紅茶").findViewById(R.id.im_list_order_info_menu_detail_favorite).performClick();
        AppDriver.click(info, R.id.im_order_info_favorite);
        MenuFavorite favourites = driver.next(info, MenuFavorite.class);
        View list = favourites.findViewById(R.id.recy_menu_favorite_list);
        waitFor(() -> texts(list).contains("紅茶"));
        assertFalse(texts(list).contains("招牌漢堡"));

        OrderSetMeal tea = meal(driver, favourites, list, "紅茶");
        tap(tea.findViewById(R.id.recy_order_set_meal_detail_extra), "半糖");
        addCart(favourites, tea);
        assertTrue(texts(favourites).containsAll(List.of("已選 1 份", "$ 25")));
        // Checking out from favourites closes that screen and opens CheckOrder directly. The $25
        // total shows that 半糖 adds nothing to the price.
        AppDriver.click(favourites, R.id.btn_menu_favorite_checkout);
        CheckOrder check = driver.next(favourites, CheckOrder.class);
        waitFor(() -> total(check).equals("$25"));
        assertTrue(texts(check).containsAll(List.of("紅茶", "半糖")));
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void reviewCart() {
        CheckOrder check = checkOrder(driver, "漢堡", "招牌漢堡");
        assertEquals("$80", total(check));
        assertTrue(texts(check).contains("確認餐點"));
        View cart = check.findViewById(R.id.recy_check_order_food_detail);
        // Add-ons offered under the cart are added like menu items: $80 + $30 for fries = $110.
        addCart(check, meal(driver, check, check.findViewById(R.id.recy_check_order_extra), "薯條"));
        waitFor(() -> total(check).equals("$110"));

        OrderSetMeal burger = meal(driver, check, cart, "招牌漢堡");
        AppDriver.click(burger, R.id.im_order_set_meal_add);
        addCart(check, burger);
        // A second burger adds $80: 110 + 80 = 190. Removing the fries later gives 190 − 30 = 160.
        waitFor(() -> total(check).equals("$190"));

        row(cart, "薯條").findViewById(R.id.im_list_order_check_order_detail_less).performClick();
        idle();
        assertTrue(shown(check).contains("是否刪除品項？"));
        confirm(check);
        waitFor(() -> total(check).equals("$160"));
        assertFalse(texts(cart).contains("薯條"));

        ((EditText) check.findViewById(R.id.ed_check_order_remark)).setText("少冰");
        AppDriver.click(check, R.id.btn_check_order_submit);
        // Submitting does not start the checkout flow here. The test only checks that
        // OrderCheckout was requested and that the remark reached the cache.
        assertEquals(OrderCheckout.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals("少冰", cache(check).orderRemark);
    }

    @Test
    public void theMenuTakesMoreAfterARecommendedProductWasAddedInTheCart() {
        OrderInfo info = reserve(driver);
        order(info, "漢堡", "招牌漢堡");
        AppDriver.click(info, R.id.btn_order_info_checkout);
        CheckOrder check = driver.next(info, CheckOrder.class);
        addCart(check, meal(driver, check, check.findViewById(R.id.recy_check_order_extra), "薯條"));
        waitFor(() -> total(check).equals("$110"));
        // Going back from CheckOrder returns the cart, now holding the recommended item, to the
        // menu. result then passes it into OrderInfo.
        check.getButBack().performClick();
        result(info, check);

        order(info, "飲料", "紅茶");
        List<String> titles = cache(info).mealList.stream().map(m -> m.get("title")).collect(Collectors.toList());
        // The fries added in CheckOrder stay in the cart after going back, and the item added
        // later on the menu is appended after them.
        assertEquals(List.of("招牌漢堡", "薯條", "紅茶"), titles);
    }

    @Test
    public void onlyAddOnsLeftEmptyTheCart() {
        CheckOrder check = checkOrder(driver, "漢堡", "招牌漢堡");
        addCart(check, meal(driver, check, check.findViewById(R.id.recy_check_order_extra), "薯條"));
        waitFor(() -> total(check).equals("$110"));
        // Removing the only main product leaves just the add-on. The app then shows a message and
        // clears the whole cart once it is confirmed.
        row(check.findViewById(R.id.recy_check_order_food_detail), "招牌漢堡")
                .findViewById(R.id.im_list_order_check_order_detail_less).performClick();
        idle();
        confirm(check);
        waitFor(() -> shown(check).contains("已無主要購買商品，故清空購物車中的加購商品"));
        confirm(check);
        // After the second confirm the cart screen closes and the shared cache holds no rows.
        assertTrue(check.isFinishing());
        assertTrue(cache(check).mealList.isEmpty());
    }

    @Test
    public void applyTicket() {
        CheckOrder check = checkOrder(driver, "漢堡", "招牌漢堡");
        OrderTicket tickets = tickets(check);
        View usable = tickets.findViewById(R.id.recy_order_ticket_can_use);
        tap(usable, "50元折價券");
        assertTrue(shown(tickets).contains("使用票券"));
        // Use on the TicketDialog picks the ticket and closes OrderTicket. Its result carries the
        // ticket back to the cart.
        fragment(tickets, TicketDialog.class).getView().findViewById(R.id.btn_dialog_ticket_use).performClick();
        waitFor(tickets::isFinishing);
        result(check, tickets);
        // Worked number: the $80 burger less the $50 ticket leaves $30, and the discount line
        // shows −$50.
        waitFor(() -> total(check).equals("$30"));
        assertEquals("-$50", ((TextView) check.findViewById(R.id.txt_check_order_cash_ticket)).getText().toString());
        assertEquals("50元折價券", ((TextView) check.findViewById(R.id.txt_check_order_sel_ticket)).getText().toString());
    }

    @Test
    public void ticketWorthMoreThanTheCartIsRefused() {
        CheckOrder check = checkOrder(driver, "點心", "薯條");
        OrderTicket tickets = tickets(check);
        View usable = tickets.findViewById(R.id.recy_order_ticket_can_use);
        // Tapping the use area of the row checks the value first. The $50 ticket is worth more
        // than the $30 fries, so it is refused.
        row(usable, "50元折價券").findViewById(R.id.view_list_order_ticket_use).performClick();
        waitFor(() -> shown(tickets).contains("票券折抵超過商品金額，請選擇其他票券或商品"));
        assertFalse(tickets.isFinishing());
        // On refusal the screen stays open and no ticket is written to the cache.
        assertNull(cache(tickets).selTicketDataMap);
    }

    /** The cart's ticket choice, once it lists the member's usable 50元折價券. */
    private OrderTicket tickets(CheckOrder check) {
        // Opens the ticket list from the cart and waits until the server's usable tickets are
        // shown, so callers can tap 50元折價券 at once.
        AppDriver.click(check, R.id.view_check_order_sel_discount);
        OrderTicket tickets = driver.next(check, OrderTicket.class);
        waitFor(() -> texts(tickets.findViewById(R.id.recy_order_ticket_can_use)).contains("50元折價券"));
        return tickets;
    }

    /** From the start to CheckOrder with one product of the category in the cart, the server order created and its totals shown. */
    public static CheckOrder checkOrder(AppDriver driver, String category, String product) {
        OrderInfo info = reserve(driver);
        View menu = info.findViewById(R.id.recy_order_info_menu);
        tap(info.findViewById(R.id.recy_order_info_menu_classification), category);
        waitFor(() -> texts(menu).contains(product));
        addCart(info, meal(driver, info, menu, product));
        AppDriver.click(info, R.id.btn_order_info_checkout);
        CheckOrder check = driver.next(info, CheckOrder.class);
        // Returns only once the submit button is enabled, so callers can read the totals without
        // waiting.
        waitFor(() -> check.findViewById(R.id.btn_check_order_submit).isEnabled());
        return check;
    }

    /** Reserves dine-in at 台北旗艦店 for 07:15 tomorrow: 我要點餐, 預約點餐, the store, 內用, the date, the time. */
    public static OrderInfo reserve(AppDriver driver) {
        MainActivity main = orderDialog(driver);
        View order = fragment(main, OrderDialog.class).getView();
        // The order type row opens a ListDialog of meal types, filled from an answer, which is why
        // the code waits for the dialog to appear.
        order.findViewById(R.id.view_dialog_fragment_select_order_type).performClick();
        waitFor(() -> fragment(main, ListDialog.class) != null);
        tap(fragment(main, ListDialog.class).getDialog().getWindow().getDecorView(), "內用");
        order.findViewById(R.id.view_dialog_fragment_select_order_type_order_reservation).performClick();
        idle();
        // Only tomorrow is picked, because the tests ask for an early slot, and 07:15 may already
        // have passed today.
        pickDate(main, LocalDate.now().plusDays(1));
        order.findViewById(R.id.view_dialog_fragment_select_order_time_order_time).performClick();
        waitFor(() -> fragment(main, ListDialog.class) != null);
        tap(fragment(main, ListDialog.class).getDialog().getWindow().getDecorView(), "07:15");
        order.findViewById(R.id.txt_dialog_fragment_select_order_time_confirm).performClick();
        idle();
        order.findViewById(R.id.btn_dialog_fragment_select_order_submit).performClick();
        OrderInfo info = driver.next(main, OrderInfo.class);
        waitFor(() -> texts(info).contains("招牌漢堡"));
        // The menu is still loading further categories after the first one shows. Returning before
        // it finishes would let a later category tap receive the wrong answer.
        menuLoaded(info);
        return info;
    }

    /**
     * Waits until the menu has stopped loading: each category it lays out at an edge of the list asks for the next one,
     * one at a time (menuScroll false until the answer is in); a tap on the category bar meanwhile would take that
     * answer for the category it asks for first.
     */
    private static void menuLoaded(OrderInfo info) {
        RecyclerView menu = info.findViewById(R.id.recy_order_info_menu);
        waitFor(() -> !menu.hasPendingAdapterUpdates() && menuScroll(info));
    }

    /**
     * Reads OrderInfo's private menuScroll flag by reflection. A missing or renamed field fails
     * the test with an AssertionError instead of waiting forever.
     */
    private static boolean menuScroll(OrderInfo info) {
        try {
            Field field = OrderInfo.class.getDeclaredField("menuScroll");
            field.setAccessible(true);
            return field.getBoolean(info);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logged in, in Taipei: 我要點餐, 預約點餐, then 台北旗艦店 in the store list opens the order dialog. */
    private static MainActivity orderDialog(AppDriver driver) {
        // Logs in with the member used by every flow in this class, then goes to the ordering tab
        // and the reservation entry.
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        inTaipei();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        AppDriver.click(main, R.id.ib_reserve_order);
        View stores = main.findViewById(R.id.recy_tab_order_detail);
        waitFor(() -> texts(stores).contains("台北旗艦店"));
        tap(stores, "台北旗艦店");
        return main;
    }

    /** The person stands in Taipei and lets the app read the location. */
    private static void inTaipei() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the location is simulated, so the app can read it
        // when it asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0330);
        here.setLongitude(121.5654);
        // The fix is stamped with the current time so that it is new.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Opens the date picker of the reservation step, taps the day and OK. */
    private static void pickDate(MainActivity main, LocalDate day) {
        fragment(main, OrderDialog.class).getView().findViewById(R.id.view_dialog_fragment_select_order_time_order_date).performClick();
        waitFor(() -> fragment(main, DatePickerDialog.class) != null);
        DatePickerDialog picker = fragment(main, DatePickerDialog.class);
        // The picker takes a zero-based month, so a LocalDate in March (month 3) is passed as 2.
        // OK then hands the day to the order dialog.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    /** Taps the product in the list: its OrderSetMeal, with the tastes or packs loaded. */
    private static OrderSetMeal meal(AppDriver driver, Activity from, View list, String product) {
        tap(list, product);
        OrderSetMeal meal = driver.next(from, OrderSetMeal.class);
        // settle lets the meal screen load its tastes or package groups before the caller taps any
        // of them.
        AppDriver.settle();
        return meal;
    }

    /** 加入購物車: the meal goes back to the screen that opened it. */
    private static void addCart(Activity from, OrderSetMeal meal) {
        // Adding finishes the meal screen with a result. result passes that result to the screen
        // given as from, which updates the cart.
        AppDriver.click(meal, R.id.btn_order_set_meal_add_cart);
        result(from, meal);
    }

    /** Taps the category, then the product, and adds it to the cart as it comes. */
    private void order(OrderInfo info, String category, String product) {
        // Uses the instance driver, so only tests can call it, while the static helpers take the
        // driver as an argument.
        View menu = info.findViewById(R.id.recy_order_info_menu);
        tap(info.findViewById(R.id.recy_order_info_menu_classification), category);
        waitFor(() -> texts(menu).contains(product));
        addCart(info, meal(driver, info, menu, product));
    }

    /** Picks the product for a group of the package, through OrderPackageDetail and OrderPackageDetailExtra. */
    private void pick(OrderSetMeal set, String group, String product) {
        tap(set.findViewById(R.id.recy_order_set_meal_detail_package), group);
        // Choosing a package group opens a chain of two screens: the products of the group, then
        // that product's extras.
        OrderPackageDetail choices = driver.next(set, OrderPackageDetail.class);
        tap(choices.findViewById(R.id.recy_order_set_meal_detail_package), product);
        OrderPackageDetailExtra extra = driver.next(choices, OrderPackageDetailExtra.class);
        AppDriver.settle();
        // adding is enabled on the product's answer
        waitFor(() -> extra.findViewById(R.id.btn_order_set_meal_add_cart).isEnabled());
        AppDriver.click(extra, R.id.btn_order_set_meal_add_cart);
        // Results go back in the reverse order from which the screens opened: first the extras to
        // the product list, then the product list to the package.
        result(choices, extra);
        result(set, choices);
    }

    /** Hands the result of the finished activity back to the one that started it. */
    private static void result(Activity caller, Activity finished) {
        // Fails at once if the screen did not finish, since a result is only final once the
        // activity is finishing.
        assertTrue(finished.isFinishing());
        // Robolectric does not deliver results between activities by itself. The finished intent
        // stands in as the request, and its code and data are delivered to the caller.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // idle runs the caller's result handling and any work it posts before the test goes on.
        idle();
    }

    private static OrderCacheDto cache(Activity activity) {
        // The application doubles as the holder of the one OrderCacheDto shared by all order
        // screens.
        return ((CacheValue) activity.getApplication()).getOrderCacheDto();
    }

    private static String total(CheckOrder check) {
        return ((TextView) check.findViewById(R.id.txt_check_order_total_price)).getText().toString();
    }

    /** 確定 on the InfoDialog open over the screen. */
    private static void confirm(FragmentActivity activity) {
        // Clicks 確定 on the first InfoDialog found, then runs the work it starts.
        fragment(activity, InfoDialog.class).getView().findViewById(R.id.but_dialog_info_define).performClick();
        idle();
    }

    /** Taps the text as a finger does, once it is shown (lists fill on an answer): the list row or the nearest clickable view that holds it. */
    public static void tap(View root, String text) {
        // Waits until the text is found, since list rows appear only after a server answer.
        waitFor(() -> AppDriver.find(root, text) != null);
        View at = AppDriver.find(root, text);
        // Climbs from the text view toward the root and stops at the first ancestor that can take
        // the tap.
        for (; ; at = (View) at.getParent()) {
            // A row of an AdapterView is clicked through the list's item click with its position
            // and id, which is how such lists hear taps.
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int pos = list.getPositionForView(at);
                list.performItemClick(at, pos, list.getItemIdAtPosition(pos));
                break;
            }
            // Any other view is tapped through the nearest view on the way up that has a click
            // listener.
            if (at.hasOnClickListeners()) {
                at.performClick();
                break;
            }
        }
        idle();
    }

    /** The row of the list that shows the text. */
    private static View row(View list, String text) {
        View at = AppDriver.find(list, text);
        // Climbs until the parent is the RecyclerView, so the view returned is the whole row and
        // its buttons can be found by id.
        while (!(at.getParent() instanceof RecyclerView)) {
            at = (View) at.getParent();
        }
        return at;
    }


    /** The texts of the screen and of the dialogs open over it, those of child fragments included. */
    private static List<String> shown(FragmentActivity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        // The texts of the decor view leave out dialog windows, so these are gathered from the
        // fragment tree as well.
        dialogs(activity.getSupportFragmentManager(), out);
        return out;
    }

    private static void dialogs(FragmentManager manager, List<String> out) {
        for (Fragment f : manager.getFragments()) {
            // Only dialog fragments whose Dialog exists add text. The search goes into every child
            // manager as well, since some dialogs are shown by fragments.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                out.addAll(texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
            dialogs(f.getChildFragmentManager(), out);
        }
    }

    /** The fragment of that type, in the activity's fragment manager or a child fragment's. */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // A match that is being removed is skipped, so a dialog that was just dismissed is not
            // returned while its removal is still pending.
            if (type.isInstance(f) && !f.isRemoving()) {
                return type.cast(f);
            }
            // The search goes depth first: a fragment's children are checked before its later
            // siblings, and the first match found is returned.
            T child = fragment(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        // Returns null when nothing matches, which the tests use to check that a dialog is not
        // shown.
        return null;
    }
}
