/*
 * Hosts the app's single fragment container, starting with the latest-entries list and swapping in
 * list or comments fragments with slide animations on the back stack. It owns a background thread
 * whose looper drives an ApiHandler, which fragments reach through getApiHandler, and the thread
 * is quit in onDestroy. The UI language comes from the stored preference and is applied before the
 * layout is inflated. A language change arriving through onNewIntent only sets a flag, so the list
 * fragment is rebuilt later in onResume.
 */
package com.cyrinia.VDMAndroid.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.fragment.CommentsFragment;
import com.cyrinia.VDMAndroid.fragment.VdmsFragment;
import com.cyrinia.VDMAndroid.system.API;
import com.cyrinia.VDMAndroid.system.ApiHandler;
import com.cyrinia.VDMAndroid.system.ApiHandlerThread;
import com.cyrinia.VDMAndroid.system.MainActivityInterface;

import java.util.Locale;

public class MainActivity extends SherlockFragmentActivity implements
        MainActivityInterface {

    private static final boolean VIEWSERVER_ENABLE = false;
    private static final boolean STRICTMODE_ENABLE = false;

    public static final String INTENT_CHANGE_LANGUAGE = "com.VDMAndroid.CHANGE.LANGUAGE";
    public static final String INTENT_EXTRA_ACTION = "com.VDMAndroid.ACTION";
    public static final String INTENT_EXTRA_PAGE = "com.VDMAndroid.PAGE";

    /**
     * Started in onCreate before its looper is handed to the ApiHandler, and quit in onDestroy;
     * each new creation of the activity starts a fresh thread.
     */
    private ApiHandlerThread mApiHandlerThread;
    private ApiHandler mApiHandler;
    private boolean mXLarge = false;
    /**
     * Set by onNewIntent on a language change and cleared the first time onResume sees it, so the
     * fragment swap happens once, after the activity is back in front.
     */
    private boolean mReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getSupportActionBar().setIcon(R.drawable.ic_home);

        FragmentManager.enableDebugLogging(false);

        enableStrictmode();

        // The thread must be running before getLooper is called below, so start comes first.
        mApiHandlerThread = new ApiHandlerThread();
        mApiHandlerThread.start();

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        mApiHandler = new ApiHandler(mApiHandlerThread.getLooper(),
                new API(getBaseContext(), ""));
        // The locale is applied before the layout is inflated so its strings load in the chosen
        // language. Any stored value other than "fr" or "es" falls back to English. The default
        // comes from the language string resource.
        String language = pref.getString(PreferencesActivity.KEY_LANGUAGES, getString(R.string.language));
        if (language.equals(PreferencesActivity.LOCALE_FRENCH)) {
            setLanguage(Locale.FRENCH);
        } else if (language.equals(PreferencesActivity.LOCALE_SPANISH)) {
            setLanguage(new Locale("es"));
        } else {
            setLanguage(Locale.ENGLISH);
        }
        setContentView(R.layout.activity_main);

        // Only on a fresh launch; after recreation the fragment manager restores the existing list
        // fragment, and adding another would stack a duplicate under the same tag.
        if (savedInstanceState == null) {
            Fragment vdmsFragment = VdmsFragment.newInstance(VdmsFragment.ACTION_LAST);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root, vdmsFragment, VdmsFragment.TAG).commit();
        }
    }

    @TargetApi(9)
    private void enableStrictmode() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra(INTENT_CHANGE_LANGUAGE)) {
            // The extra holds a bare language code such as "es", sent by the settings screen, and
            // the Locale is built directly from it.
            setLanguage(new Locale(intent.getStringExtra(INTENT_CHANGE_LANGUAGE)));
            mReset = true;
        }
    }

    /**
     * Removes the current list fragment, if any, and adds a new one showing the latest entries in
     * the same transaction, so its views are inflated again with the newly applied locale's
     * strings.
     */
    private void reset() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(VdmsFragment.TAG);
        FragmentTransaction ft = fm.beginTransaction();
        if (f != null) {
            ft.remove(f);
        }
        f = VdmsFragment.newInstance(VdmsFragment.ACTION_LAST);
        ft.add(R.id.root, f, VdmsFragment.TAG).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReset) {
            mReset = false;
            reset();
        }
    }

    @Override
    protected void onDestroy() {
        mApiHandler.removeMessages(-1, null);
        // Quitting the thread keeps it from outliving the activity that created it.
        mApiHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        // The action bar home icon returns to the root list; every other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            showHome();
            result = true;
        } else {
            result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    @Override
    public void showHome() {
        FragmentManager fm = getSupportFragmentManager();
        // Popping the first back stack entry inclusively removes every entry and leaves only the
        // list fragment added without the back stack. Example: list, then comments, then another
        // list gives 2 entries, and popping entry 0 inclusive removes both.
        if (fm.getBackStackEntryCount() > 0) {
            int id = fm.getBackStackEntryAt(0).getId();
            fm.popBackStackImmediate(id,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public ApiHandler getApiHandler() {
        return mApiHandler;
    }

    /**
     * The new Configuration carries only the locale. It affects resources loaded afterwards, not
     * views already inflated.
     */
    private void setLanguage(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    @Override
    @Deprecated
    public boolean isOnXLarge() {
        return mXLarge;
    }

    @Override
    public void showFragment(String fragmentTag) {
        showFragment(fragmentTag, null);
    }

    /**
     * Tags other than the two known ones create no fragment, and the call does nothing. The
     * replacement goes on the back stack, so Back or showHome returns to the previous screen, and
     * the pop animations reverse the enter slide.
     */
    @Override
    public void showFragment(String fragmentTag, String action) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment f = null;
        if (fragmentTag.equals(VdmsFragment.TAG)) {
            f = VdmsFragment.newInstance(action);
        } else if (fragmentTag.equals(CommentsFragment.TAG)) {
            f = CommentsFragment.newInstance(action);
        }

        if (f != null) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left, R.anim.slide_in_left,
                            R.anim.slide_out_right).replace(R.id.root, f)
                    .addToBackStack(null).commit();
        }
    }
}
