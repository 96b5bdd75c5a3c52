/*
 * Opens PreferencesActivity the way the menu does and checks what its rows do: vote vibration,
 * language, link and mail intents, and the donation toast. setUp launches MainActivity and opens
 * the preferences, stopping MainActivity in the meantime. backToMain destroys the preferences and
 * restarts MainActivity so that it picks up the changed settings. tearDown resets the default
 * locale so one test's locale does not carry into the next.
 */
package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.cyrinia.VDMAndroid.activity.MainActivity;
import com.cyrinia.VDMAndroid.activity.PreferencesActivity;
import com.cyrinia.VDMAndroid.billing.ResponseHandler;
import com.cyrinia.VDMAndroid.object.Vdm;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private ActivityController<MainActivity> mMain;
    private ActivityController<PreferencesActivity> mPreferences;

    @Before
    public void setUp() throws Exception {
        StubApi.up();
        mMain = Screen.launch();
        openPreferences();
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * Opens the preferences from the latest list's options menu.
     */
    private void openPreferences() throws Exception {
        // Menu item 3 starts PreferencesActivity. Its intent is captured and used to build the
        // preferences activity, and MainActivity is paused and stopped as it would be underneath.
        Screen.tapMenu(mMain.get(), 3);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        mMain.pause().stop();
        mPreferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
    }

    private Preference preference(String key) {
        return mPreferences.get().findPreference(key);
    }

    private void backToMain() {
        mPreferences.pause().stop().destroy();
        mMain.restart().start().resume();
    }

    private long voteAndVibration() throws Exception {
        Vibrator vibrator = (Vibrator) mMain.get().getSystemService(Context.VIBRATOR_SERVICE);
        // Waiting first for any earlier crouton to hide lets the next wait pass only on this
        // vote's message.
        StubApi.waitFor(() -> Screen.text(mMain.get(), R.id.crouton) == null);
        // Long-clicking row 1 and picking agree in its popup casts the vote.
        Screen.popup(Screen.row(mMain.get(), 1), R.id.agree);
        StubApi.waitFor(() -> "Your vote was counted".equals(Screen.text(mMain.get(), R.id.crouton)));
        // The shadow reports the length of the last vibration, so the unchecked case runs first,
        // while a 0 can only come from that vote.
        return shadowOf(vibrator).getMilliseconds();
    }

    @Test
    public void aVoteVibratesOnlyWithTheBoxOn() throws Exception {
        ((CheckBoxPreference) preference(PreferencesActivity.KEY_VIBRATE_VOTE)).setChecked(false);
        backToMain();
        assertEquals(0, voteAndVibration());

        openPreferences();
        ((CheckBoxPreference) preference(PreferencesActivity.KEY_VIBRATE_VOTE)).setChecked(true);
        backToMain();
        assertEquals(250, voteAndVibration());
    }

    @Test
    public void aLanguageRelaunchesTheListInItAndStaysForTheNextStart() throws Exception {
        ((ListPreference) preference(PreferencesActivity.KEY_LANGUAGES)).setValue("fr");
        // Setting the language makes the preferences start MainActivity with the language code in
        // INTENT_CHANGE_LANGUAGE.
        Intent intent = shadowOf(mPreferences.get()).getNextStartedActivity();
        assertEquals("fr", intent.getStringExtra(MainActivity.INTENT_CHANGE_LANGUAGE));
        mPreferences.pause().stop().destroy();
        // Delivering that intent to the stopped MainActivity reloads the list in French, with the
        // French title and author.
        mMain.newIntent(intent).restart().start().resume();
        StubApi.waitFor(() -> "Dernières VDM".equals(mMain.get().getTitle().toString())
                && Screen.list(mMain.get()).getAdapter() != null);
        assertEquals("Luc", ((Vdm) Screen.list(mMain.get()).getAdapter().getItem(1)).author);

        // Resetting the default locale before a fresh launch shows the chosen language is stored
        // and reapplied at start rather than taken from the JVM locale.
        Locale.setDefault(Locale.ENGLISH);
        MainActivity next = Screen.launch().get();
        assertEquals("Dernières VDM", next.getTitle().toString());
        assertEquals("Par Luc dans work", Screen.text(next, R.id.author));
    }

    @Test
    public void theRowsOpenTheStoreThePagesAndAMail() {
        Preference version = preference("version");
        assertEquals("1.0", version.getSummary());
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrinia.VDMAndroid",
                version.getIntent().getDataString());
        assertEquals(Intent.ACTION_VIEW, preference("gplus").getIntent().getAction());
        assertEquals("https://twitter.com/app_developer", preference("twitter").getIntent().getDataString());
        Intent mail = preference("mail").getIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("VDM Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aDonationIsNotPaidUnlessTheStoreSaysSo() throws Exception {
        Preference donation = preference("donation");
        // Calling the click listener directly starts the donation, and the first toast reports it
        // as not paid.
        donation.getOnPreferenceClickListener().onPreferenceClick(donation);
        StubApi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The donation was not paid.", ShadowToast.getTextOfLatestToast());

        // A paid answer sent through ResponseHandler reaches the registered observer and replaces
        // the toast with the thanks text.
        ResponseHandler.purchaseResponse("com.cyrinia.vdmandroid_donate", true);
        StubApi.waitFor(() -> "Thank you for your donation!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
