package com.david.appap_leezen.utill.aiqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.AsyncTask;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.helper.aiqua.AiquaHelper;
import com.syleza.sdk.QG;
import com.syleza.sdk.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * AiquaLog as CheckOrder and OrderCheckout use it: init starts the SDK, and the ready_to_order event
 * is kept with its values in the cached events that the batch upload sends (persisted by onStop).
 */
@RunWith(RobolectricTestRunner.class)
public class AiquaLogTest {

    @Test
    public void initStartsSdkAndEventIsKeptForBatchUpload() throws Exception {
        // a new process: the SDK singleton that an earlier test of this JVM built is dropped, once that test's
        // start-up task (one second on a pool thread, which may build it again) is over
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        Field singleton = QG.class.getDeclaredField("qg");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AiquaLog aiquaLog = new AiquaLog();
        aiquaLog.init(activity);
        // one second after its start the SDK logs app_launched from a pool thread: let it, so that no write races ours
        AppDriver.waitFor(() -> events(activity).toString().contains("app_launched"));

        HashMap<String, String> store = new HashMap<>();
        store.put("name", "Leezen Taipei");
        AiquaHelper.QgOrderCreate(aiquaLog, store);
        HashMap<String, String> product = new HashMap<>();
        product.put("title", "雞腿堡");
        product.put("price", "90.0");
        AiquaHelper.QgProduct(aiquaLog, product, null, "product_viewed");

        JSONArray events = events(activity);
        JSONObject readyToOrder = null, productViewed = null;
        for (int i = 0; i < events.length(); i++) {
            if ("ready_to_order".equals(events.getJSONObject(i).getString("eventName"))) {
                readyToOrder = events.getJSONObject(i);
            }
            if ("product_viewed".equals(events.getJSONObject(i).getString("eventName"))) {
                productViewed = events.getJSONObject(i);
            }
        }
        assertNotNull(readyToOrder);
        JSONObject parameters = readyToOrder.getJSONObject("parameters");
        assertEquals("Leezen Taipei", parameters.getString("ordering_place"));
        assertEquals(8, String.valueOf(parameters.getInt("ordering_date")).length());
        parameters.getInt("ordering_time");
        readyToOrder.getLong("qgts");
        assertEquals(90, productViewed.getJSONObject("parameters").get("product_price"));
        assertEquals("雞腿堡", productViewed.getJSONObject("parameters").getString("product_name"));
    }

    /** The cached events, as onStop persists them for the batch upload. */
    private static JSONArray events(Activity activity) {
        QG.getInstance(activity).onStop();
        try {
            return new JSONArray(Utility.getStringPreference(activity, "eventsAsString", "[]"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
