/*
 * Base for one screen in a tab: it owns its inflated view and reaches the activity, the inflater
 * and the preferences through its AbstractTabRootManager. Pushing and finishing go through that
 * manager, which calls onResume and onDestroy. The empty callbacks are hooks that subclasses
 * override.
 */
package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * One screen in a tab's stack. Its layout is inflated when it is constructed.
 */
public abstract class AbstractViewController {

    private final AbstractTabRootManager tabRootManager;
    private final View view;

    public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutId) {
        this.tabRootManager = tabRootManager;
        // Inflated with no parent, so the view is attached only when the root manager pushes this
        // controller and adds it to the ViewAnimator.
        this.view = tabRootManager.getLayoutInflater().inflate(layoutId, null);
    }

    public Activity getActivity() {
        return tabRootManager.getTabActivity();
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public String getString(int resId) {
        return getActivity().getString(resId);
    }

    public SharedPreferences getSharedPreferences() {
        return tabRootManager.getTabActivity().getSharedPreferences();
    }

    public AbstractTabRootManager getTabRootManager() {
        return tabRootManager;
    }

    public void pushViewController(AbstractViewController viewController) {
        tabRootManager.pushViewController(viewController);
    }

    /**
     * Takes this controller off its tab's stack.
     */
    public void finish() {
        // popViewController ignores a controller that is not in the stack, so calling finish twice
        // does nothing the second time.
        tabRootManager.popViewController(this);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        tabRootManager.getTabActivity().startActivityForResult(intent, requestCode, this);
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Pops this controller when it is not the root of its tab.
     *
     * @return false at the root.
     */
    public boolean onBackPressed() {
        // A stack of one means this is the tab's root; returning false lets the root manager's
        // onBackPressed report the event as unhandled so the activity can close.
        if (tabRootManager.getStackSize() > 1) {
            finish();
            return true;
        }
        return false;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    public void broadcastMessageReceived(String key, String message) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
