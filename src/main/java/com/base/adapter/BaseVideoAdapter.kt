/*
 * Feeds a RecyclerView from a list that may be null. onCreateViewHolder stores the parent and its
 * context, then lets the subclass build the holder. Each bind hands the item at that position to
 * convert.
 */
package com.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list it does not copy: appending to that list and notifying shows the new rows.
 */
abstract class BaseVideoAdapter<T, VH : BaseVideoViewHolder>(private val list: List<T>?) : RecyclerView.Adapter<VH>() {
    /**
     * Set by the first onCreateViewHolder; reading it before then throws, since it is lateinit.
     */
    lateinit var context: Context
    private var parent: ViewGroup? = null

    abstract fun createViewHolder(): VH

    abstract fun convert(holder: VH?, item: T?, position: Int)

    /**
     * Needs the context and parent stored by onCreateViewHolder, so call it only from
     * createViewHolder or later.
     */
    fun getViewByRes(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        this.parent = parent
        return createViewHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // With a null list the count is 0, so this is never reached.
        convert(holder, list?.get(position), position)
    }

    override fun getItemCount(): Int = list?.size ?: 0
}
