/*
 * Shows the settings screen from an XML resource and wires several entries to outside intents: the
 * store page, two social pages and a prefilled email. A donation entry starts an in-app purchase
 * request. When the language preference changes, the new locale is applied and handed to
 * MainActivity through an intent extra, and this screen then closes. A purchase observer is
 * registered with ResponseHandler in onCreate and onStart and unregistered in onStop, and the
 * BillingService created in onCreate is unbound in onDestroy.
 */
package com.cyrinia.VDMAndroid.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.billing.BillingService;
import com.cyrinia.VDMAndroid.billing.ResponseHandler;
import com.cyrinia.VDMAndroid.billing.VDMAndroidPurchaseObserver;

import java.util.Locale;

public class PreferencesActivity extends SherlockPreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These keys must match the keys in R.xml.preferences.
     */
    public static final String KEY_VIBRATE_VOTE = "vibrate_vote";
    /**
     * Also read by MainActivity at startup. Its stored values are compared against the locale
     * codes below.
     */
    public static final String KEY_LANGUAGES = "languages";

    private static final String KEY_VERSION = "version";
    private static final String KEY_GPLUS = "gplus";
    private static final String KEY_DONATION = "donation";
    private static final String KEY_TWITTER = "twitter";
    private static final String KEY_MAIL = "mail";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";

    private static final String PLAY_STORE = "https://play.google.com/store/apps/details?id=com.cyrinia.VDMAndroid";
    private static final String GOOGLE_PLUS_ACCOUNT = "https://plus.google.com/u/0/000000000000000000000";
    private static final String TWITTER_ACCOUNT = "https://twitter.com/app_developer";
    private static final String MAIL = "developer@mail.example";
    private static final String MIME_TYPE_PLAIN_TEXT = "plain/text";

    /**
     * Stored language values. Any other value is treated as English, both here and in
     * MainActivity.
     */
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_SPANISH = "es";

    /**
     * Product id sent with item type "inapp" when the donation entry is tapped.
     */
    private static final String BILLING_DONATE_ID = "com.cyrinia.vdmandroid_donate";

    private VDMAndroidPurchaseObserver mVDMAndroidPurchaseObserver;
    private BillingService mBillingService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setIcon(R.drawable.ic_home);
        addPreferencesFromResource(R.xml.preferences);

        // Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        // Any failure, such as a preference not found in the XML, an unknown package name or a URI
        // that doesn't parse, is caught and printed. Entries after the failing step stay unwired,
        // but the billing setup below still runs.
        try {
            // The version entry shows the installed versionName and opens the store page when
            // tapped.
            Preference pref = findPreference(KEY_VERSION);
            pref.setSummary(getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName);
            Intent intent = Intent.parseUri(PLAY_STORE, 0);
            // NEW_TASK lets the outside app open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pref.setIntent(intent);

            intent = Intent.parseUri(GOOGLE_PLUS_ACCOUNT, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pref = findPreference(KEY_GPLUS);
            pref.setIntent(intent);

            pref = findPreference(KEY_DONATION);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    donate();
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            intent = Intent.parseUri(TWITTER_ACCOUNT, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pref = findPreference(KEY_TWITTER);
            pref.setIntent(intent);

            // A send intent with the recipient prefilled and the app name as subject.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(MIME_TYPE_PLAIN_TEXT);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MAIL});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pref = findPreference(KEY_MAIL);
            pref.setIntent(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Handler is created on the main thread, which is the thread it posts to.
        mVDMAndroidPurchaseObserver = new VDMAndroidPurchaseObserver(this,
                new Handler());
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        // Registered here and again in onStart, which runs right after onCreate; onStop undoes the
        // onStart registration.
        ResponseHandler.register(mVDMAndroidPurchaseObserver);
    }

    @Override
     protected void onStart() {
         super.onStart();
         ResponseHandler.register(mVDMAndroidPurchaseObserver);
     }

    @Override
    protected void onStop() {
        ResponseHandler.unregister(mVDMAndroidPurchaseObserver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregister preference listener
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        mVDMAndroidPurchaseObserver = null;
        // Releases the billing service once the activity is destroyed; both billing fields are
        // then nulled.
        mBillingService.unbind();
        mBillingService = null;
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the language key is handled; changes to any other key are ignored.
        if (key.equals(KEY_LANGUAGES)) {
            String language = sharedPreferences.getString(key, null);
            if (language.equals(LOCALE_FRENCH)) {
                setLanguage(Locale.FRENCH);
            } else if (language.equals(LOCALE_SPANISH)) {
                setLanguage(new Locale("es"));
            } else {
                setLanguage(Locale.ENGLISH);
            }
        }
    }

    /**
     * After the locale update, MainActivity is started with CLEAR_TOP and SINGLE_TOP. An existing
     * MainActivity in the task then receives the intent through onNewIntent instead of being
     * recreated, and activities above it are cleared. Example: choosing "es" sends "es",
     * MainActivity builds a Locale from it and schedules its fragment reset. finish closes this
     * screen.
     */
    private void setLanguage(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.INTENT_CHANGE_LANGUAGE,
                locale.getLanguage());
        startActivity(intent);
        finish();
    }

    /**
     * Called from the donation entry's click listener; it relies on mBillingService set in
     * onCreate and passes no developer payload.
     */
    public void donate() {
        mBillingService.requestPurchase(
                BILLING_DONATE_ID, "inapp", null);
    }
}
