package app.remote.source;

/**
 * Package-private class with no fields or methods; it carries no behavior.
 */
class Sentinel {
}
