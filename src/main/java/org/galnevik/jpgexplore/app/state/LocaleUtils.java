package org.galnevik.jpgexplore.app.state;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the app's language to a context's resources.
 */
public final class LocaleUtils {
	private LocaleUtils() {
	}

	/**
	 * Makes locale the default and updates the context's resource configuration with it.
	 */
	public static void setLocale(Context context, Locale locale) {
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * The system's locale, which setLocale does not change (unlike Locale.getDefault()).
	 */
	public static Locale getDefaultLocale() {
		Configuration configuration = Resources.getSystem().getConfiguration();
		return Build.VERSION.SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale;
	}
}
