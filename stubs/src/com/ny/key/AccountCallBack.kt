// Stand-in for the content-key SDK (com.ny.key), which is not served: the callback that receives
// the content key.
package com.ny.key

abstract class AccountCallBack {
    abstract fun callshowInfro(key: String?)
}
