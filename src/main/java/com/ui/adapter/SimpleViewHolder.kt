/*
 * Plain RecyclerView holder over a given view, left open for subclasses.
 */
package com.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

 open class SimpleViewHolder(view: View) :RecyclerView.ViewHolder(view)
