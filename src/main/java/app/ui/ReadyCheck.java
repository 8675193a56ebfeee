/*
 * Single-method interface for objects that report whether they are ready.
 */
package app.ui;

public interface ReadyCheck {
    boolean isReady();
}
