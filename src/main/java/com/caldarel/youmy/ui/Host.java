/*
 * Declares the navigation, refresh, badge-celebration and theme-picker calls that hosts implement.
 */
package com.caldarel.youmy.ui;

/** Callbacks on the host activity. */
public interface Host {
    void refresh();

    void celebrateBadges();

    void goTab(int index);

    void openThemePicker();
}
