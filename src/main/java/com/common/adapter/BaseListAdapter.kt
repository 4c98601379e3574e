/*
 * Keeps the parent passed to the last onCreateViewHolder so that inflation and mContext can reach
 * it. Each bind passes the item at its position to onBindItem.
 */
package com.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ui.adapter.SimpleViewHolder

/**
 * Adapter over a fixed list: a subclass makes its holder (inflating with getViewByRes) and binds
 * each item.
 */
abstract class BaseListAdapter<T, VH : SimpleViewHolder>(private val list: List<T>) : RecyclerView.Adapter<VH>() {
    private var parent: ViewGroup? = null
    /**
     * Null until the first onCreateViewHolder.
     */
    val mContext: Context? get() = parent?.context

    abstract fun createHolder(): VH

    abstract fun onBindItem(holder: VH?, item: T?, position: Int)

    /**
     * Throws a NullPointerException if called before onCreateViewHolder, so call it only from
     * createHolder or later.
     */
    fun getViewByRes(res: Int): View = LayoutInflater.from(parent!!.context).inflate(res, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        this.parent = parent
        return createHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) = onBindItem(holder, list[position], position)

    override fun getItemCount(): Int = list.size
}
