/*
 * Prints the first screen. It starts StubApi, launches MainActivity and prints the title. It then
 * prints one line per adapter row, joining that row's visible texts with " | ". Each row's view
 * comes straight from the adapter, so rows past the visible ones print too.
 */
package com.cyrinia.VDMAndroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would: the stand-in API server, then MainActivity under Robolectric,
 * the app's host here. It waits for the first page and prints what the screen shows. It is run by
 * the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubApi.up();
        MainActivity activity = Screen.launch().get();
        ListView list = Screen.list(activity);
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Passing null as convertView builds a fresh view for every position.
            texts(list.getAdapter().getView(i, null, list), row);
            System.out.println(row);
        }
    }

    private static void texts(View view, StringBuilder row) {
        // The walk is depth-first: a visible TextView adds its text and is not searched further,
        // hidden TextViews are skipped, and groups pass the walk on to each child in order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
