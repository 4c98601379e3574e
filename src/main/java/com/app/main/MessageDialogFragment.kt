/*
 * Dialog that shows one message string, picked by the caller through messageResId.
 */
package com.app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.xy.callshow.variety.R

class MessageDialogFragment : DialogFragment() {

    /**
     * Must be set before the view is created; it is a plain field rather than a fragment argument,
     * so a dialog recreated by the system starts with null.
     */
    var messageResId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvMessage: TextView = requireView().findViewById(R.id.tvMessage)
        // A null messageResId falls back to R.string.insert_typ_msg.
        tvMessage.setText(getString(messageResId ?: R.string.insert_typ_msg))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
