/*
 * Declares one callback with two flags, ordered media then manager, the reverse of bind's
 * handlers.
 */
package app.ui.view.widget.listener;

public interface ToggleListener {
    void onToggle(boolean media, boolean manager);
}
