package com.david.appap_leezen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.david.appap_leezen.control.login.Login;
import com.david.appap_leezen.control.main.MainActivity;
import com.david.appap_leezen.control.main.StartPage;
import com.david.appap_leezen.entity.global.CacheValue;
import com.david.appap_leezen.entity.global.GlobalValue;

import com.karumi.dexter.Dexter;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Drives the app as a person does: starts the backend stand-in, points the app at it through GlobalValue's setters,
 * launches StartPage as Android would and runs the main looper and the network until the next screen is up.
 * As a test's rule, it lets the app's requests in flight run out after the test, then stops the server, so that no
 * answer reaches the main looper once the test is over.
 */
public class AppDriver extends ExternalResource {

    public final BackendServer server = BackendServer.start();

    public AppDriver() {
        // Android creates the manifest's providers at the start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Retrofit answers on the main thread only where java.vm.name says Dalvik, as on a phone
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // a new process: Dexter keeps its one permission request in a static field, which an earlier test may hold
        try {
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        String url = server.url();
        GlobalValue.OTHER_URL = url;
        GlobalValue.setWebUrl(url);
        GlobalValue.setPiPayUrl(url + "/pi");
        GlobalValue.setLinePayUrl(url + "/line/");
        GlobalValue.donateURL = url + "/v1/receipt/donor_organization";
        GlobalValue.checkPhoneCarrierURL = url + "/v1/phone_carrier/check";
    }

    @Override
    protected void after() {
        int served;
        do {
            served = server.served();
            settle();
        } while (server.served() != served);
        server.stop();
    }

    /** StartPage, then the MainActivity it starts once the start-up data is loaded. */
    public MainActivity start() {
        return start(new Intent());
    }

    public MainActivity start(Intent launch) {
        StartPage startPage = Robolectric.buildActivity(StartPage.class, launch).setup().get();
        MainActivity main = next(startPage, MainActivity.class);
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        idle();
        return main;
    }

    /** Logs in from TabHome's member card, as a guest taps it: Login, phone and password, then the new MainActivity. */
    public MainActivity login(MainActivity main, String phone, String password) {
        click(main, R.id.ll_member_card);
        Login login = next(main, Login.class);
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText(password);
        click(login, R.id.btn_login_account_login);
        MainActivity member = next(login, MainActivity.class);
        waitFor(() -> member.getSupportFragmentManager().getFragments().size() > 0);
        idle();
        return member;
    }

    /** The activity that `from` started, created and resumed. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0] + ", not " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** A request to the server with the app's session, as another of the member's devices makes it: the answer's body. */
    public String call(String method, String path, String json) throws IOException {
        Request request = new Request.Builder().url(server.url() + path)
                .header("Authorization", "Bearer " + ((CacheValue) RuntimeEnvironment.getApplication()).getAuthKey())
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Runs the main looper, and waits for the network, until the condition holds (at most 15 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests in flight answer and runs what they post. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Runs what is due on the main looper, then a frame's time of it, so that views lay out and draw. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** The first visible TextView under the view that shows the text, or null. */
    public static View find(View view, String text) {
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

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    collect(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), out);
                }
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
