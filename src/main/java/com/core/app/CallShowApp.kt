/*
 * Sets up process-wide state when the process starts. It stores itself in instance and installs
 * the classic header and footer as the defaults for SmartRefreshLayout.
 */
package com.core.app

import android.app.Application
import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** The app's Application; [instance] is set as soon as the process creates it. */
class CallShowApp : Application() {
    val context: Context
        get() = this

    override fun onCreate() {
        super.onCreate()
        instance = this
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    companion object {
        /**
         * Reading it before onCreate, directly or through getApplication, throws while the
         * lateinit property is still unset.
         */
        lateinit var instance: CallShowApp

        @JvmStatic
        fun getApplication(): Application = instance
    }
}
