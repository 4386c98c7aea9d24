/*
 * Marks the app's main screen.
 */
package ui;

public interface ActivityMarker {
}
