/*
 * Declares one method that links a Host with two HostCallback handlers, all three non-null.
 */
package app.ui.view.widget.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.ui.view.widget.handler.HostCallback;
import app.ui.view.widget.model.Host;

public interface BaseDialog {
    /**
     * Lint flags callers outside the library, its group and subclasses.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void bind(@NonNull Host host, @NonNull HostCallback manager, @NonNull HostCallback media);
}
