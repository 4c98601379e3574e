/*
 * Builds the "mine" screen: initView binds each row to another activity or a web page, and every
 * such action runs inside invokeCallback. The local-video row is the only one gated on storage
 * access. It goes through checkStoragePermission, where the "isMinePermiss" preference flag makes
 * the explanatory dialog appear only until the user first confirms it. After that, a
 * PermissionRequest subscription hands the result to handlePermissionResult, and a denial ends in
 * showPermissionTipDialog, whose confirm asks again through BaseDialog.
 */
package com.app.ui.mine

import android.Manifest
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.common.attachView
import app.common.invokeCallback
import app.search.history.BaseDialog
import app.search.history.PermissionChecks
import app.search.history.SpUtils
import com.app.ui.base.BaseActivity
import com.teltetec.ui.video.LocalVideoActivity
import com.midetia.ggddfc.yytszx.CallHistoryActivity
import com.app.ui.feedback.FeedbackActivity
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.variety.R
import org.jetbrains.anko.startActivity

class MineActivity : BaseActivity() {

  /**
   * Created on the first checkStoragePermission call and reused afterwards; its confirm listener
   * is replaced on each call before showing.
   */
  private var permissionDialog: app.dialog.PermissionRequestDialog? = null

  /**
   * Replaced by a fresh instance every time showPermissionTipDialog runs.
   */
  private var permissionTipDialog: app.dialog.PermissionTipDialog? = null

  /**
   * The same array serves the granted check here, the one in initView through
   * getStoragePermissions, and the system request.
   */
  private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
  )


  /**
   * Intentionally empty; all content comes from the bindings in initView.
   */
  override fun loadData() {
  }

  override fun onPause() {
    super.onPause()
    // Both flags are set to true on each pause.
    SpUtils.put("isFirst",true)
    SpUtils.put("isFirst1",true)
  }

  /**
   * Explains the request in a dialog first, and only asks the system once the user confirms. The
   * "isMinePermiss" flag decides whether that dialog appears; if the flag is set and storage
   * access is still missing, the tip dialog is shown instead.
   */
  fun checkStoragePermission() {
    if (!app.search.history.SpUtils.getBoolean("isMinePermiss")) {

      if (permissionDialog == null) {
        permissionDialog = app.dialog.PermissionRequestDialog(this, 1)
      }
      permissionDialog!!.setConfirmListener {
        // The flag is stored before the system request, so a later call takes the else branch even
        // when the user denied. For example, a first tap, confirm and deny shows the tip dialog; a
        // second tap goes straight to the tip dialog.
        app.search.history.SpUtils.put("isMinePermiss", true)
        val permissionRequest = app.permission.request.PermissionRequest(this)

        // The spread operator passes the array as the request's varargs.
        val permissions = permissionRequest.request(*getStoragePermissions())
        // Each emitted result is forwarded with this activity as the receiver for navigation or
        // the tip dialog.
        permissions.subscribe { result ->
          handlePermissionResult(this, result)
        }
      }
      permissionDialog!!.show()
    } else {
      // Reached only after the explanatory dialog was confirmed once; it checks the same two
      // permissions the request asked for.
      if (!PermissionChecks.checkGranted(
          storagePermissions,
          this
        )
      ) {
        showPermissionTipDialog()
        return
      } else {
        invokeCallback {
          startActivity<LocalVideoActivity>()
        }
      }
    }
  }

  /**
   * A grant continues straight to LocalVideoActivity; a denial falls back to the tip dialog,
   * which offers a second request.
   */
  private fun handlePermissionResult(activity: MineActivity, result: app.permission.request.PermissionResult) {
    if (result.granted) {
      activity.invokeCallback {
        activity.startActivity<LocalVideoActivity>()
      }
    } else {
      activity.showPermissionTipDialog()
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_mine
  }

  override fun initView(savedInstanceState: Bundle?) {
    app.search.history.TopBarHelper.bind(this, findViewById(R.id.rl_mine_top))
    attachView(findViewById(R.id.fl_container))

    app.search.history.ClickUtils.bind(findViewById<ImageView>(R.id.iv_back)) {
      finish()
    }

    app.search.history.ClickUtils.bind(findViewById<ImageView>(R.id.rl_call_show)) {
      invokeCallback {
        startActivity<CallHistoryActivity>()
      }
    }

    // With access already granted, the video screen opens directly; otherwise
    // checkStoragePermission decides which dialog to show.
    app.search.history.ClickUtils.bind(findViewById<ImageView>(R.id.rl_set_local)) {

      if (!PermissionChecks.checkGranted(
          getStoragePermissions(),
          this
        )
      ) {
        checkStoragePermission()
      } else {
        invokeCallback {
          startActivity<LocalVideoActivity>()
        }
      }
    }

    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.rl_setting)) {
      // 设置
      invokeCallback {
        startActivity<SettingActivity>()
      }
    }

    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.rl_xy)) {
      // 用户协议
      invokeCallback {
        // The analytics event is sent before the page opens, and each row uses its own event name.
        MobclickAgent.onEvent(this, "yhxy")
        app.web.WebLauncher.openWebPage(this, "user_agreement", "用户协议")
      }
    }

    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.rl_ys)) {
      // 隐私协议
      invokeCallback {
        MobclickAgent.onEvent(this, "ysxy")
        app.web.WebLauncher.openWebPage(this, "privacy_agreement", "隐私协议")
      }
    }

    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.icon_gy_user)) {
      // 关于我们
      invokeCallback {
        MobclickAgent.onEvent(this, "gywm")
        startActivity<AboutActivity>()
      }
    }

    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.rl_yjfk_mine)) {
      invokeCallback {
        MobclickAgent.onEvent(this, "yjfk")
        startActivity<FeedbackActivity>()
      }
    }
    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.rl_sdk)) {
      // 第三方SDK列表
      invokeCallback {
        app.web.WebLauncher.openWebPage(
          this,
          "sdk_list_agreement", "第三方SDK列表"
        )
      }
    }

    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.rl_detailed)) {
      // 明细清单
      invokeCallback {
        app.web.WebLauncher.openWebPage(
          this,
          "detailed_list_agreement", "收集个人信息明示清单"
        )
      }
    }

    // The same view is also bound as a clickable link below.
    val textView = findViewById<TextView>(R.id.tv_mine_bah)
    // The underline is added to the existing paint flags, such as anti-aliasing.
    textView.paint.flags = textView.paint.flags or Paint.UNDERLINE_TEXT_FLAG // 添加下划线
    app.search.history.ClickUtils.bind(findViewById<TextView>(R.id.tv_mine_bah)) {
      invokeCallback {
        // Unlike the other rows, this one is opened with a full web address through
        // openSimpleWebPage.
        app.web.WebLauncher.openSimpleWebPage(
          this,
          "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统"
        )
      }
    }
  }

  /**
   * Returns the field itself, so callers share one array instance.
   */
  fun getStoragePermissions(): Array<String> {
    return storagePermissions
  }

  fun showPermissionTipDialog() {
    permissionTipDialog = app.dialog.PermissionTipDialog(this, 0)
    // A confirm asks for access again through BaseDialog, and a cancel leaves the user on this
    // screen with nothing else done.
    permissionTipDialog!!.callback = (object : app.dialog.PermissionTipDialog.PermissionResult {
      override fun confirm() {
        BaseDialog.requestPermissions(this@MineActivity)
      }

      override fun cancel() {
      }
    })
    permissionTipDialog!!.show()
  }

}
