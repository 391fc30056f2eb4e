/*
 * Base fragment that locks the host's drawer while it is resumed and unlocks it when it pauses.
 * onAttach casts the host activity to Callbacks and throws if the activity does not implement it,
 * so onResume and onPause can call lockDrawer and unlockDrawer without null checks. Subclasses
 * that override these methods must call super to keep the lock in step.
 */
package com.dravitor.android.ui.views;

import android.app.Activity;

import roboguice.fragment.RoboFragment;

/**
 * A base fragment that simply locks the drawer layout.
 */
public class RightLockedRoboFragment extends RoboFragment {

    private Callbacks mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement RightLockedRoboFragment.Callbacks");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.lockDrawer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCallback.unlockDrawer();
    }

    public interface Callbacks {
        void lockDrawer();
        void unlockDrawer();
    }
}
