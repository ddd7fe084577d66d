/*
 * Holds replaceable display settings plus a separate default set.
 */
package app.cache.store;

import app.model.DisplaySettings;

public interface SlotHolder {
	DisplaySettings getSettings();

	void setSettings(DisplaySettings cache);

	DisplaySettings getDefaultSettings();
}
