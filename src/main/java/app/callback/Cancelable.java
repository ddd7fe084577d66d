/*
 * Declares a liveness check plus cancel and close operations, without any behaviour.
 */
package app.callback;

public interface Cancelable {

    boolean isAlive();

    void cancel();

    void close();
}
