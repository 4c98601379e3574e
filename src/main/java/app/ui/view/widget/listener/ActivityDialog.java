/*
 * Merges the two single-method host callbacks into one type, adding nothing.
 */
package app.ui.view.widget.listener;

public interface ActivityDialog extends HostListener, AnalyticsHelper {
}
