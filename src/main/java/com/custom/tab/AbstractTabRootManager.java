/*
 * Keeps one tab's ordered stack of view controllers in step with the children of a ViewAnimator,
 * so that each controller's list index matches its view's child index and the last one is
 * displayed. Pushes and pops change both together and call the controllers' onResume and
 * onDestroy. The activity's back, resume, destroy, preference and broadcast events come in through
 * here and go to the controllers.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of view controllers of one tab. Each controller's view is a child of the tab's
 * ViewAnimator, and the top one is shown.
 */
public abstract class AbstractTabRootManager {

    private final AbstractTabActivity tabActivity;
    private final LayoutInflater layoutInflater;
    private final ViewAnimator rootViewGroup;
    /**
     * Index 0 is the tab's root and the end of the list is the top; the order mirrors the
     * ViewAnimator's children.
     */
    private final List<AbstractViewController> viewControllers = new ArrayList<>();

    public AbstractTabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater, ViewAnimator rootViewGroup) {
        this.tabActivity = tabActivity;
        this.layoutInflater = layoutInflater;
        this.rootViewGroup = rootViewGroup;
    }

    public AbstractTabActivity getTabActivity() {
        return tabActivity;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void pushViewController(AbstractViewController viewController) {
        viewControllers.add(viewController);
        rootViewGroup.addView(viewController.getView());
        // Shows the child just added, which is the last one; with three children, index 2 is
        // displayed.
        rootViewGroup.setDisplayedChild(rootViewGroup.getChildCount() - 1);
        viewController.onResume();
    }

    public void popViewController(AbstractViewController viewController) {
        int index = viewControllers.indexOf(viewController);
        if (index < 0) {
            return;
        }
        // Only popping the top changes what is shown; removing a controller lower in the stack
        // leaves the displayed view alone.
        boolean wasTop = index == viewControllers.size() - 1;
        viewControllers.remove(index);
        rootViewGroup.removeView(viewController.getView());
        // onDestroy runs after the view is detached and before the new top is resumed.
        viewController.onDestroy();
        // When the stack becomes empty nothing is resumed, and the animator has no child left to
        // show.
        if (wasTop && !viewControllers.isEmpty()) {
            rootViewGroup.setDisplayedChild(rootViewGroup.getChildCount() - 1);
            getTopViewController().onResume();
        }
    }

    public AbstractViewController getTopViewController() {
        return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
    }

    public int getStackSize() {
        return viewControllers.size();
    }

    /**
     * @return false at the root, so that the activity can close.
     */
    public boolean onBackPressed() {
        AbstractViewController top = getTopViewController();
        // An empty stack counts as not handled, as does a root controller that returns false.
        return top != null && top.onBackPressed();
    }

    public void onResume() {
        AbstractViewController top = getTopViewController();
        if (top != null) {
            top.onResume();
        }
    }

    public void onDestroy() {
        // Destroys from top to bottom, the reverse of push order, before the list and views are
        // cleared.
        for (int i = viewControllers.size() - 1; i >= 0; i--) {
            viewControllers.get(i).onDestroy();
        }
        viewControllers.clear();
        rootViewGroup.removeAllViews();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Walks a copy so that a controller which pushes or finishes during the callback does not
        // change the list being iterated.
        for (AbstractViewController viewController : new ArrayList<>(viewControllers)) {
            viewController.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    public void broadcastMessageReceived(String message, String data) {
        // Same copy as above, for the same reason, since a message handler may also push or pop.
        for (AbstractViewController viewController : new ArrayList<>(viewControllers)) {
            viewController.broadcastMessageReceived(message, data);
        }
    }

    public void sendBroadcastMessage(String message, String data) {
        tabActivity.sendBroadcastMessage(message, data);
    }
}
