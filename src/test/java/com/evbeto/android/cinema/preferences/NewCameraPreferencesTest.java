/*
 * Drives the settings activity through its tabs and preference dialogs, and checks what each
 * choice leaves in shared preferences and in AppSettings. setUp starts Main and then the settings
 * screen, so every test begins on the first tab with fresh activities. Small helpers switch tabs,
 * click a preference, press a dialog's OK button and read the latest alert's message; each helper
 * that posts work drains the main looper afterwards. Tests check stored values through both the
 * raw preferences and AppSettings, and check messages by comparing them with string resources.
 */
package com.evbeto.android.cinema.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbeto.android.cinema.AppSettings;
import com.evbeto.android.cinema.CameraProfiles;
import com.evbeto.android.cinema.CinemaUtils;
import com.evbeto.android.cinema.Main;
import com.evbeto.android.cinema.R;
import com.evbeto.android.cinema.StandInCamera;
import com.evbeto.android.cinema.StandInDevice;
import com.evbeto.android.cinema.help.HelpDialog;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.events.CameraTierEvent;
import com.evbeto.android.corecamera.preferences.ListPreferenceEnable;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;

/**
 * The settings screen as Main's preferences button opens it, on the stand-in device (Main runs
 * first, so that the camera settings are there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class NewCameraPreferencesTest {
    /**
     * Reassigned by the front-camera test, which builds a second screen after posting a new camera
     * tier.
     */
    private NewCameraPreferences activity;
    /**
     * The default preference store; the tests read and seed the screen's keys here directly.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The default EventBus outlives a single test, so a sticky CameraTierEvent left by an
        // earlier test would otherwise pick the camera that these settings belong to.
        EventBus.getDefault().removeAllStickyEvents();
        StandInDevice.install();
        Robolectric.buildActivity(Main.class).setup();
        // The Main activity above is not kept; only what its start-up leaves behind matters.
        activity = Robolectric.buildActivity(NewCameraPreferences.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Dialog button clicks and list picks post their work to the main looper, so assertions made
     * before this runs would see the old state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tabs are picked by their position inside layoutTabs, in the order that eachTabShowsItsScreen
     * lists.
     */
    private void selectTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.layoutTabs)).getChildAt(index).performClick();
    }

    /**
     * Clicking a DialogPreference opens its dialog, which the callers then reach through getDialog
     * or ShadowAlertDialog.getLatestAlertDialog.
     */
    private Preference click(String key) {
        Preference preference = activity.findPreference(key);
        preference.performClick(activity.getPreferenceScreen());
        idle();
        return preference;
    }

    /**
     * Only valid while the preference's dialog is showing, because getDialog returns the open
     * dialog.
     */
    private static void pressOk(DialogPreference preference) {
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the message of the most recently shown alert, so it must be called right after the
     * step that should raise that alert.
     */
    private void assertMessage(int message) {
        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void eachTabShowsItsScreen() {
        // Position i in this array is the screen that tab i loads, shown by the key of the
        // preference screen in use.
        String[] keys = {"general_camcorder_settings", "video_settings", "audio_settings", "viewfinder", "about"};
        for (int i = 0; i < keys.length; i++) {
            selectTab(i);
            assertEquals(keys[i], activity.getPreferenceScreen().getKey());
        }
        // about: the language list; video: no pro offer in this edition
        assertArrayEquals(CinemaUtils.getLanguageNames(), ((ListPreference) activity.findPreference("language")).getEntries());
        // Switching back to the video tab reloads its screen, so the preferences found below
        // belong to that tab.
        selectTab(1);
        assertNull(activity.findPreference("buy_pro"));
        // The first click toggles the setting and the second toggles it back; after the second
        // click the latest alert is the warning.
        click("show_extended_video_resolutions");
        click("show_extended_video_resolutions");
        assertMessage(R.string.extended_video_resolutions_warning_message);
        // audio: disabling AGC says that it replaces the audio source, and greys that list out
        selectTab(2);
        click("disable_agc");
        assertMessage(R.string.disable_agc_dialog_message);
        assertFalse(activity.findPreference("audio_source").isEnabled());
        // After AGC is disabled, AppSettings reports source 6 whatever the greyed-out audio_source
        // list holds.
        assertEquals(6, new AppSettings(activity).getAudioSource());
    }

    @Test
    public void resolutionListComesFromTheProfilesAndAChoiceIsStored() {
        selectTab(1);
        ListPreferenceEnable sizes = (ListPreferenceEnable) click("video_resolution_sz");
        assertArrayEquals(new CharSequence[] {"1920x1080", "1280x720", "640x480", "320x240"}, sizes.getEntryValues());
        assertArrayEquals(CameraProfiles.getSizeLabels(activity, true), sizes.getEntries());
        // Item 1 is 1280x720, and the stored choice reads back as a Resolution in WxH form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("1280x720", new AppSettings(activity).getVideoResolution(activity).toString());
    }

    @Test
    public void frontCameraChoicesReachTheFrontCameraOnly() {
        AppSettings back = new AppSettings(activity);
        String backSize = back.getVideoResolution(activity).toString();
        // The sticky tier event is posted before both activities are rebuilt, so the new screen
        // edits the settings of the camera that tier selects.
        EventBus.getDefault().postSticky(new CameraTierEvent(9));
        Robolectric.buildActivity(Main.class).setup();
        activity = Robolectric.buildActivity(NewCameraPreferences.class).setup().get();
        selectTab(1);
        ListPreferenceEnable sizes = (ListPreferenceEnable) click("video_resolution_sz");
        // The index is looked up by value, so the pick does not depend on the order of the front
        // camera's size list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sizes.findIndexOfValue("640x480"));
        selectTab(2);
        click("audio_source");
        // Item 2 of the audio source list is the voice-call source, as isVoiceCallAudioSource
        // confirms below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        AppSettings front = new AppSettings(activity);
        assertEquals("640x480", front.getVideoResolution(activity).toString());
        assertTrue(front.isVoiceCallAudioSource());

        // Switching the tier back makes the AppSettings object created at the start read the first
        // camera's values again, which the edits above must not have touched.
        EventBus.getDefault().postSticky(new CameraTierEvent(8));
        assertEquals(backSize, back.getVideoResolution(activity).toString());
        assertFalse(back.isVoiceCallAudioSource());
    }

    @Test
    public void fileNamePatternIsCheckedBeforeItIsStored() {
        // A name with a space is rejected: an alert explains why and nothing is written.
        EditTextPreference pattern = (EditTextPreference) click("custom_filename_patterns");
        pattern.getEditText().setText("my clip");
        pressOk(pattern);
        assertMessage(R.string.invalid_filename_pattern_message);
        assertFalse(prefs.contains("custom_filename_patterns"));

        // The same EditTextPreference object is opened again, so its text field starts from what
        // was typed before.
        click("custom_filename_patterns");
        pattern.getEditText().setText("VID_<date>_<counter>");
        pressOk(pattern);
        // A valid pattern is stored word for word and shown as the preference's summary.
        assertEquals("VID_<date>_<counter>", prefs.getString("custom_filename_patterns", null));
        assertEquals("VID_<date>_<counter>", pattern.getSummary());
    }

    @Test
    public void resetAsksThenRestoresDefaults() {
        // Three keys hold settings and last_uri holds state, so the reset below must treat them
        // differently.
        prefs.edit().putBoolean("restart_recording", true).putInt("video_bitrate", 500000)
                .putString("grid", "3").putString("last_uri", "file:///clip.mp4").commit();
        click("reset_preferences");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertMessage(R.string.reset_settings_dialog_message);
        // Opening the reset dialog changes nothing until the user confirms it.
        assertTrue(prefs.getBoolean("restart_recording", false));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AppSettings settings = new AppSettings(activity);
        assertFalse(settings.isRestartRecording());
        // After the reset the bitrate reads the default, 30000000, not the 500000 seeded above.
        assertEquals(30000000, settings.getVideoBitRate());
        assertFalse(prefs.contains("grid"));
        // state that no setting holds stays
        assertEquals("file:///clip.mp4", prefs.getString("last_uri", null));
        // After the reset the settings activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageFolderAnswerIsStoredOrRefused() throws Exception {
        // The custom-folder preference opens the system document-tree picker with request code
        // 1302.
        click("storage_custom_folder");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(1302, picker.requestCode);

        // a document tree that can't be written is refused
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        // The result goes back to the request that started the picker, with the tree as the data
        // Uri.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertMessage(R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder);
        // A refused tree sets storage_location back to "1" and leaves no custom folder behind.
        assertEquals("1", prefs.getString("storage_location", null));
        assertFalse(prefs.contains("storage_custom_folder"));

        // the file dialog's answer: a file is not a folder, a folder is stored
        File folder = new File(activity.getCacheDir(), "Clips");
        folder.mkdirs();
        File file = new File(folder, "note.txt");
        file.createNewFile();
        // Request code 1301 carries a plain path in the RESULT_PATH extra; the path is checked on
        // disk, and a file is answered like a missing folder.
        shadow.callOnActivityResult(1301, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
        assertMessage(R.string.the_selected_storage_folder_is_not_available_or_does_not_exist_reverting_to_default_storage_folder);
        assertFalse(prefs.contains("storage_custom_folder"));
        // A folder that exists is stored as its file Uri, and the summary shows the plain path.
        shadow.callOnActivityResult(1301, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", folder.getPath()));
        assertEquals(Uri.fromFile(folder).toString(), prefs.getString("storage_custom_folder", null));
        assertEquals(folder.getPath(), activity.findPreference("storage_custom_folder").getSummary());
    }

    @Test
    public void bitrateSeekBarsRangeFromTheProfileAndWarnAboveIt() {
        // the stand-in's high profile: 17 Mbit/s video, 128 kbit/s audio at 48 kHz
        selectTab(2);
        // The bars start at min, so max and progress are offsets from it; here audio bitrate tops
        // out at 1.5 times the profile's 128000.
        assertRange("audio_bitrate", 0, 192000, 128000);
        // The sampling rate follows the same rule: its top, 72000, is 1.5 times the profile's
        // 48000.
        assertRange("audio_sampling_rate", 0, 72000, 48000);
        selectTab(1);
        // The video bar runs from 256000 to twice the profile's 17000000, and starts at the
        // profile value.
        DialogPreference bitrate = assertRange("video_bitrate", 256000, 34000000, 17000000);
        // Progress is an offset, so the 256000 floor is subtracted to aim at a bitrate of
        // 20000000.
        findSeekBar(bitrate).setProgress(20000000 - 256000);
        pressOk(bitrate);
        // The value is stored, and because it is above the profile's bitrate the warning alert
        // also appears.
        assertEquals(20000000, prefs.getInt("video_bitrate", 0));
        assertMessage(R.string.warningseekbarpreference_dialog_message);
    }

    /**
     * Clicks the preference to open its dialog, checks the seek bar's span and position as offsets
     * from min, and returns the preference so the caller can move the bar.
     */
    private DialogPreference assertRange(String key, int min, int max, int value) {
        SeekBar bar = findSeekBar(click(key));
        assertEquals(max - min, bar.getMax());
        assertEquals(value - min, bar.getProgress());
        return (DialogPreference) activity.findPreference(key);
    }

    /**
     * Works only while the preference's dialog is open, since getDialog is read.
     */
    private static SeekBar findSeekBar(Preference preference) {
        View view = ((DialogPreference) preference).getDialog().findViewById(android.R.id.custom);
        // Each step goes down to the last child, so a layout whose last child is neither a
        // ViewGroup nor a SeekBar ends in a ClassCastException.
        while (!(view instanceof SeekBar)) {
            // the seek bar is the last view of the dialog's content
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return (SeekBar) view;
    }

    @Test
    public void aboutTabOpensHelpCameraInformationAndAbout() {
        selectTab(4);
        // Help opens as its own activity, HelpDialog.
        click("show_help");
        assertEquals(HelpDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The camera description is copied to the clipboard when the dialog opens, before any
        // button is pressed.
        click("show_camera_information");
        String info = CameraSettings.describeSupportedSettings();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The neutral button starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND holding
        // the same text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(info, email.getStringExtra(Intent.EXTRA_TEXT));

        click("show_about_dialog");
        View about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The about dialog shows version 1.0 in this test build.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tVersionNumber)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tCopyright)).getText().toString()
                .endsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
