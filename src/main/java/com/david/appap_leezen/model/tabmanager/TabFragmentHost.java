/*
 * Extends FragmentTabHost so that its tabs can be torn down and rebuilt. setup keeps the
 * FragmentManager, and addTab records each tag in order. removeAllTabs uses both to remove the
 * tabs' fragments, then empties the host's own tab state. setup must run before removeAllTabs, or
 * no fragments are removed.
 */
package com.david.appap_leezen.model.tabmanager;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * FragmentTabHost whose tabs can all be removed and added again.
 */
public class TabFragmentHost extends FragmentTabHost {

    /**
     * Null until setup runs. While it is null, removeAllTabs skips the fragment removal and only
     * clears the tab state.
     */
    private FragmentManager fragmentManager;
    private final ArrayList<String> tabTags = new ArrayList<>();

    public TabFragmentHost(Context context) {
        super(context);
    }

    public TabFragmentHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Recorded before the superclass adds the tab, so every tag passed here is later looked up
        // for removal.
        tabTags.add(tabSpec.getTag());
        super.addTab(tabSpec, clss, args);
    }

    /**
     * Removes every tab and its fragment, so that tabs with the same tags can be added anew.
     * FragmentTabHost keeps its tab list private, so it is cleared through reflection.
     */
    public void removeAllTabs() {
        if (fragmentManager != null && !tabTags.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (String tag : tabTags) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            // Commits at once so the fragments are gone before tabs with the same tags are added
            // again. Allowing state loss lets the removal run even after the activity state was
            // saved.
            transaction.commitNowAllowingStateLoss();
        }
        tabTags.clear();
        try {
            // Looks up FragmentTabHost's private fields by name. If either field is missing, the
            // lookup throws and removeAllTabs ends in an IllegalStateException.
            Field tabs = FragmentTabHost.class.getDeclaredField("mTabs");
            tabs.setAccessible(true);
            ((ArrayList<?>) tabs.get(this)).clear();
            Field lastTab = FragmentTabHost.class.getDeclaredField("mLastTab");
            lastTab.setAccessible(true);
            // Reset so that no earlier tab stays recorded as the last one shown.
            lastTab.set(this, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Finally clears the tab widget and the content views held by TabHost itself.
        clearAllTabs();
    }
}
