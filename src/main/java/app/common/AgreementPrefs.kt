/*
 * Stores whether the user has agreed under the agreement_status key in the app_config store, and
 * reads false when it was never set.
 */
package app.common

import app.search.history.SpStore

/**
 * 协议同意状态存储管理类
 */
object AgreementPrefs {

    // 对外提供简洁的存取方法
    fun setAgreed(agreed: Boolean) {
        SpStore("app_config").putBoolean("agreement_status", agreed)
    }

    fun isAgreed(): Boolean {
        return SpStore("app_config").getBoolean("agreement_status", false)
    }
}
