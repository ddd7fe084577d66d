package app.model;

import app.util.CompareUtil;

import java.util.Objects;

/***
 * An immutable class representing user transferable display preferences.
 */
public final class DisplaySettings {

	// region members
	/**
	 * Mode of the display.
	 */
	public final ThemeMode mode;
	/**
	 * Layout label of the display.
	 */
	public final String label;
	/**
	 * Flag indicating whether settings of the display can be changed
	 */
	public final boolean locked;
	/**
	 * Flag indicating whether display is enabled in current display mode.
	 */
	public final boolean enabled;
	/**
	 * Flag indicating whether display is currently visible.
	 */
	public final boolean visible;
	/**
	 * Flag indicating whether display is currently pinned to foreground.
	 */
	public final boolean pinned;
	/**
	 * Flag indicating whether display is currently animated.
	 */
	public final boolean animated;
	/**
	 * Flag indicating whether display is currently in compact mode.
	 */
	public final boolean compact;
	// endregion

	// region constructor and initializer
	/**
	 * Create new display settings.
	 */
	private DisplaySettings(DisplaySettingsBuilder builder) {
		// Values are copied out of the builder, so later builder changes do not affect this
		// instance.
		this.mode = builder.mode;
		this.label = builder.label;
		this.locked = builder.locked;
		this.enabled = builder.enabled;
		this.visible = builder.visible;
		this.pinned = builder.pinned;
		this.animated = builder.animated;
		this.compact = builder.compact;
	}
	// endregion

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof DisplaySettings) {
			DisplaySettings other = (DisplaySettings) o;
			// mode is compared by reference, which holds for enum constants. label goes through
			// equalsNullSafe, so two null labels count as equal.
			return mode == other.mode && CompareUtil.equalsNullSafe(label, other.label) &&
					locked == other.locked && enabled == other.enabled && visible == other.visible &&
					pinned == other.pinned && animated == other.animated && compact == other.compact;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(mode, label, locked, enabled, visible, pinned, animated, compact);
	}

	/**
	 * Theme mode of the display.
	 *
	 * @see #DAY
	 * @see #NIGHT
	 * @see #AUTO
	 * @see #SYSTEM
	 */
	public enum ThemeMode {
		/**
		 * DAY is the mode a new DisplaySettingsBuilder starts with.
		 */
		DAY,
		NIGHT,
		AUTO,
		SYSTEM
	}

	// region Builder class
	/**
	 * A builder of {@link DisplaySettings} instances.
	 */
	public static final class DisplaySettingsBuilder {
		/**
		 * Mode of the display.
		 */
		private ThemeMode mode = ThemeMode.DAY;
		/**
		 * Layout label of the display.
		 */
		private String label;
		/**
		 * Flag indicating whether settings of the display can be changed
		 */
		private boolean locked;
		/**
		 * Flag indicating whether display is enabled in current display mode. Default value is {@code true}.
		 */
		private boolean enabled = true;
		/**
		 * Flag indicating whether display is currently visible. Default value is {@code true}.
		 */
		private boolean visible = true;
		/**
		 * Flag indicating whether display is currently pinned to foreground.
		 */
		private boolean pinned;
		/**
		 * Flag indicating whether display is currently animated. Default value is {@code true}.
		 */
		private boolean animated = true;
		/**
		 * Flag indicating whether display is currently in compact mode.
		 */
		private boolean compact;

		/**
		 * Creates new instance of builder of {@link DisplaySettings} instance with default values.
		 */
		public DisplaySettingsBuilder() {
		}

		/**
		 * Creates new instance of builder of {@link DisplaySettings} initialized with values of {@code source}.
		 */
		public DisplaySettingsBuilder(DisplaySettings source) {
			// Copies every field, so build() on an unchanged builder gives settings equal to
			// source.
			this.mode = source.mode;
			this.label = source.label;
			this.locked = source.locked;
			this.enabled = source.enabled;
			this.visible = source.visible;
			this.pinned = source.pinned;
			this.animated = source.animated;
			this.compact = source.compact;
		}

		/**
		 * @return new instance of {@link DisplaySettings} initialized with values of this builder
		 */
		public DisplaySettings build() {
			// A builder with no setters called gives mode DAY and a null label. enabled, visible
			// and animated are true, and locked, pinned and compact are false.
			return new DisplaySettings(this);
		}

		/**
		 * Set mode of the display.
		 *
		 * @param mode mode of the display to set
		 */
		public void setMode(ThemeMode mode) {
			// Not null-checked. A null mode is stored, and equals treats two null modes as equal.
			this.mode = mode;
		}

		/**
		 * Set layout label of the display.
		 *
		 * @param label layout label of the display
		 */
		public void setLabel(String label) {
			// Null is accepted. equals compares labels null-safely.
			this.label = label;
		}

		/**
		 * Set flag indicating whether display is currently visible.
		 *
		 * @param visible {@code true} when display is currently visible, {@code false} otherwise
		 */
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/**
		 * Set flag indicating whether display is enabled in current display mode.
		 *
		 * @param enabled {@code true} when display is enabled, {@code false} otherwise
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * Set the flag indicating whether settings of the display can be changed
		 *
		 * @param locked flag indicating whether settings changes are locked
		 */
		public void setLocked(boolean locked) {
			this.locked = locked;
		}

		/**
		 * Set flag indicating whether display is currently pinned to foreground.
		 */
		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}

		/**
		 * Set flag indicating whether display is currently animated.
		 *
		 * @param animated {@code true} when display is currently animated, {@code false} otherwise
		 */
		public void setAnimated(boolean animated) {
			this.animated = animated;
		}

		/**
		 * Set flag indicating whether display is currently in compact mode.
		 *
		 * @param compact  {@code true} when display is currently in compact mode, {@code false} otherwise
		 */
		public void setCompact(boolean compact) {
			this.compact = compact;
		}
	}
	// endregion
}
