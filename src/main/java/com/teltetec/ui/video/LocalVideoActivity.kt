/*
 * Lists device videos that last 15 to 30 seconds and have a thumbnail, shows them in a two-column
 * grid, and lets the user pick one. loadData runs the MediaStore query through loadLocalVideos,
 * which fills videoList and shows either the grid or the empty view. Tapping a video stores its
 * URI in selectedVideoUri and then calls checkPermissions. That either opens the confirm dialog or
 * opens PermissionGuideActivity, whose result comes back through onActivityResult. Confirming
 * saves the URI, posts a "setCallPhone" event, returns RESULT_OK and finishes.
 */
package com.teltetec.ui.video

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.attachView
import app.dialog.SettingResultDialog
import app.search.history.SpUtils
import app.search.history.PermissionChecks
import app.search.history.TopBarHelper

import com.app.ui.base.BaseActivity
import com.data.bean.MessageEvent
import com.data.bean.LocalVideo
import com.xy.callshow.variety.R
import com.weldelix.home.ui.LocalVideoAdapter
import com.torteren.show.call.PermissionGuideActivity

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class LocalVideoActivity : BaseActivity() {

    /**
     * Written by the item click handler and read in onConfirm, so it holds the most recently
     * tapped video. It is null until the user taps an item.
     */
    private var selectedVideoUri: String? = null

    private var adapter: LocalVideoAdapter? = null

    /**
     * The click handler looks up entries here by adapter position, so this list must match what
     * the adapter displays.
     */
    private val videoList = mutableListOf<LocalVideo>()

    /**
     * Sent with the PermissionGuideActivity request and checked again in onActivityResult.
     */
    private val permissionRequestCode = 102

    private  val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION)
    /**
     * MediaStore stores DURATION in milliseconds, and SQL between includes both ends.
     */
    private  val selection = "${MediaStore.Video.Media.DURATION} between ? and ?"

    /**
     * The two bounds convert to "15000" and "30000", so a video of exactly 30000 ms is kept.
     */
    private  val selectionArgs = arrayOf(
        TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS).toString(),
        TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS).toString()
    )
    override fun getLayoutId(): Int {
        return R.layout.activity_local_video
    }



    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored here and only passed to super.
        if (requestCode == permissionRequestCode) {
            if (resultCode == RESULT_OK) {
                showCallPhoneDialog()
            } else {
                showPermissionDialog()
            }
        }
    }
    override fun loadData() {
        val container = findViewById<FrameLayout>(R.id.fl_a_container)

        attachView(container)

        //加载本地动态视频
        loadLocalVideos()

    }
    private fun checkPermissions() {
        // All four permissions must be granted before the confirm dialog can appear; any missing
        // one opens the permission screen instead, whose result onActivityResult handles.
        if (PermissionChecks.hasStoragePermission(this) &&
            PermissionChecks.hasCameraPermission(this) &&
            PermissionChecks.hasOverlayPermission(this) &&
            PermissionChecks.hasWriteSettingsPermission(this)) {
            showCallPhoneDialog()

        }else{
            // 缺少权限时跳转到权限页面
            val intent = Intent(this, PermissionGuideActivity::class.java)
            startActivityForResult(intent, permissionRequestCode)
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_local_history_top))
        TopBarHelper.setStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.rcv_local_video).layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
    }
    /**
     * 加载本地视频
     */
    private fun loadLocalVideos() {
        // If the query returns a null cursor, neither view's visibility is changed and no toast
        // appears.
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )
        if (cursor != null) {
            cursor.use {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)

                // Each row is checked on its own, and a row whose thumbnail comes back null is
                // dropped.
                while (cursor.moveToNext()) {
                    // 只保留能生成缩略图的视频
                    val thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                        contentResolver,
                        cursor.getLong(idColumn),
                        MediaStore.Video.Thumbnails.MINI_KIND,
                        null
                    )
                    if (thumbnail != null) {
                        val video = LocalVideo()
                        video.id = cursor.getLong(idColumn)
                        video.duration = cursor.getInt(durationColumn)
                        video.contentUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            video.id
                        )
                        videoList.add(video)
                    }
                }

                //显示视频列表
                if (videoList.size>0){
                    findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
                    return
                }


                // The first successful load creates the adapter and attaches the click listener.
                // Later loads only refresh the existing adapter.
                if (adapter == null) {
                    adapter = LocalVideoAdapter()
                    findViewById<RecyclerView>(R.id.rcv_local_video).adapter = adapter

                    // 设置数据源
                    adapter?.setList(videoList)

                    // 设置点击事件
                    adapter!!.setOnItemClickListener { _, _, position ->

                        //保存选中的视频uri
                         selectedVideoUri = videoList[position].contentUri.toString()

                        // Permissions are checked on every tap, so a user who already has all of
                        // them goes straight to the dialog.
                        checkPermissions()
                    }
                } else {
                    adapter?.notifyDataSetChanged()
                }


                // This toast is shown only when at least one video was found.
                Toast.makeText(this@LocalVideoActivity,"已为您过滤掉比较大的本地视频！",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showCallPhoneDialog() {
        val dialog = SettingResultDialog(this)
        //设置监听事件
        dialog.setConfirmListener(object :SettingResultDialog.ConfirmListener{
            override fun onConfirm() {

                // 打点
                SpUtils.put("CallPhoneVideo", selectedVideoUri)

                EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
                // Tells the caller that a video was chosen and confirmed.
                setResult(RESULT_OK)

                finish()
            }

        })

        dialog.show()
    }

    private fun showPermissionDialog() {
        // The confirm listener below is empty, so confirming saves nothing and the activity stays
        // open.
        val dialog = SettingResultDialog(this,1)
        //设置监听事件
        dialog.setConfirmListener(object :SettingResultDialog.ConfirmListener{
            override fun onConfirm() {


            }

        })

        dialog.show()
    }

}
