/*
 * Confirm listener whose onConfirm does nothing, for dialogs needing no follow-up.
 */
package com.telderix.ui.video

import app.dialog.SettingResultDialog

class EmptyConfirmListener : SettingResultDialog.ConfirmListener {
    override fun onConfirm() {
    }
}
