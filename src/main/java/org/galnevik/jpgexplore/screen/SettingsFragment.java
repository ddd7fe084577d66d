/*
 * Edits display settings on a working copy and writes them to the SlotHolder store only when Apply
 * is pressed. Each checkbox or spinner change rebuilds the working copy through
 * DisplaySettingsBuilder and calls updateButtons, which enables Reset and Apply while the copy
 * differs from the stored settings and Load defaults while it differs from the defaults.
 * bindSettings pushes a settings object into every control, and applySettings recreates the
 * activity when theme or language changed. Listeners are wired in onViewReady and removed in
 * onClose.
 */
package org.galnevik.jpgexplore.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import app.model.DisplaySettings;
import app.cache.store.SlotHolder;
import app.util.CompareUtil;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;

public final class SettingsFragment extends HelpTipFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private Spinner languageSpinner;
    private Spinner themeSpinner;
    private CheckBox colorShipStatusCheck;
    private CheckBox ownQuantityCheck;
    private CheckBox selectModeCheck;
    private CheckBox helpTipsCheck;
    private CheckBox offlineModeCheck;
    private CheckBox allDiscountCheck;
    private Button loadDefaultsButton;
    private Button resetButton;
    private Button applyButton;

    private SlotHolder settingsStore;
    /**
     * Working copy being edited; it may differ from the store's settings until Apply stores it.
     */
    private DisplaySettings settings;

    /**
     * Only the parent's state is saved; unapplied edits are not put in the bundle, and onViewReady
     * rebinds from the stored settings.
     */
    @Override
    public boolean onSaveState(Bundle savedState) {
        super.onSaveState(savedState);
        return false;
    }

    /**
     * Detaches every listener that onViewReady registered.
     */
    @Override
    public void onClose() {
        loadDefaultsButton.setOnClickListener(null);
        resetButton.setOnClickListener(null);
        applyButton.setOnClickListener(null);
        colorShipStatusCheck.setOnCheckedChangeListener(null);
        selectModeCheck.setOnCheckedChangeListener(null);
        ownQuantityCheck.setOnCheckedChangeListener(null);
        helpTipsCheck.setOnCheckedChangeListener(null);
        offlineModeCheck.setOnCheckedChangeListener(null);
        allDiscountCheck.setOnCheckedChangeListener(null);
        themeSpinner.setOnItemSelectedListener(null);
        languageSpinner.setOnItemSelectedListener(null);
        super.onClose();
    }

    /**
     * Assigns the working copy before touching any control: the listeners are already registered,
     * so a setChecked or setSelection that changes a control can call back into onCheckedChanged
     * or onItemSelected, which rebuild from this field and so reproduce the same values.
     */
    private void bindSettings(DisplaySettings iData) {
        settings = iData;
        colorShipStatusCheck.setChecked(iData.visible);
        ownQuantityCheck.setChecked(iData.animated);
        selectModeCheck.setChecked(iData.pinned);
        helpTipsCheck.setChecked(iData.enabled);
        offlineModeCheck.setChecked(iData.locked);
        allDiscountCheck.setChecked(iData.compact);
        themeSpinner.setSelection(themeToIndex(iData.mode));
        languageSpinner.setSelection(languageToIndex(iData.label));
        // Called last so the button states reflect the fully bound settings.
        updateButtons();
    }

    /**
     * Example: unticking the offline mode box copies the working settings, sets locked to false,
     * stores the result in the field and re-evaluates the buttons.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DisplaySettings.DisplaySettingsBuilder builder = new DisplaySettings.DisplaySettingsBuilder(settings);
        switch (buttonView.getId()) {
            case R.id.setting_color_ship_status: {
                builder.setVisible(isChecked);
                break;
            }

            case R.id.setting_show_own_ship_quantity: {
                builder.setAnimated(isChecked);
                break;
            }

            case R.id.setting_select_mode_by_default: {
                builder.setPinned(isChecked);
                break;
            }

            case R.id.setting_help_tips: {
                builder.setEnabled(isChecked);
                break;
            }

            case R.id.setting_offline_mode: {
                builder.setLocked(isChecked);
                break;
            }

            case R.id.setting_show_all_discount_in_remaining_mode: {
                builder.setCompact(isChecked);
                break;
            }

            // Views not listed leave the working copy and buttons untouched.
            default: {
                return;
            }
        }

        settings = builder.build();
        updateButtons();
    }

    /**
     * These indices must match the item order of the theme_array resource, because spinner
     * positions go straight into indexToTheme. Any other mode maps to 3, which reads back as
     * SYSTEM.
     */
    private static int themeToIndex(DisplaySettings.ThemeMode iTheme) {
        switch (iTheme) {
            case DAY:
                return 0;
            case NIGHT:
                return 1;
            case AUTO:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Inverse of themeToIndex; every position other than 0, 1 or 2 yields SYSTEM.
     */
    private static DisplaySettings.ThemeMode indexToTheme(int iIndex) {
        switch (iIndex) {
            case 0:
                return DisplaySettings.ThemeMode.DAY;
            case 1:
                return DisplaySettings.ThemeMode.NIGHT;
            case 2:
                return DisplaySettings.ThemeMode.AUTO;
            default:
                return DisplaySettings.ThemeMode.SYSTEM;
        }
    }

    /**
     * Position 0, and any position outside 1 to 3, yields a null label; positions must match the
     * order of language_array.
     */
    private static String indexToLanguage(int iIndex) {
        switch (iIndex) {
            case 1:
                return "en";
            case 2:
                return "ru";
            case 3:
                return "uk";
            default:
                return null;
        }
    }

    private static int languageToIndex(String iLang) {
        // A null label is swapped for the empty string because switching on a null String throws
        // NullPointerException. Example: null becomes "", maps to 0, and indexToLanguage(0) gives
        // back null.
        switch (iLang != null ? iLang : "") {
            case "en":
                return 1;
            case "ru":
                return 2;
            case "uk":
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DisplaySettings.DisplaySettingsBuilder builder = new DisplaySettings.DisplaySettingsBuilder(settings);
        switch (parent.getId()) {
            case R.id.setting_ui_theme: {
                builder.setMode(indexToTheme(position));
                break;
            }

            case R.id.setting_ui_language: {
                builder.setLabel(indexToLanguage(position));
                break;
            }

            default: {
                return;
            }
        }

        settings = builder.build();
        updateButtons();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Only a change of theme mode or language label calls for recreating the activity; the
     * checkbox settings apply without it. The label comparison is null-safe because position 0
     * stores a null label.
     */
    private boolean isRecreateNeeded() {
        DisplaySettings applied = settingsStore.getSettings();
        return settings.mode != applied.mode || !CompareUtil.equalsNullSafe(settings.label, applied.label);
    }

    private void applySettings() {
        Activity activity = getActivity();
        // recreate is requested before the new settings are stored; with no attached activity the
        // settings are still stored.
        if (activity != null && isRecreateNeeded()) {
            activity.recreate();
        }

        settingsStore.setSettings(settings);
        // The working copy is reloaded from the store, so Reset and Apply turn off in
        // updateButtons when the store holds exactly these settings.
        settings = settingsStore.getSettings();
        updateButtons();
    }

    private void updateButtons() {
        // Uses DisplaySettings.equals, so a difference in any field counts. Reset and Apply share
        // one state: both are enabled only while the copy differs from what is stored.
        boolean reset = !settings.equals(settingsStore.getSettings());
        boolean load = !settings.equals(settingsStore.getDefaultSettings());
        loadDefaultsButton.setEnabled(load);
        resetButton.setEnabled(reset);
        applyButton.setEnabled(reset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_default_settings: {
                // Load defaults and Reset change only the controls and working copy; nothing is
                // stored until Apply.
                bindSettings(settingsStore.getDefaultSettings());
                break;
            }
            case R.id.reset_settings: {
                bindSettings(settingsStore.getSettings());
                break;
            }
            case R.id.apply_settings: {
                applySettings();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewReady(Context iContext, View iView, Bundle savedState) {
        super.onViewReady(iContext, iView, savedState);
        AppComponent component = AppComponentImpl.get(iContext);
        settingsStore = component.getSlotHolder();

        colorShipStatusCheck = (CheckBox) iView.findViewById(R.id.setting_color_ship_status);
        ownQuantityCheck = (CheckBox) iView.findViewById(R.id.setting_show_own_ship_quantity);
        selectModeCheck = (CheckBox) iView.findViewById(R.id.setting_select_mode_by_default);
        helpTipsCheck = (CheckBox) iView.findViewById(R.id.setting_help_tips);
        offlineModeCheck = (CheckBox) iView.findViewById(R.id.setting_offline_mode);
        allDiscountCheck = (CheckBox) iView.findViewById(R.id.setting_show_all_discount_in_remaining_mode);
        themeSpinner = (Spinner) iView.findViewById(R.id.setting_ui_theme);
        languageSpinner = (Spinner) iView.findViewById(R.id.setting_ui_language);
        loadDefaultsButton = (Button) iView.findViewById(R.id.load_default_settings);
        resetButton = (Button) iView.findViewById(R.id.reset_settings);
        applyButton = (Button) iView.findViewById(R.id.apply_settings);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(iContext, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.theme_array));
        themeSpinner.setAdapter(adapter);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(iContext, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.language_array));
        languageSpinner.setAdapter(adapter2);

        // Buttons start disabled; bindSettings at the end of this method sets their real state.
        loadDefaultsButton.setEnabled(false);
        resetButton.setEnabled(false);
        applyButton.setEnabled(false);
        loadDefaultsButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Listeners are attached before the initial bindSettings, so that binding runs through the
        // same callbacks; bindSettings assigns the working copy first to keep this harmless.
        colorShipStatusCheck.setOnCheckedChangeListener(this);
        selectModeCheck.setOnCheckedChangeListener(this);
        ownQuantityCheck.setOnCheckedChangeListener(this);
        helpTipsCheck.setOnCheckedChangeListener(this);
        offlineModeCheck.setOnCheckedChangeListener(this);
        allDiscountCheck.setOnCheckedChangeListener(this);
        themeSpinner.setOnItemSelectedListener(this);
        languageSpinner.setOnItemSelectedListener(this);

        DisplaySettings settings = settingsStore.getSettings();
        bindSettings(settings);
    }

    /**
     * Single FragmentFactory instance for this screen, created when the class loads.
     */
    public static final FragmentFactory FACTORY = new SettingsFragmentFactory();
}
