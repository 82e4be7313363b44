/*
 * Prepares the overlay settings popup when it is shown. It routes clicks on the four toggle
 * buttons to the owning OverlaySettingsMenu and highlights each button whose feature is currently
 * on. Stabilization is read from camera settings, the histogram flag from shared preferences, and
 * grid and crop guides from the overlay.
 */
package com.evbeto.android.cinema.menus;

import android.view.View;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.menus.ViewInitializer;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

final class MenuViewInitializer implements ViewInitializer {
    final OverlaySettingsMenu menu;

    MenuViewInitializer(OverlaySettingsMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void initViews(View menuView) {
        HighlightImageButton stabilization = (HighlightImageButton) menuView
                .findViewById(R.id.cImageStabilization);
        HighlightImageButton histogram = (HighlightImageButton) menuView
                .findViewById(R.id.cShowHistogram);
        HighlightImageButton grid = (HighlightImageButton) menuView.findViewById(R.id.cShowGrid);
        HighlightImageButton cropGuides = (HighlightImageButton) menuView
                .findViewById(R.id.cShowCropGuides);

        stabilization.setOnClickListener(menu.clickListener);
        histogram.setOnClickListener(menu.clickListener);
        grid.setOnClickListener(menu.clickListener);
        cropGuides.setOnClickListener(menu.clickListener);

        // Stabilization button is hidden when stabilization is not available
        if (!menu.cameraSettings.isStabilizationAvailable()) {
            stabilization.setVisibility(View.GONE);
        } else if (menu.cameraSettings.isStabilizationOn()) {
            stabilization.setHighlighted(true);
        }

        // Histogram
        menu.histogramOn = menu.preferences.getBoolean("show_histogram", false);
        if (menu.histogramOn)
            histogram.setHighlighted(true);

        // A nonzero grid or crop-guides value counts as on.
        if (menu.overlay.getGrid() != 0)
            grid.setHighlighted(true);

        if (menu.overlay.getCropGuides() != 0)
            cropGuides.setHighlighted(true);
    }
}
