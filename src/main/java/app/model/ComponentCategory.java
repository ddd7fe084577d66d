package app.model;

/**
 * Enumeration of supported component categories.
 */
public enum ComponentCategory {
	/**
	 * Constant order sets ordinal values, so reordering changes ordinal() results.
	 */
	AVIONIC,
	SYSTEM,
	PROPULSION,
	THRUSTER,
	WEAPON,
}
