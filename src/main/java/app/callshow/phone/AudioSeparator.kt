/*
 * Copies the audio track of a media file into a new MPEG-4 file without decoding it, then reports
 * the outcome through the callback. extractAudio finds an audio track with MediaExtractor and
 * measures the gap between two early sample timestamps. It then copies every sample into a
 * MediaMuxer, stamping each one with a running time that grows by that gap. The callback gets true
 * once the extractor runs out of samples, and false when no usable track is found or an
 * IOException is caught. All of this work runs on the caller's thread.
 */
package app.callshow.phone

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer

object AudioSeparator {

    /**
     * Receives the result of extractAudio; the shown code only ever passes true or false, never
     * null.
     */
    interface Callback {
        fun onResult(success: Boolean?)

    }

    /**
     * Blocks until the whole track is copied; a null callback means the result is only logged.
     */
    fun extractAudio(inputPath: String?, outputPath: String?, callback: Callback?) {
        val inputFile = File(inputPath)
        val extractor = MediaExtractor()

        try {
            extractor.setDataSource(inputFile.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Starts at 0, but it is used only once audioFormat is non-null, so by then it holds the
        // found track.
        var audioTrackIndex = 0
        var audioFormat: MediaFormat? = null

        // the last audio track found is the one extracted
        for (trackIndex in 0 until extractor.trackCount) {
            val trackFormat = extractor.getTrackFormat(trackIndex)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.contains("audio")) {
                audioTrackIndex = trackIndex
                audioFormat = trackFormat
            }
        }

        // With no audio track (an input that could not be read has none), or one without a max
        // input size, there is nothing to extract and the callback hears of the failure.
        if (audioFormat == null || !audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            callback?.onResult(false)
            extractor.release()
            return
        }

        val outputFile = File(outputPath)
        // An existing output file is deleted here and created again further down because it no
        // longer exists; a missing one gets its parent directories and an empty file.
        if (outputFile.exists()) {
            outputFile.delete()
        } else {
            outputFile.parentFile.mkdirs()
            outputFile.createNewFile()
        }

        try {
            // The max input size was checked above; the buffer made here is not kept.
            ByteBuffer.allocate(audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
            extractor.selectTrack(audioTrackIndex)
            val trackFormat = extractor.getTrackFormat(audioTrackIndex)
            if (!outputFile.exists()) {
                if (!outputFile.parentFile.exists()) {
                    outputFile.parentFile.mkdirs()
                }

                val created: Boolean = outputFile.createNewFile()
                if (!created) {
                    Log.e("AudioSeparator", "音频文件创建失败")
                }
            }

            // The track must be added before start, since MediaMuxer accepts no new tracks once
            // started.
            val muxer = MediaMuxer(outputPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val muxerTrackIndex = muxer.addTrack(trackFormat)
            muxer.start()
            var buffer = ByteBuffer.allocate(512000)
            val bufferInfo = MediaCodec.BufferInfo()
            // If the first sample's flags are exactly SYNC it is skipped, so the timing below
            // comes from later samples; with timestamps 0, 23219 and 46439 the gap measured is
            // 46439 - 23219 = 23220.
            extractor.readSampleData(buffer, 0)
            if (extractor.sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                extractor.advance()
            }

            extractor.readSampleData(buffer, 0)
            val firstSampleTime = extractor.sampleTime
            extractor.advance()
            extractor.readSampleData(buffer, 0)
            val secondSampleTime = extractor.sampleTime
            // abs keeps the gap non-negative even if the two timestamps come back out of order.
            val sampleInterval = Math.abs(secondSampleTime - firstSampleTime)
            extractor.unselectTrack(audioTrackIndex)
            extractor.selectTrack(audioTrackIndex)

            // Leaves only when readSampleData returns a negative size at end of stream; that
            // branch stops the muxer and reports success.
            while (true) {
                val sampleSize = extractor.readSampleData(buffer, 0)
                if (sampleSize < 0) {
                    muxer.stop()
                    muxer.release()
                    extractor.release()
                    Log.e("AudioSeparator", "提取成功")
                    if (callback != null) {
                        callback.onResult(true)
                    }
                    break
                }

                // The flags are read before advance, so each written sample carries its own flags.
                bufferInfo.flags = extractor.sampleFlags
                extractor.advance()
                bufferInfo.size = sampleSize
                bufferInfo.offset = 0
                // A new BufferInfo starts at zero, so the nth written sample is stamped n times
                // the gap: 23220, 46440 and so on, not the extractor's own timestamps.
                bufferInfo.presentationTimeUs += sampleInterval
                muxer.writeSampleData(muxerTrackIndex, buffer, bufferInfo)
            }
        } catch (e: FileNotFoundException) {
            Log.e("AudioSeparator", "separate: 错误原因=$e")
            e.printStackTrace()
            if (callback != null) {
                callback.onResult(false)
            }
        } catch (e: IOException) {
            Log.e("AudioSeparator", "separate: 222错误原因=$e")
            e.printStackTrace()
            if (callback != null) {
                callback.onResult(false)
            }
        }

        // Reached after both the success break and the caught failures.
        extractor.release()
    }
}
