/*
 * Shows a fixed set of song categories in a three-column grid and opens RingtoneListActivity for
 * the one tapped. BaseActivity's startup calls initView before loadData. As a result,
 * categoryAdapter already exists when loadData fills classifyItems and hands the list to it. A tap
 * goes through the adapter's RingClickListener, and only the category name travels to the next
 * screen.
 */
package com.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.applyInset
import app.common.invokeCallback
import app.search.history.SpUtils
import app.search.history.TopBarHelper
import com.app.ui.base.BaseActivity
import com.music.model.SongCategory
import com.evnelia.adapter.RingtoneAdapter
import com.midetia.ggddfc.uiigsz.RingtoneListActivity
import com.xy.callshow.variety.R

class MusicClassifyActivity : BaseActivity() {
    /**
     * The same list is refilled on every loadData call, so it is cleared first to keep repeated
     * loads from adding a second copy of each category.
     */
    val classifyItems = mutableListOf<SongCategory>()

    private fun onBackClick(view: View) {
        finish()
    }

    public override fun onPause() {
        super.onPause()
        // On every pause, including one that leads to finish, true is written under both the
        // "isFirst" and "isFirst1" keys.
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst1", true)

    }

    /**
     * This stays null until initView creates it, so the safe call in loadData skips the hand-off
     * if loadData ever runs first.
     */
    var categoryAdapter: RingtoneAdapter? = null


    override fun loadData() {
        classifyItems.clear()
        // These are fourteen entries, each pairing ic_classify_N with its label, kept in display
        // order.
        classifyItems += SongCategory(R.mipmap.ic_classify_1, "近期热门BGM")
        classifyItems += SongCategory(R.mipmap.ic_classify_2, "时下流行歌曲")
        classifyItems += SongCategory(R.mipmap.ic_classify_3, "抖音收藏热歌")
        classifyItems += SongCategory(R.mipmap.ic_classify_4, "音综封神现场")
        classifyItems += SongCategory(R.mipmap.ic_classify_5, "华语老歌精选")
        classifyItems += SongCategory(R.mipmap.ic_classify_6, "我们的怀旧时光")
        classifyItems += SongCategory(R.mipmap.ic_classify_7, "超人气歌曲合集")
        classifyItems += SongCategory(R.mipmap.ic_classify_8, "惊艳的旋律")
        classifyItems += SongCategory(R.mipmap.ic_classify_9, "盘点那些开口跪")
        classifyItems += SongCategory(R.mipmap.ic_classify_10, "好听到爆的粤语歌")
        classifyItems += SongCategory(R.mipmap.ic_classify_11, "年度火热歌曲")
        classifyItems += SongCategory(R.mipmap.ic_classify_12, "唤醒记忆的篇章")
        classifyItems += SongCategory(R.mipmap.ic_classify_13, "经典情歌合集")
        classifyItems += SongCategory(R.mipmap.ic_classify_14, "热门影视主题曲")
        categoryAdapter?.setNewData(classifyItems)
    }

    override fun initView(savedInstanceState: Bundle?) {
        applyInset(findViewById<FrameLayout>(R.id.fl_container))

        TopBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        TopBarHelper.setStatusBar(this, true)
        // With three columns and vertical, non-reversed scrolling, the fourteen categories fill
        // four full rows and leave two items in the fifth, since 14 = 3 × 4 + 2.
        findViewById<RecyclerView>(R.id.rcv_video)
            .layoutManager =
            GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)

        categoryAdapter = RingtoneAdapter()
        // This looks up the same RecyclerView by id a second time, after its layout manager has
        // been set.
        findViewById<RecyclerView>(R.id.rcv_video).adapter = categoryAdapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        categoryAdapter?.setListener(object : RingtoneAdapter.RingClickListener {
            override fun onClick(video: SongCategory) {
                // Opening the song list is gated by invokeCallback, so a click may start nothing;
                // only the category name is passed to RingtoneListActivity.
                invokeCallback {
                    val intent = Intent(this@MusicClassifyActivity, RingtoneListActivity::class.java)
                    intent.putExtra("name", video.name)
                    startActivity(intent)
                }
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_music_classify
    }

}
