/*
 * Helpers that launch MainActivity and find, scroll, tap and read its views. Tests pair them with
 * StubApi.waitFor so that each read happens once the screen holds the data. row, text, emptyText
 * and emptyButton look views up on every call, so they keep working after the list recycles rows
 * or the activity is recreated.
 */
package com.cyrinia.VDMAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.activity.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Drives MainActivity as a user does, against the stand-in API server.
 */
public final class Screen {

    private Screen() {
    }

    /**
     * Starts MainActivity and waits for the first page of the latest VDMs.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs create, start and resume, and the wait covers the first page's load, after
        // which the list has an adapter.
        StubApi.waitFor(() -> list(controller.get()).getAdapter() != null);
        return controller;
    }

    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Waits for the list to be laid out, scrolls it as a user does until the row at that position
     * shows, and returns its view.
     */
    public static View row(Activity activity, int position) throws InterruptedException {
        ListView list = list(activity);
        // Before any child exists, the first and last visible positions describe no real rows.
        StubApi.waitFor(() -> list.getChildCount() > 0);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // setSelection scrolls the position into view, and the next wait lets layout run until
            // it is visible.
            list.setSelection(position);
            StubApi.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        }
        // Children are indexed from the first visible row: with rows 4 to 9 shown, position 6 is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The text of a view of that screen, or null while the view is hidden.
     */
    public static String text(View screen, int id) {
        View view = screen.findViewById(id);
        // A hidden view reads as null, which the crouton checks use to wait for a message to go
        // away.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    public static String emptyText(View screen) {
        // The empty view is a group whose child 0 is the message and child 1 the retry button.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.empty)).getChildAt(0)).getText().toString();
    }

    public static View emptyButton(View screen) {
        return ((ViewGroup) screen.findViewById(android.R.id.empty)).getChildAt(1);
    }

    /**
     * Lets the API thread answer what it was asked, then the screen take the answers: a list
     * shorter than the screen asks for its next page as soon as it shows.
     */
    public static void settle(MainActivity activity) {
        // The order matters: requests posted on the main thread reach the API looper before it
        // idles, and the answers it posts back need the final main-looper idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(activity.getApiHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps an item of the options menu, as ActionBarSherlock hands it to the activity.
     */
    public static void tapMenu(MainActivity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        // The activity's own onCreatePanelMenu fills a fresh menu on each tap, so the items match
        // the current screen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                itemId == android.R.id.home ? new RoboMenuItem(itemId) : menu.findItem(itemId));
    }

    /**
     * Long-clicks a view that shows a popup menu, then taps its item.
     */
    public static PopupMenu popup(View view, int itemId) {
        view.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the found item rather than through a shown popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        return popup;
    }
}
