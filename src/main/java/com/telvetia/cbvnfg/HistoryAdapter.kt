/*
 * Shows a mutable list of history videos, and the check boxes write straight back into each item's
 * selected flag. The screen sets the mode and the listeners. A check change updates the item
 * before reporting its id, and a row tap reports its position. The current-video tag shows when
 * the cached path of a video's URL equals the path saved under "CallPhoneVideo".
 */
package com.telvetia.cbvnfg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.history.SpUtils
import com.bumptech.glide.Glide
import com.data.bean.VideoListResponse
import com.xy.callshow.variety.R
import lib.download.core.CacheManager

/**
 * The call-show history grid: cover, name, a tag on the current call video and, in selection mode,
 * a check box per video.
 */
class HistoryAdapter(private val context: Context, private val list: MutableList<VideoListResponse.DataDTO>) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    /** Same sense as the screen's flag: true while selection mode has not been entered. */
    private var isEditMode = true
    private var checkListener: ItemCheckListener? = null
    private var clickListener: ItemClickListener? = null

    interface ItemCheckListener {
        fun onItemChecked(id: String, itemView: CheckBox?)
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Takes effect on the next bind; rows already shown change only after the adapter is notified.
     */
    fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
    }

    fun setOnItemCheckListener(listener: ItemCheckListener?) {
        checkListener = listener
    }

    fun setOnItemClickListener(listener: ItemClickListener?) {
        clickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_history_cover)
        val name: TextView = view.findViewById(R.id.tv_history_name)
        val tag: TextView = view.findViewById(R.id.tv_history_tag)
        val check: CheckBox = view.findViewById(R.id.cb_history)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call_history, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        Glide.with(context).load(item.pvurl).into(holder.cover)
        holder.name.text = item.nm
        holder.tag.visibility =
            if (CacheManager.toPath(item.url) == SpUtils.getString("CallPhoneVideo")) View.VISIBLE else View.GONE
        // The holder may be recycled. Without removing the old listener first, setting isChecked
        // below would fire it and change the flag of the item bound before.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.visibility = if (isEditMode) View.GONE else View.VISIBLE
        holder.check.isChecked = item.isSelected
        holder.check.setOnCheckedChangeListener { view, checked ->
            item.isSelected = checked
            // A null id is reported as an empty string.
            checkListener?.onItemChecked(item.id ?: "", view as CheckBox)
        }
        // The position is read at tap time, so it follows moves made since binding; it can be
        // RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener { clickListener?.onItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
