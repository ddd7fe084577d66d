/*
 * Two path directions; opposite maps each one to the other.
 */
package app.search.ranking;

public enum Direction {
	ORDINAL,
	REMAINING;

	public Direction opposite() {
		switch(this) {
		case ORDINAL:
			return REMAINING;
		default:
			return ORDINAL;
		}
	}
	
}
