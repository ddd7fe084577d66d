/*
 * Loads DisplaySettings from the "settings" SharedPreferences once, when constructed, and serves
 * the cached object after that. setSettings writes back only when the new value differs by equals.
 * Each field is paired with a fixed preference key whose name differs from the field, for example
 * locked with "offlineMode". saveSettings and loadSettings must therefore use the same pairs, or
 * values move between fields after a restart.
 */
package org.galnevik.jpgexplore.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.cache.store.SlotHolder;
import app.model.DisplaySettings;
import app.util.CompareUtil;

public final class SettingsStore implements SlotHolder {
  private final Context context;
  private final DisplaySettings defaults;
  private DisplaySettings settings;

  public SettingsStore(Context context) {
    this.context = context;
    // The defaults come from a builder with nothing set. They serve as the fallback for each
    // missing key and are what getDefaultSettings returns.
    defaults = new DisplaySettings.DisplaySettingsBuilder().build();
    settings = loadSettings();
  }

  private void saveSettings(DisplaySettings settings) {
    final SharedPreferences preferences = getPreferences();
    final SharedPreferences.Editor editor = preferences.edit();
    // The theme is stored by its enum constant name; loadSettings turns it back into a ThemeMode
    // through enumValueOrDefault.
    editor.putString("uiTheme", settings.mode.name());
    editor.putString("uiLanguage", settings.label);
    editor.putBoolean("offlineMode", settings.locked);
    editor.putBoolean("helpTips", settings.enabled);
    editor.putBoolean("colorShipStatus", settings.visible);
    editor.putBoolean("selectMode", settings.pinned);
    editor.putBoolean("showOwnShipQuantity", settings.animated);

    editor.putBoolean("showRemainingModeAllDiscounts", settings.compact);
    editor.apply();
  }

  private SharedPreferences getPreferences() {
    return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  private DisplaySettings loadSettings() {
    final SharedPreferences preferences = getPreferences();
    final DisplaySettings.DisplaySettingsBuilder builder = new DisplaySettings.DisplaySettingsBuilder();
    // A missing "uiTheme" key yields null, and defaults.mode is passed as the fallback for that
    // case.
    builder.setMode(CompareUtil.enumValueOrDefault(DisplaySettings.ThemeMode.class,
        preferences.getString("uiTheme", null), defaults.mode));
    builder.setLabel(preferences.getString("uiLanguage", defaults.label));
    builder.setLocked(preferences.getBoolean("offlineMode", defaults.locked));
    builder.setEnabled(preferences.getBoolean("helpTips", defaults.enabled));
    builder.setVisible(preferences.getBoolean("colorShipStatus", defaults.visible));
    builder.setPinned(preferences.getBoolean("selectMode", defaults.pinned));
    builder.setAnimated(preferences.getBoolean("showOwnShipQuantity", defaults.animated));
    builder.setCompact(preferences.getBoolean("showRemainingModeAllDiscounts", defaults.compact));
    return builder.build();
  }

  @Override
  public DisplaySettings getSettings() {
    return settings;
  }

  @Override
  public void setSettings(DisplaySettings settings) {
    // If the new settings equal the current ones, nothing is stored and no preference write
    // happens.
    if (!this.settings.equals(settings)) {
      this.settings = settings;
      saveSettings(settings);
    }
  }

  @Override
  public DisplaySettings getDefaultSettings() {
    return defaults;
  }
}
