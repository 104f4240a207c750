/*
 * Builds the main activity under Robolectric, then prints the window title, every visible text in
 * the home container, the drawer's header texts and the drawer's top-level menu titles, in that
 * order.
 */
package com.miberel.almatsurat;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host here, Robolectric, and prints what its first screen shows:
 * mvn -q test -Dtest=Start (not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Walks depth-first in child order, so lines print in layout order; a hidden container is
     * still descended, while a hidden TextView is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void start() {
        // setupActivity runs the activity through create, start and resume, so its views exist
        // before lookup.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Home:");
        printTexts(activity.findViewById(R.id.containerView));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        System.out.println("Drawer:");
        printTexts(nav.getHeaderView(0));
        Menu menu = nav.getMenu();
        // Only top-level items are listed, not the items inside any submenu.
        for (int i = 0; i < menu.size(); i++) System.out.println("  " + menu.getItem(i).getTitle());
    }
}
