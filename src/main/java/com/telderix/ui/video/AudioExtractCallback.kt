/*
 * Receives the audio separation result: on success it applies the selected video through the
 * fragment, otherwise it shows a long failure toast.
 */
package com.telderix.ui.video

import android.widget.Toast
import app.callshow.phone.AudioSeparator
import com.app.ui.video.CallVideoFragment

class AudioExtractCallback(
    private val fragment: CallVideoFragment
) : AudioSeparator.Callback {
    override fun onResult(success: Boolean?) {
        // success must be non-null here.
        if (success!!) {
            fragment.invokeApplySelectedVideo()
        } else {
            Toast.makeText(fragment.requireContext(), "视频处理失败！", Toast.LENGTH_LONG).show()
        }
    }
}
