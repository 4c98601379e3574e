/*
 * Gathers the host callbacks, binding, and per-view callbacks for dialogs and toasts into one
 * interface. Dialog and toast methods mirror each other: animate and visibility calls share
 * argument shapes, and resize, show and hide all take a view, a text size and an opacity.
 */
package app.ui.view.widget.listener;

import app.ui.view.widget.model.DialogView;
import app.ui.view.widget.model.ToastView;

public interface DialogCallbacks extends ActivityDialog, BaseDialog {
    void onDialogScroll(DialogView dialog, int scrollX, int scrollY);

    void animateDialog(DialogView dialog, boolean visible, float alpha, int offsetX, int offsetY, int duration);

    void onDialogResize(DialogView dialog, int textSize, int opacity);

    void onToastShow(ToastView toast, int textSize, int opacity);

    void onToastHide(ToastView toast, int textSize, int opacity);

    void setDialogVisible(DialogView dialog, boolean visible);

    void animateToast(ToastView toast, boolean visible, float alpha, int offsetX, int offsetY, int duration);

    void setToastVisible(ToastView toast, boolean visible);
}
