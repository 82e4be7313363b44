/*
 * Seek bar preference that warns when the chosen value exceeds the model's safe limit, which
 * subclasses set in createModel; the warning never blocks the value.
 */
package com.evbeto.android.cinema.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.dialogs.DontShowAgainDialog;
import com.evbeto.android.corecamera.preferences.SeekBarModel;
import com.evbeto.android.corecamera.preferences.SeekBarPreference;

public class WarningSeekBarPreference extends SeekBarPreference {

    public WarningSeekBarPreference(Context c) {
        super(c);
    }

    public WarningSeekBarPreference(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public WarningSeekBarPreference(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    @Override
    public final boolean validateValue(SeekBarModel model, final int value) {
        // The check is strictly above the limit, so a value equal to it shows nothing. The dialog
        // uses the "dnsa-value-unsafe" key, so it can be turned off, and the method returns true
        // either way.
        if (value > model.getSafeLimit()) {
            new DontShowAgainDialog(getContext(), "dnsa-value-unsafe")
                    .setMessage(R.string.warningseekbarpreference_dialog_message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        return true;
    }
}
