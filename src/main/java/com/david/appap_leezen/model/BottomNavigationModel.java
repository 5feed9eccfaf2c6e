package com.david.appap_leezen.model;

import android.os.Bundle;

/**
 * One tab of the bottom navigation: its name, icon, fragment class and fragment arguments.
 */
public class BottomNavigationModel {

    private final String tabName;
    private final int tabIcon;
    private final Class<?> tabClass;
    private Bundle tabBundle;

    public BottomNavigationModel(String tabName, int tabIcon, Class<?> tabClass) {
        this.tabName = tabName;
        this.tabIcon = tabIcon;
        this.tabClass = tabClass;
    }

    public String getTabName() {
        return tabName;
    }

    public int getTabIcon() {
        return tabIcon;
    }

    public Class<?> getTabClass() {
        return tabClass;
    }

    /**
     * Null unless setTabBundle was called.
     */
    public Bundle getTabBundle() {
        return tabBundle;
    }

    public void setTabBundle(Bundle tabBundle) {
        this.tabBundle = tabBundle;
    }
}
