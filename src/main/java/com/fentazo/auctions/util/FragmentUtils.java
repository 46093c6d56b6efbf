package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment transactions on an activity's container.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** Replaces the container's fragment with {@code to}. */
    public static void commitFragment(FragmentManager fm, int containerId, Fragment to, boolean addToBackStack) {
        commit(fm.beginTransaction().replace(containerId, to), addToBackStack);
    }

    /** Adds {@code to} on top of the container's fragment. */
    public static void addFragment(FragmentManager fm, int containerId, Fragment to, boolean addToBackStack) {
        commit(fm.beginTransaction().add(containerId, to), addToBackStack);
    }

    private static void commit(FragmentTransaction ft, boolean addToBackStack) {
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
