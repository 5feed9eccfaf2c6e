package com.david.appap_leezen;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself (the TabWidget stays empty, so the app's tab code finds no
 * tab views); these empty shadows, set in robolectric.properties, take its place so that the framework's TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
