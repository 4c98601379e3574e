/*
 * Confirm callback for SettingResultDialog that does nothing when invoked.
 */
package com.evnelia.app.ui

import app.dialog.SettingResultDialog

class EmptyConfirmListener : SettingResultDialog.ConfirmListener {
    override fun onConfirm() {
    }
}
