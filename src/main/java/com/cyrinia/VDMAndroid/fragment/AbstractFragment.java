/*
 * Base fragment for the app's screens that keeps the host activity, as MainActivityInterface, from
 * onAttach so subclasses can set its title.
 */
package com.cyrinia.VDMAndroid.fragment;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyrinia.VDMAndroid.system.MainActivityInterface;

public abstract class AbstractFragment extends SherlockFragment {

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

}
