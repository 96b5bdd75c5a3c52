package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyrinia.VDMAndroid.activity.MainActivity;
import com.cyrinia.VDMAndroid.object.Vdm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StubApi.up();
    }

    @Test
    public void startShowsTheFirstPageOfTheLatestVdms() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        StubApi.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(16, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals("Today, I presented my project to the whole company. My slides were replaced by my holiday photos.",
                ((Vdm) adapter.getItem(1)).text);
        assertEquals("Latest VDMs", activity.getTitle().toString());
    }
}
