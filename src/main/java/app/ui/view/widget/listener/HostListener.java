/*
 * Declares one callback taking a non-null Host, also inherited through ActivityDialog.
 */
package app.ui.view.widget.listener;

import androidx.annotation.NonNull;

import app.ui.view.widget.model.Host;

public interface HostListener {
    void onHostEvent(@NonNull Host host);
}
