/*
 * Exercises API's account, favorite, moderation, comment and vote calls. Each test starts StubApi
 * and builds a new API on the Robolectric application context. It then calls the methods in
 * sequence and checks both the boolean each returns and the state it leaves, such as the login
 * flag and the token. The tests rely on the VDMs StubApi already holds, among them ids 1, 4 and 5
 * and at least four items on the first page of the latest list.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrinia.VDMAndroid.handler.VDM_COMSHandler;
import com.cyrinia.VDMAndroid.object.Vdm;
import com.cyrinia.VDMAndroid.system.API;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API calls that no screen makes yet, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private API mApi;

    @Before
    public void setUp() throws Exception {
        StubApi.up();
        mApi = new API(mContext, "");
    }

    @Test
    public void registerGivesATokenOnceALogin() {
        assertTrue(mApi.register("reg", "reg@mail.example", "secret"));
        assertTrue(mApi.isLog());
        // Registering the same name again, even with another mail, fails, and a failed register
        // also leaves the API logged out.
        assertFalse(mApi.register("reg", "other@mail.example", "secret"));
        assertFalse(mApi.isLog());
    }

    @Test
    public void loginNeedsTheRightPasswordAndLogoutEndsTheToken() {
        mApi.register("log", "log@mail.example", "secret");
        assertFalse(mApi.login("log", "wrong"));
        assertTrue(mApi.login("log", "secret"));
        // The token is kept so it can be put back after logout. The refused fav then shows that
        // logout ended the token on the server, not just locally.
        String token = mApi.getToken();
        assertTrue(mApi.fav("add", 1));
        assertTrue(mApi.logout());
        assertFalse(mApi.isLog());
        mApi.setToken(token);
        assertFalse(mApi.fav("add", 1));
    }

    @Test
    public void aSubmittedVdmWaitsInModerationUntilPublishedOrDropped() throws Exception {
        assertTrue(mApi.submitVDM("Ann", "work", "Today, my test & I waited in moderation.", "ann@mail.example"));
        assertTrue(mApi.submitVDM("Bob", "love", "Today, nobody published me.", ""));
        // Moderation hands out submissions in the order they were sent: Ann's, sent first, comes
        // back first, and Bob's after it is handled.
        Vdm waiting = mApi.getLastModVdm(mContext);
        assertEquals("Today, my test & I waited in moderation.", waiting.text);
        assertTrue(mApi.mod("yes", waiting.id));
        // Publishing puts the VDM at the head of page 0 of the latest list.
        assertEquals(waiting.id, mApi.getVdms(mContext, "last", 0)[0].id);

        Vdm dropped = mApi.getLastModVdm(mContext);
        assertEquals("Today, nobody published me.", dropped.text);
        assertTrue(mApi.mod("no", dropped.id));
        // Once both submissions are handled nothing is left waiting, and moderating the dropped id
        // again fails.
        assertNull(mApi.getLastModVdm(mContext));
        assertFalse(mApi.mod("yes", dropped.id));
    }

    @Test
    public void aCommentIsAddedToItsVdm() throws Exception {
        // Comparing against the count read first keeps the test independent of how many comments
        // VDM 5 starts with.
        int before = mApi.getVdm(mContext, 5).vdm.comments;
        assertTrue(mApi.submitComment(5, "Poor you & your teeth.", ""));
        VDM_COMSHandler after = mApi.getVdm(mContext, 5);
        assertEquals(before + 1, after.vdm.comments);
        // The new comment is last in coms and its & comes back unchanged through the request and
        // the XML answer.
        assertEquals("Poor you & your teeth.", after.coms[after.coms.length - 1].text);
    }

    @Test
    public void favoritesNeedAValidTokenAndAKnownVdm() {
        // No register call has been made yet, so there is no token and add is refused.
        assertFalse(mApi.fav("add", 1));
        mApi.register("fav", "fav@mail.example", "secret");
        assertTrue(mApi.fav("add", 1));
        assertTrue(mApi.fav("delete", 1));
        // A valid token is not enough on its own: the unknown id 999 is refused.
        assertFalse(mApi.fav("add", 999));
    }

    @Test
    public void randomGivesAVdmWithItsComments() {
        VDM_COMSHandler random = mApi.getVdm(mContext, "random");
        assertNotNull(random);
        assertTrue(random.vdm.id > 0);
        // The comment count on the VDM matches the number of comments delivered with it.
        assertEquals(random.vdm.comments, random.coms.length);
    }

    @Test
    public void withATokenTheListsAndAVdmTellTheAccountsOwnVotes() throws Exception {
        mApi.register("voter", "voter@mail.example", "secret");
        assertTrue(mApi.vote(mContext, 4, API.VOTE_DESERVED, false));
        // Row 3 of the first page is expected to be VDM 4. The account's own vote shows there in
        // vote_deserved, while vote_agree stays 0.
        Vdm listed = mApi.getVdms(mContext, "last", 0)[3];
        assertEquals(1, listed.vote_deserved);
        assertEquals(0, listed.vote_agree);
        assertEquals(1, mApi.getVdm(mContext, 4).vdm.vote_deserved);
    }
}
