/*
 * Subclasses supply the XML, the tabs, the ignored keys and the per-camera keys. ignoreKey and
 * keepPerCamera must be called before the first selectScreen in onCreate reads both lists, e.g.
 * from buildScreenTabs or before super.onCreate. onCreate builds one ImageButton per tab, selects
 * tab 0 and then listens to the shared preferences, so that summaries follow stored changes. Each
 * selectScreen rebuilds the whole tree, prefixes keys again and swaps in the tab's sub-screen,
 * while rootScreen keeps the full tree for lookups.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings activity with one tab per ScreenTab. A tab shows the PreferenceScreen of its key from
 * the preference XML, which is loaded again each time a tab is chosen, so that the screen shows
 * what is stored. findPreference looks through every screen of the XML. Each stored value is
 * shown as its preference's summary, except for the ignored keys. On the front camera the
 * preferences of the per-camera keys store under CameraSettings.prefixKey, and findPreference
 * finds them by the plain key as well.
 */
public abstract class NewBaseCameraPreferences extends PreferenceActivity {
    /**
     * Keys whose summary showSummary leaves as the XML gave it.
     */
    private final ArrayList<String> ignoredKeys = new ArrayList<String>();
    /**
     * Plain keys that are stored under CameraSettings.prefixKey while CameraCompat.isTier9() is
     * true.
     */
    private final ArrayList<String> cameraKeys = new ArrayList<String>();
    private final SummaryListener summaryListener = new SummaryListener();
    /**
     * screenTabs and tabViews are parallel arrays: index i of one belongs to index i of the other.
     */
    private ScreenTab[] screenTabs;
    private ImageButton[] tabViews;
    /**
     * The full tree from the XML, kept after setPreferenceScreen switches to a sub-screen, so that
     * findPreference can search every tab.
     */
    private PreferenceScreen rootScreen;

    protected abstract int getPreferenceXml();

    protected abstract ScreenTab[] buildScreenTabs();

    /**
     * Called each time a tab is chosen, after its screen is shown.
     */
    protected abstract void onScreenSelected(CharSequence key);

    protected final void ignoreKey(String key) {
        ignoredKeys.add(key);
    }

    /**
     * Keys that each camera keeps apart. A dependency among them has to come before its
     * dependents in the XML.
     */
    protected final void keepPerCamera(String... keys) {
        cameraKeys.addAll(Arrays.asList(keys));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_tabs);
        screenTabs = buildScreenTabs();
        tabViews = new ImageButton[screenTabs.length];
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.layoutTabs);
        for (int i = 0; i < screenTabs.length; i++) {
            ImageButton tab = new ImageButton(this);
            tab.setImageResource(screenTabs[i].iconResource);
            tab.setOnClickListener(new TabClickListener(i));
            // Width 0 with weight 1 shares the bar equally; e.g. four tabs get a quarter each.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            tabViews[i] = tab;
        }
        // The first screen is selected before the listener is registered, because the listener's
        // findPreference needs rootScreen to be set.
        selectScreen(0);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(
                summaryListener);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so that no summary update reaches a destroyed
        // activity.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
                summaryListener);
        super.onDestroy();
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // The plain key is tried first; a per-camera preference on the front camera carries only
        // the prefixed key, so the second lookup finds it from the plain name.
        Preference preference = rootScreen.findPreference(key);
        return preference != null ? preference
                : rootScreen.findPreference(CameraSettings.prefixKey(key.toString()));
    }

    private void selectScreen(int index) {
        // Clearing the screen first makes addPreferencesFromResource build a new tree instead of
        // merging into the previous tab's screen.
        setPreferenceScreen(null);
        addPreferencesFromResource(getPreferenceXml());
        rootScreen = getPreferenceScreen();
        // Runs before the tab lookup and showSummaries, so that values and summaries come from the
        // prefixed keys.
        prefixCameraKeys(rootScreen);
        // Each tab's key must name a nested PreferenceScreen in the XML for this cast to hold.
        PreferenceScreen screen = (PreferenceScreen) rootScreen.findPreference(screenTabs[index].key);
        setPreferenceScreen(screen);
        showSummaries(screen);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            // The chosen tab is drawn solid, the others faded.
            tabViews[i].setAlpha(i == index ? 1f : 0.4f);
        }
        onScreenSelected(screenTabs[index].key);
    }

    private void prefixCameraKeys(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                prefixCameraKeys((PreferenceGroup) preference);
            } else if (CameraCompat.isTier9() && cameraKeys.contains(preference.getKey())) {
                // Added again, at the same place, so that the value is read under the new key
                group.removePreference(preference);
                preference.setKey(CameraSettings.prefixKey(preference.getKey()));
                group.addPreference(preference);
                // A dependency is prefixed only when it is itself per-camera; a dependency on a
                // shared key keeps its plain name.
                if (cameraKeys.contains(preference.getDependency())) {
                    preference.setDependency(CameraSettings.prefixKey(preference.getDependency()));
                }
            }
        }
    }

    /**
     * Recurses into categories and nested screens, so every leaf preference of the tab gets its
     * summary.
     */
    private void showSummaries(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                showSummaries((PreferenceGroup) preference);
            } else {
                showSummary(preference);
            }
        }
    }

    private void showSummary(Preference preference) {
        if (ignoredKeys.contains(preference.getKey())) {
            return;
        }
        // Other preference types keep whatever summary the XML gave them.
        if (preference instanceof ListPreference) {
            // A list formats its summary with the chosen entry.
            preference.setSummary("%s");
        } else if (preference instanceof EditTextPreference) {
            // Shows the stored text; a null text leaves the summary empty.
            preference.setSummary(((EditTextPreference) preference).getText());
        } else if (preference instanceof SeekBarPreference) {
            // Shows the int value as it is, e.g. "50".
            preference.setSummary(String.valueOf(((SeekBarPreference) preference).getValue()));
        }
    }

    private final class TabClickListener implements View.OnClickListener {
        private final int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Reloads the XML even when the tab is already selected.
            selectScreen(index);
        }
    }

    private final class SummaryListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Goes through this activity's findPreference, so plain and prefixed keys both resolve
            // against the full tree, not only the visible tab.
            Preference preference = findPreference(key);
            // Keys that no preference of the XML holds (state kept by the app) show nowhere.
            if (preference != null) {
                showSummary(preference);
            }
        }
    }
}
