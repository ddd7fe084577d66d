package app.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * An immutable class that represents one combination of components for particular ship.
 */
public final class Loadout {
	/**
	 * Components of the loadout.
	 */
	private final List<LogEntry> components;
	/**
	 * ID of the tier the loadout is associated with.
	 */
	private final int tier;

	// region constructor and initialization
	/**
	 * Create immutable loadout using constructor-parameters from given {@code builder}.
	 *
	 * @param builder instance of loadout builder to use for initialization of properties of this loadout
	 */
	private Loadout(LoadoutBuilder builder) {
		this.tier = builder.tier;
		// The builder's list is copied, so components added to the builder after
		// build() do not appear in this loadout.
		this.components = new LinkedList<>(builder.components);
	}
	// endregion

	// region builder
	/**
	 * A builder of {@link Loadout} instances.
	 */
	public static final class LoadoutBuilder {
		/**
		 * Components of loadout instances constructed via this builder.
		 */
		private final List<LogEntry> components = new LinkedList<>();
		private final int tier;

		/**
		 * Create new instance of loadout builder.
		 *
		 * @param tier ID of the tier the loadout should be associated with
		 */
		public LoadoutBuilder(int tier) {
			this.tier = tier;
		}

		/**
		 * Create new instance of loadout using initializers specified by this builder.
		 *
		 * @return new instance of loadout, or {@code null} when no component was added
		 */
		public Loadout build() {
			// Callers must handle null, which is returned when no component was added.
			return components.isEmpty() ? null : new Loadout(this);
		}

		/**
		 * Add new component into the loadout currently being created.
		 *
		 * @param component component to add
		 */
		public void addComponent(LogEntry component) {
			// No null check and no de-duplication, so the same component may appear more than
			// once.
			components.add(component);
		}
	}
	// endregion

	/**
	 * @return unmodifiable collection representing all components in this loadout
	 */
	public List<LogEntry> getComponents() {
		// Read-only view. Changes to the underlying list show through it.
		return Collections.unmodifiableList(components);
	}

	/**
	 * @return ID of the tier this loadout is associated with
	 */
	public int getTier() {
		return tier;
	}
}
