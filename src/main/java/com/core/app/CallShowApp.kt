package com.core.app

import android.app.Application
import android.content.Context

/** The app's Application; [instance] is set as soon as the process creates it. */
class CallShowApp : Application() {
    val context: Context
        get() = this

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: CallShowApp

        @JvmStatic
        fun getApplication(): Application = instance
    }
}
