/*
 * Declares a single callback that receives a non-null Host.
 */
package app.ui.view.widget.listener;

import androidx.annotation.NonNull;

import app.ui.view.widget.model.Host;

public interface AnalyticsHelper {
    void onHostReady(@NonNull Host host);
}
