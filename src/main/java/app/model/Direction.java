/*
 * Three directions, where next cycles DIRECT to REVERSE to BOTH, and BOTH back to DIRECT via
 * default.
 */
package app.model;

public enum Direction {
    DIRECT,
    REVERSE,
    BOTH;

    public static Direction next(Direction direction) {
        switch (direction) {
            case DIRECT:
                return REVERSE;
            case REVERSE:
                return BOTH;
            default:
                return DIRECT;
        }
    }
}
