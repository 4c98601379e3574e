/*
 * A plain holder for one item view; BaseVideoAdapter requires its holders to be of this type.
 */
package com.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
