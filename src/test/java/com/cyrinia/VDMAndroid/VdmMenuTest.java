/*
 * Tests the VDM popup menu both on a row of the latest list and on the opened VDM's screen. The
 * menu actions checked are voting (counted, confirmed, vibrating), sharing through a chooser, and
 * opening the VDM's category. Every test restarts the stub server from its seed data, so counts
 * and lists don't carry over between tests.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import com.cyrinia.VDMAndroid.activity.MainActivity;
import com.cyrinia.VDMAndroid.object.Vdm;
import com.cyrinia.VDMAndroid.system.API;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu of a VDM, on its row of the latest list and on its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VdmMenuTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The server is restarted before launch, so votes cast by an earlier test are gone and the
        // first list load meets seed data.
        StubApi.up();
        mActivity = Screen.launch().get();
    }

    @Test
    public void aVoteIsCountedConfirmedAndVibrates() throws Exception {
        API api = new API(mActivity, "");
        // Reads VDM 2 straight from the server, so the test can compare its counts after the two
        // menu votes.
        Vdm before = api.getVdm(mActivity, 2).vdm;
        Screen.popup(Screen.row(mActivity, 2), R.id.agree);
        // On the list, the confirmation crouton sits in the list's parent view, not in the list.
        StubApi.waitFor(() -> "Your vote was counted".equals(Screen.text((View) Screen.list(mActivity).getParent(), R.id.crouton)));
        assertEquals(250, shadowOf((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        View screen = CommentsFragmentTest.openVdm(mActivity, 2);
        Screen.popup(screen.findViewById(R.id.vdm_view), R.id.deserved);
        StubApi.waitFor(() -> "Your vote was counted".equals(Screen.text(screen, R.id.crouton)));
        Vdm after = api.getVdm(mActivity, 2).vdm;
        // The agree vote came from the row menu and the deserved vote from the VDM's own screen;
        // each must add exactly one.
        assertEquals(before.agree + 1, after.agree);
        assertEquals(before.deserved + 1, after.deserved);
    }

    private void assertShared(String text) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next share
        // in order. The text is carried by an ACTION_SEND intent wrapped in a chooser.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void shareSendsTheVdmsText() throws Exception {
        Screen.popup(Screen.row(mActivity, 3), R.id.share);
        assertShared("Today, I found out that the lottery ticket I threw away had won.");
        View screen = CommentsFragmentTest.openVdm(mActivity, 1);
        Screen.popup(screen.findViewById(R.id.vdm_view), R.id.share);
        assertShared("Today, I presented my project to the whole company. My slides were replaced by my holiday photos.");
    }

    @Test
    public void categoryOpensThatCategorysList() throws Exception {
        Screen.popup(Screen.row(mActivity, 1), R.id.category);
        StubApi.waitFor(() -> "Work".equals(mActivity.getTitle().toString()));
        // Opening a category goes through the server, so the title is awaited first; then a listed
        // VDM must carry the category's lowercase key.
        assertEquals("work", ((Vdm) Screen.list(mActivity).getAdapter().getItem(2)).category);

        // Back returns to the latest list, so VDM 2 can be opened from it.
        mActivity.onBackPressed();
        View screen = CommentsFragmentTest.openVdm(mActivity, 2);
        Screen.popup(screen.findViewById(R.id.vdm_view), R.id.category);
        StubApi.waitFor(() -> "Love".equals(mActivity.getTitle().toString()));
    }
}
