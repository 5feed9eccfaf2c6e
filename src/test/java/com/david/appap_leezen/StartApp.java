package com.david.appap_leezen;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.david.appap_leezen.control.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the backend stand-in on a free port, StartPage launched as Android launches it, then the home
 * screen's texts and the bottom tabs' titles printed. Left out of the normal test run, which StartTest covers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.start();
        AppDriver.settle();
        System.out.println("== " + main.getClass().getSimpleName() + " (backend " + driver.server.url() + ")");
        for (String text : AppDriver.texts(main)) {
            System.out.println("  " + text);
        }
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.addAll(AppDriver.texts(tabs.getChildTabViewAt(i)));
        }
        System.out.println("== tabs: " + String.join(" | ", titles));
        driver.server.stop();
    }
}
