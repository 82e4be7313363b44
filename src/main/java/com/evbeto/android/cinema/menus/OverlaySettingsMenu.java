/*
 * Popup menu that toggles image stabilization, histogram, grid and crop guides. Stabilization goes
 * straight to camera settings, while the other three toggles only write shared preferences
 * ("show_histogram", "grid", "crop_guides"). Every click, recognized or not, dismisses the popup.
 * Grid and crop guides are stored as strings, with "0" meaning off.
 */
package com.evbeto.android.cinema.menus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.CameraOverlay;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.menus.BaseMenu;

public final class OverlaySettingsMenu extends BaseMenu implements
        android.view.View.OnClickListener {
    CameraOverlay overlay;
    SharedPreferences preferences;
    boolean histogramOn;

    /**
     * Self-reference that MenuViewInitializer passes to each button as its click listener.
     */
    OverlaySettingsMenu clickListener = this;

    public OverlaySettingsMenu(Context context, CameraSettings cameraSettings, CameraOverlay overlay) {
        super(context, cameraSettings);
        this.overlay = overlay;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The overlay's current grid, when on, becomes the remembered default; while none was ever
        // seen the default is 1 << 1 (2).
        if (overlay.getGrid() != 0) {
            gridDefault = overlay.getGrid();
        } else if (gridDefault == 0) {
            gridDefault = 1 << 1;
        }

        if (overlay.getCropGuides() != 0) {
            cropGuidesDefault = overlay.getCropGuides();
        } else if (cropGuidesDefault == 0) {
            // With no value ever seen, crop guides default to 1 | 2 | 8, which is 11.
            cropGuidesDefault = 1 | 1 << 1 | 1 << 3;
        }
    }

    /**
     * Static, so the remembered values outlive a single menu and are shared by all of them; they
     * change only in the constructor.
     */
    private static int gridDefault = 0;
    private static int cropGuidesDefault = 0;

    @Override
    public final void showMenu() {
        showPopup(R.layout.settings_menu, new MenuViewInitializer(this), R.style.Animations_GrowRight, POSITION_RIGHT);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cImageStabilization) {
            cameraSettings.setStabilization(!cameraSettings.isStabilizationOn());
        } else if (id == R.id.cShowHistogram) {
            preferences.edit().putBoolean("show_histogram", !histogramOn).commit();
        } else if (id == R.id.cShowGrid) {
            // Turning on writes the remembered value: if the overlay reported grid 4 when the menu
            // was built, a click writes "0" while the grid is on and "4" while it is off.
            if (overlay.getGrid() == 0) {
                preferences.edit().putString("grid", String.valueOf(gridDefault)).commit();
            } else {
                preferences.edit().putString("grid", "0").commit();
            }
        } else if (id == R.id.cShowCropGuides) {
            if (overlay.getCropGuides() == 0) {
                preferences.edit().putString("crop_guides", String.valueOf(cropGuidesDefault))
                        .commit();
            } else {
                preferences.edit().putString("crop_guides", "0").commit();
            }
        }
        dismiss();
    }
}
