/*
 * Callback handed the root of the newly inflated menu before the popup is shown.
 */
package com.evbeto.android.corecamera.menus;

import android.view.View;

/**
 * Fills in the views of a menu's popup once it is inflated.
 */
public interface ViewInitializer {
    void initViews(View menuView);
}
