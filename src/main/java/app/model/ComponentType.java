package app.model;

/**
 * Enumeration of different supported components in the game.
 * 
 * @see ComponentCategory
 */
public enum ComponentType {
	// Avionic
	RADAR,
	/**
	 * Comments group constants by category. The enum itself holds no link to ComponentCategory.
	 */
	COMPUTER,
	// System
	POWER_PLANT, COOLER, SHIELD_GENERATOR,
	// Propulsion
	FUEL_INTAKE, FUEL_TANK, QUANTUM_DRIVE, JUMP_MODULE, QUANTUM_FUEL_TANK,
	// Thrusters
	MAIN_THRUSTER, MANEUVERING_THRUSTER,
	// Weapons
	WEAPON, TURRET, MISSILE,
	UTILITY_ITEM,
}
