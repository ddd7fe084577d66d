// Stand-in for the obfuscated path-view library (package b.b) the deck map is built on: its path click listener.
package b.b.b;

/**
 * Told when a tap lands inside one of the view's named paths.
 */
public interface a_2 {
    void a(b.b.a_2 path);
}
