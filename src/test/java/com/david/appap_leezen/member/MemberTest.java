package com.david.appap_leezen.member;

import static com.david.appap_leezen.AppDriver.idle;
import static com.david.appap_leezen.AppDriver.texts;
import static com.david.appap_leezen.AppDriver.waitFor;

import android.widget.TabHost;

import com.david.appap_leezen.AppDriver;
import com.david.appap_leezen.R;
import com.david.appap_leezen.control.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.server.stop();
    }

    @Test
    public void probe() {
        MainActivity main = driver.login(driver.start(), "0912345678", "123456");
        AppDriver.settle();
        System.out.println("HOME " + texts(main));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        AppDriver.settle();
        System.out.println("MEMBER " + texts(main));
    }
}
