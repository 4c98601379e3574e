/*
 * Lets the user pick one of four call styles from a two-column grid and returns the choice to the
 * caller. The incoming "style" extra sets both the starting selectedIndex and which StyleItem
 * starts checked. Taps then move selectedIndex and the single checked item together. Save sends
 * the chosen style id back as "selectStyle" with result code 103, while back finishes with no
 * result.
 */
package com.midetia.ggddfc.werfsz

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ad.core.showAd
import app.data.core.model.StyleItem
import app.search.history.SpUtils
import app.search.history.TopBarHelper
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R

class CallStyleActivity : BaseActivity() {

    /**
     * Starts at the passed-in style (style 1 when none is passed), so Save before any tap returns
     * the style that was checked.
     */
    var selectedIndex = 0
    override fun getLayoutId(): Int = R.layout.activity_call_style
    lateinit var styles: ArrayList<StyleItem>
    override fun loadData() {
        // Places an ad in the fl_acc container.
        showAd(findViewById<FrameLayout>(R.id.fl_acc))
    }


    var adapter: CallStyleAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Both SpUtils flags are set to true every time this screen opens, not only the first
        // time.
        SpUtils.put("isFirst4", true)


        SpUtils.put("isFirst", true)
        TopBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_style_top));
        TopBarHelper.setStatusBar(this, true);
        val selectedStyle = intent.getIntExtra("style", 0)
        // Maps the 1-based style id to a list index: style 3 gives index 2, and the default 0
        // clamps to index 0.
        selectedIndex = maxOf(selectedStyle - 1, 0)
        // Style id, preview image and initial selection for each style
        styles = arrayListOf(
                StyleItem(
                    1,
                    R.mipmap.ic_style_preview_1,
                    selectedStyle == 1
                ),
                StyleItem(
                    2,
                    R.mipmap.ic_style_preview_2,
                    selectedStyle == 2
                ),
                StyleItem(
                    3,
                    R.mipmap.ic_style_preview_3,
                    selectedStyle == 3
                ),
                StyleItem(
                    4,
                    R.mipmap.ic_style_preview_4,
                    selectedStyle == 4
                )
        )
        // Two columns put the four previews in two rows, and vertical scrolling is turned off so
        // the grid stays fixed inside the page.
        findViewById<RecyclerView>(R.id.rcv_style).layoutManager =
            object : GridLayoutManager(this, 2, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        adapter = CallStyleAdapter()

        findViewById<RecyclerView>(R.id.rcv_style).adapter = adapter
        adapter?.setList(styles)
        // The lambda's own adapter parameter shadows the field, so the body uses this.adapter to
        // reach the field.
        adapter?.setOnItemClickListener { adapter, view, position ->
            selectedIndex = position;
            for (item in styles) {

                item.setSelected(false)
            }
            // Every item was just cleared, so the toggle always ends true: exactly one style is
            // checked, and tapping the checked one keeps it checked.
            styles[position].setSelected(!styles[position].isSelected)
            // The whole list is redrawn because the previously checked item can be at any
            // position.
            this.adapter?.notifyDataSetChanged()

        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val intent = Intent()
            // Returns the style id, not the index: with selectedIndex 1 the extra holds 2.
            intent.putExtra("selectStyle", styles[selectedIndex].style)
            setResult(103, intent)
            finish()
        }
    }
}
