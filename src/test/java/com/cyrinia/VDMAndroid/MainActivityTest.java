/*
 * Checks the first screen after launch: sixteen adapter rows, the latest-VDMs title, and the text
 * of the VDM at position 1.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.cyrinia.VDMAndroid.activity.MainActivity;
import com.cyrinia.VDMAndroid.object.Vdm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StubApi.up();
    }

    @Test
    public void startShowsTheFirstPageOfTheLatestVdms() throws Exception {
        MainActivity activity = Screen.launch().get();
        ListAdapter adapter = Screen.list(activity).getAdapter();
        assertEquals(16, adapter.getCount());
        // Position 0 has view type 0 and position 1 holds the first checked VDM, which is why the
        // other tests open rows from 1.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals("Today, I presented my project to the whole company. My slides were replaced by my holiday photos.",
                ((Vdm) adapter.getItem(1)).text);
        assertEquals("Latest VDMs", activity.getTitle().toString());
    }
}
