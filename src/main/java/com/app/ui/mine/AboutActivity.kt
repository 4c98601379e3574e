/*
 * Screen showing the installed version name after the label prefix. The back icon closes it, and
 * loadData has nothing to load.
 */
package com.app.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.search.history.AppVersion
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R

/**
 * 关于我们: the app's icon, name and version.
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // When the package has no versionName, the label ends right after "V".
        findViewById<TextView>(R.id.tv_about_version).text = "版本号 V" + AppVersion.getVersionName()
    }

    override fun loadData() {
    }
}
