/*
 * Settings activity for the camcorder, built on NewBaseCameraPreferences. buildScreenTabs names
 * five screens and declares which keys are skipped or stored per camera, and onScreenSelected
 * wires the listeners and entry lists for the screen that is opened. Folder pickers started
 * through pickStorageFolder report back to onActivityResult, which checks the chosen folder and
 * either saves its URI or resets storage_location to "1". Between onCreate and onDestroy the
 * activity listens to shared preferences, so the resolution list is rebuilt when the
 * extended-resolutions flag changes.
 */
package com.evbeto.android.cinema.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;

import com.evbeto.android.cinema.AppSettings;
import com.evbeto.android.cinema.CameraProfiles;
import com.evbeto.android.cinema.CinemaUtils;
import com.evbeto.android.cinema.R;
import com.evbeto.android.camera.controller.DeviceChecks;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.VersionChecks;
import com.evbeto.android.corecamera.preferences.ListPreferenceEnable;
import com.evbeto.android.corecamera.preferences.NewBaseCameraPreferences;
import com.evbeto.android.corecamera.preferences.PathPreference;
import com.evbeto.android.corecamera.preferences.ScreenTab;
import com.evbeto.android.corecamera.utils.storage.StorageFolder;
import com.evbeto.android.corecamera.utils.storage.StorageUtils;

import java.io.File;

public class NewCameraPreferences extends NewBaseCameraPreferences implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The activity itself, used as the context for the pro-version check in onScreenSelected.
     */
    Context context = this;

    // Screen keys:
    public static final CharSequence generalScreenKey = "general_camcorder_settings";
    public static final CharSequence videoScreenKey = "video_settings";
    public static final CharSequence audioScreenKey = "audio_settings";
    public static final CharSequence viewfinderScreenKey = "viewfinder";
    public static final CharSequence aboutScreenKey = "about";

    /**
     * Opens the directory picker and returns true, so click listeners can return it as their
     * handled result; the chosen folder comes back in onActivityResult.
     */
    static boolean pickStorageFolder(NewCameraPreferences preferences) {
        StorageUtils.openDirectoryPicker(preferences);
        return true;
    }

    private void updateResolutionEntries() {
        ListPreferenceEnable vsizePreference = (ListPreferenceEnable) findPreference("video_resolution_sz");
        // Labels, values and enabled flags all depend on this flag, so the same value must be
        // passed to every CameraProfiles call below.
        boolean showExtended = new AppSettings(this).isShowExtendedVideoResolutions();
        String[] sizeNames;
        if (VersionChecks.isProVersion(this)) {
            sizeNames = CameraProfiles.getProLabels(this, showExtended);
        } else {
            sizeNames = CameraProfiles.getSizeLabels(this, showExtended);
        }
        String[] sizeValues = CameraProfiles.getSizeNames(this, showExtended);
        // In the pro version only the entries flagged by getLowResFlags are selectable; otherwise
        // every entry is enabled.
        boolean[] enabled = VersionChecks.isProVersion(this) ? CameraProfiles.getLowResFlags(this,
                showExtended) : CameraProfiles.getAllEnabled(this, showExtended);

        // With no labels the list is left as it is, and the whole preference is disabled instead.
        if (sizeNames.length > 0) {
            vsizePreference.setEntries(sizeNames);
            vsizePreference.setEntryValues(sizeValues);
            vsizePreference.setEntriesEnabled(enabled);
        } else {
            vsizePreference.setEnabled(false);
        }
    }

    /**
     * Cancel has no listener and only closes the dialog; the reset itself runs in
     * ResetSettingsConfirmListener.
     */
    static void showResetSettingsDialog(NewCameraPreferences preferences) {
        new AlertDialog.Builder(preferences).setMessage(R.string.reset_settings_dialog_message)
                .setPositiveButton(R.string.yes_reset_settings, new ResetSettingsConfirmListener(preferences))
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    protected final void onScreenSelected(final CharSequence key) {
        // Set listeners
        if (key.equals(generalScreenKey)) {
            PathPreference customLocationPreference = (PathPreference) findPreference("storage_custom_folder");
            // Shows the stored custom folder, or an empty path when none is stored.
            customLocationPreference.setPath(customLocationPreference.getSharedPreferences().getString(
                    "storage_custom_folder", ""));
            findPreference("storage_custom_folder").setOnPreferenceClickListener(
                    new StorageFolderClickListener(this));
            findPreference("custom_filename_patterns").setOnPreferenceChangeListener(
                    new FilenamePatternsChangeListener(this));
            // Set on click listener for the reset preferences
            findPreference("reset_preferences").setOnPreferenceClickListener(
                    new ResetPreferencesClickListener(this));
        } else if (key.equals(videoScreenKey)) {
            // The entry lists are filled each time the video screen opens, and again from
            // onSharedPreferenceChanged when the extended flag changes.
            updateResolutionEntries();
            findPreference("show_extended_video_resolutions")
                    .setOnPreferenceChangeListener(
                            new ExtendedResolutionsChangeListener(this));

            if (!VersionChecks.isProVersion(context)) {
                PreferenceCategory encodingCategory = (PreferenceCategory) findPreference("video_encoding_category");
                encodingCategory.removePreference(findPreference("buy_pro"));
            }
            if (!CameraSettings.isFvAvailable()) {
                findPreference("lock_exposure_during_recording").setEnabled(false);
            }
            if (!CameraSettings.isFvActive()) {
                findPreference("lock_white_balance_during_recording").setEnabled(false);
            }
        } else if (key.equals(audioScreenKey)) {
            findPreference("disable_agc").setOnPreferenceChangeListener(
                    new DisableAgcChangeListener(this));
        } else if (key.equals(viewfinderScreenKey)) {
        } else if (key.equals(aboutScreenKey)) {
            // Language names and codes come from CinemaUtils as parallel arrays, with entry i
            // showing name i and storing code i.
            ListPreference languagePreference = (ListPreference) findPreference("language");
            languagePreference.setEntries(CinemaUtils.getLanguageNames());
            languagePreference.setEntryValues(CinemaUtils.getLanguageCodes());
            findPreference("show_help").setOnPreferenceClickListener(
                    new ShowHelpClickListener(this));
            findPreference("show_camera_information").setOnPreferenceClickListener(
                    new CameraInformationClickListener(this));
            findPreference("show_about_dialog").setOnPreferenceClickListener(
                    new AboutDialogClickListener(this));
        }
    }

    @Override
    protected final ScreenTab[] buildScreenTabs() {
        ignoreKey("set_image_parameters");
        ignoreKey("show_help");
        // The values that AppSettings reads through CameraSettings.prefixKey
        keepPerCamera("compatibility_recording_hint", "video_resolution_sz", "video_custom_settings",
                "show_extended_video_resolutions", "video_container_format", "video_codec",
                "video_bitrate", "video_frame_rate", "custom_capture_rate",
                "video_capture_frame_rate", "audio_source", "disable_agc", "custom_audio_settings",
                "audio_encoding_format", "audio_channels", "audio_bitrate", "audio_sampling_rate");

        // Tabs appear in this order, each tying an icon to one of the screen keys above.
        return new ScreenTab[] {
                new ScreenTab(R.drawable.config2, generalScreenKey),
                new ScreenTab(R.drawable.video, videoScreenKey),
                new ScreenTab(R.drawable.audio, audioScreenKey),
                new ScreenTab(R.drawable.settings_viewfinder, viewfinderScreenKey),
                new ScreenTab(R.drawable.information, aboutScreenKey)
        };
    }

    @Override
    protected final int getPreferenceXml() {
        return R.xml.preferences;
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Stays null on a cancelled result or an unknown request code, which makes the method
        // return without changing anything.
        String path = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1302:
                    // Folder picked through the Storage Access Framework
                    Uri uri = data.getData();
                    // Taking a persistable read and write grant keeps the tree URI usable after
                    // the app restarts, not only for this result.
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    DocumentFile file = DocumentFile.fromTreeUri(NewCameraPreferences.this, uri);
                    path = file.getUri().toString();
                    break;
                case 1301:
                    // Folder picked as a plain file system path
                    File outFile = new File(data.getStringExtra("RESULT_PATH"));
                    path = Uri.fromFile(outFile).toString();
                    break;
                default:
                    break;
            }
        }
        StorageFolder result = path == null ? null : new StorageFolder(this, path);
        if (result == null) {
            return;
        }
        // Writability is checked on the raw file or on the document tree, depending on the folder
        // type. A failed check or an unavailable folder shows a notice, sets storage_location to
        // "1" and leaves storage_custom_folder as it was.
        if (!result.isRawFile() ? !result.getDocumentFile().canWrite() : !result.getRawFile()
                .canWrite()) {
            new AlertDialog.Builder(this)
                    .setMessage(
                            R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder)
                    .setPositiveButton(android.R.string.ok, null).create().show();
            getPreferenceManager().getSharedPreferences().edit()
                    .putString("storage_location", "1").commit();
            return;
        } else if (!result.isAvailable()) {
            new AlertDialog.Builder(this)
                    .setMessage(
                            R.string.the_selected_storage_folder_is_not_available_or_does_not_exist_reverting_to_default_storage_folder)
                    .setPositiveButton(android.R.string.ok, null).create().show();
            getPreferenceManager().getSharedPreferences().edit()
                    .putString("storage_location", "1").commit();
            return;
        }

        // Only a folder that passed both checks is saved and shown in the path preference.
        getPreferenceManager().getSharedPreferences().edit()
                .putString("storage_custom_folder", result.getUri().toString()).commit();
        ((PathPreference) findPreference("storage_custom_folder")).setPathUri(result
                .getUri());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so it applies to the views created there.
        if (DeviceChecks.isLollipopOrLater()) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.RedDialog);
        }
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so changes are only handled while the
        // activity exists.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Per-camera keys are stored with a prefix, so the incoming key is compared with the
        // prefixed name of the extended-resolutions flag.
        if (key.equals(CameraSettings.prefixKey("show_extended_video_resolutions"))) {
            AppSettings settings = new AppSettings(this);
            settings.getVideoResolution(this);
            updateResolutionEntries();
        }
    }
}
