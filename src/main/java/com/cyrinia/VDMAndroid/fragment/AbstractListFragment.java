/*
 * List-fragment version of AbstractFragment: it keeps the host activity as MainActivityInterface
 * from onAttach for title changes. It also shows Crouton messages inside mCroutonView through the
 * two showCrouton overloads.
 */
package com.cyrinia.VDMAndroid.fragment;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockListFragment;
import com.cyrinia.VDMAndroid.system.MainActivityInterface;
import com.cyrinia.crouton.Crouton;
import com.cyrinia.crouton.CroutonView;

public abstract class AbstractListFragment extends SherlockListFragment {

    /**
     * A subclass must assign this before calling showCrouton, since both overloads pass it to
     * Crouton.makeText; CommentsFragment sets it in onCreateView.
     */
    protected CroutonView mCroutonView;
    protected MainActivityInterface mMainActivityInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MainActivityInterface, or this cast throws
        // ClassCastException.
        mMainActivityInterface = (MainActivityInterface)activity;
    }

    @SuppressWarnings("unused")
    protected void setTitle(CharSequence title) {
        mMainActivityInterface.setTitle(title);
    }

    @SuppressWarnings("unused")
    protected void setTitle(int titleId) {
        mMainActivityInterface.setTitle(titleId);
    }

    public void showCrouton(String text, int style) {
        Crouton.makeText(mCroutonView, text, style).show();
    }

    public void showCrouton(int textId, int style) {
        Crouton.makeText(mCroutonView, textId, style).show();
    }

}
