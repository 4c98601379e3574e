package app.ktx.activity

import android.app.Activity
import app.search.history.UiHandler

/** Runs [block] on the main thread. */
fun Activity.runOnMain(block: () -> Unit) = UiHandler.runOnUi(block)
