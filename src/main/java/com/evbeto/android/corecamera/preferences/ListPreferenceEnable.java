/*
 * Extends ListPreference by swapping the dialog's item list for an ArrayAdapter that reports each
 * entry's enabled state, and a click listener that ignores disabled entries. The flags are read
 * from entriesEnabled each time an item is drawn, tested or clicked, so a change made through
 * setEntriesEnabled shows the next time the dialog is built.
 */
package com.evbeto.android.corecamera.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A ListPreference whose entries can be disabled one by one. A disabled entry is shown greyed
 * out in the dialog and can't be chosen; without flags every entry is enabled.
 */
public class ListPreferenceEnable extends ListPreference {
    /**
     * null means no flags, so every entry is enabled; the array is held by reference as given.
     */
    private boolean[] entriesEnabled;

    public ListPreferenceEnable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One flag per entry, in the order of the entries.
     */
    public void setEntriesEnabled(boolean[] entriesEnabled) {
        this.entriesEnabled = entriesEnabled;
    }

    private boolean isEntryEnabled(int index) {
        // The index must lie within the array; e.g. flags {true, false} disable only the second
        // entry.
        return entriesEnabled == null || entriesEnabled[index];
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // super sets up the title and the default items first; the later setSingleChoiceItems call
        // replaces its list.
        super.onPrepareDialogBuilder(builder);
        // Replaces the plain entries with ones that know which of them are enabled.
        builder.setSingleChoiceItems(new EntryAdapter(getContext()), findIndexOfValue(getValue()),
                new EntryClickListener());
    }

    private final class EntryAdapter extends ArrayAdapter<CharSequence> {

        EntryAdapter(Context context) {
            // Same entries as the parent list, drawn with the platform's single-choice row layout.
            super(context, android.R.layout.simple_list_item_single_choice, getEntries());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return isEntryEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Greys the row out; isEnabled on its own only stops the row from being picked.
            view.setEnabled(isEntryEnabled(position));
            return view;
        }
    }

    private final class EntryClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A click on a disabled row leaves the dialog open with the old value.
            if (!isEntryEnabled(which)) {
                return;
            }
            // The chosen value is stored here, as the plain list does when an entry is clicked.
            String value = getEntryValues()[which].toString();
            // The change listener can veto the new value; the dialog closes either way.
            if (callChangeListener(value)) {
                setValue(value);
            }
            dialog.dismiss();
        }
    }
}
