/*
 * Implements the confirm listener for a dialog with a confirm action that does nothing.
 */
package com.midetia.ggddfc.uiigsz

import app.dialog.SettingResultDialog

// 空回调
internal class NoOpCallback : SettingResultDialog.ConfirmListener {
    override fun onConfirm() = Unit
}
