/*
 * Builds an AlertDialog from values set through chained setters and shows it with a CheckBox as
 * its custom view. The setters must run before show(), which reads the preference first and only
 * builds the dialog when the key is missing or false. The box writes the preference on every
 * toggle, whichever way the dialog is later closed.
 */
package com.evbeto.android.corecamera.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evbeto.android.corecamera.R;

/**
 * An alert with a "don't show again" check box. The box's state is stored in the default
 * preferences under the dialog's key; once it was ticked, show() shows nothing and returns false,
 * so the caller goes on at once.
 */
public final class DontShowAgainDialog {
    private final Context context;
    private final String key;
    private int messageId;
    /**
     * Defaults to the platform's OK text, so setPositiveButton is only needed for another label or
     * for a listener.
     */
    private int positiveTextId = android.R.string.ok;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public DontShowAgainDialog(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public final DontShowAgainDialog setMessage(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public final DontShowAgainDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.positiveTextId = textId;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Adds a "No" button that calls the listener.
     */
    public final DontShowAgainDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Returns true when the dialog was shown, false when the user chose not to see it again.
     */
    public final boolean show() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so the first call for a key always shows the dialog.
        if (preferences.getBoolean(key, false)) {
            return false;
        }

        CheckBox dontShowAgain = new CheckBox(context);
        dontShowAgain.setText(R.string.dont_show_again);
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once on each toggle: unticking before closing brings the dialog back
                // next time, and a tick stays even if the dialog is cancelled.
                preferences.edit().putBoolean(key, isChecked).commit();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId).setView(dontShowAgain).setPositiveButton(positiveTextId, positiveListener);
        if (negativeListener != null) {
            // Without a negative listener the dialog has only the positive button.
            builder.setNegativeButton(android.R.string.no, negativeListener);
        }
        builder.create().show();
        // True as soon as the dialog is on screen; the user's answer arrives later through the
        // button listeners.
        return true;
    }
}
