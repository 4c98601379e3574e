/*
 * Gives dialogs a confirm listener whose confirm callback does nothing.
 */
package com.midetia.ggddfc.uiigsz

import app.dialog.SettingResultDialog

class NoOpAction : SettingResultDialog.ConfirmListener {
    override fun onConfirm() {
        // 空操作
    }
}
