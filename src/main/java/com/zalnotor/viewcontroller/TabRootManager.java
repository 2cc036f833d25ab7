/*
 * Builds one tab's root by pushing a single view controller chosen by the tab index: each index
 * from 0 to 5 maps to a different controller, and any other index pushes nothing. Exceptions
 * thrown while building a controller are printed and do not reach the caller.
 */
package com.zalnotor.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;

public class TabRootManager extends AbstractTabRootManager {

    public TabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater, ViewAnimator rootViewGroup, int index) {
        super(tabActivity, layoutInflater, rootViewGroup);

        try {
            // The index is not checked against a range; an unmatched value falls through the
            // switch without a case.
            switch (index) {
            case 0:
                pushViewController(new WordDetailsViewController(this));
                break;
            case 1:
                pushViewController(new FavoritesMenuViewController(this));
                break;
            case 2:
                pushViewController(new HistoryMenuViewController(this));
                break;
            case 3:
                pushViewController(new GamesViewController(this));
                break;
            case 4:
                pushViewController(new SettingsViewController(this));
                break;
            case 5:
                pushViewController(new AddWordsViewController(this));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
