/*
 * Checks EmptyView's text and retry button for three states, reading the text as child 0 and the
 * button as child 1. The button shows only when setState receives a click listener. A loading
 * state hides it again even after an earlier state showed it.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrinia.VDMAndroid.widget.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    @Test
    public void theRetryButtonShowsOnlyWithAListenerAndNeverWhileLoading() {
        EmptyView view = new EmptyView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        TextView text = (TextView) view.getChildAt(0);
        View button = view.getChildAt(1);
        // A one-element array lets the lambda count clicks, since a lambda cannot assign a local
        // int.
        int[] clicks = {0};

        view.setState(EmptyView.STATE_VDMS_EMPTY);
        assertEquals("No VDM here", text.getText().toString());
        assertEquals(View.GONE, button.getVisibility());

        view.setState(EmptyView.STATE_COMMENTS_ERROR, v -> clicks[0]++);
        assertEquals("The comments could not be loaded", text.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(1, clicks[0]);

        view.setState(EmptyView.STATE_COMMENTS_LOADING);
        assertEquals("Loading the comments…", text.getText().toString());
        assertEquals(View.GONE, button.getVisibility());
    }
}
