/*
 * Makes a cached audio file the device's default ringtone. setRingtone maps the path through
 * CacheManager and looks that path up in MediaStore. If a matching row is found, it reuses that
 * row's id. Otherwise it inserts a new audio row flagged as a ringtone and copies the file's bytes
 * into it. Either way, the resulting content URI goes to RingtoneManager and the listener is
 * notified. Failures show a toast or are logged.
 */
package app.ringtone

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import lib.download.core.CacheManager
import app.search.history.DebugLog
import java.io.File

object RingtoneSetter {
    interface OnRingtoneSetListener {
        fun onRingtoneSet()
    }

    fun setRingtone(
        activity: Activity?, path: String?, title: String?, artist: String?, listener: OnRingtoneSetListener?
    ) {
        var cursor: Cursor? = null
        try {
            // songPath is both the MediaStore lookup key and, on insert, the source of the display
            // name, MIME type and bytes.
            val songPath = CacheManager.getRingPath(path)
            val uri: Uri?
            val newUri = MediaStore.Audio.Media.getContentUriForPath(songPath)
            // The cursor stays null when getContentUriForPath yields null; a null activity makes
            // the !! throw, and the catch below logs it.
            cursor = newUri?.let {
                activity!!.contentResolver.query(
                    it,
                    arrayOf(MediaStore.Audio.Media._ID),
                    MediaStore.Audio.AudioColumns.DATA + "=? ",  //查询条件中的占位符  selectionArgs会按照顺序对应起来
                    arrayOf(songPath),
                    null
                )
            }
            if (cursor != null && cursor.moveToFirst()) {
                // The first matching row's _ID is appended to the collection URI; for example, id
                // 42 gives newUri/42.
                val id = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                )
                val ringUri = newUri?.let {
                    Uri.withAppendedPath(
                        it,
                        "" + id
                    )
                }
                DebugLog.log(
                    "ring uri 111" + ringUri
                )
                if (ringUri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    // This writes a system setting, so an exception thrown here ends in the catch,
                    // and the listener is not called.
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE,
                        ringUri
                    )
                    listener?.onRingtoneSet()
                }
            } else {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, File(songPath).name)
                values.put(MediaStore.MediaColumns.TITLE, title)
                // The MIME type is looked up from the file extension, for example mp3 to
                // audio/mpeg; an unknown extension stores null.
                values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(songPath).extension))
                values.put(MediaStore.Audio.Media.ARTIST, artist)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                if (activity != null && activity.contentResolver == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                // newUri!! throws when no content URI exists for the path, which the catch logs.
                uri = activity?.contentResolver?.insert(newUri!!, values)
                // The inserted row has no audio data until the cached file is copied through the
                // resolver's output stream; use closes both streams.
                uri?.let { activity?.contentResolver?.openOutputStream(it)?.use { out -> File(songPath).inputStream().use { it.copyTo(out) } } }
                DebugLog.log(
                    "ring uri 222$uri"
                )
                if (uri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE,
                        uri
                    )
                    listener?.onRingtoneSet()
                }
            }
            // Closed on the normal path here, and in the catch when an exception is thrown above.
            cursor?.close()
        } catch (e: Exception) {
            cursor?.close()
            // Any exception is only logged with no toast, and the listener is not called.
            Log.e("设置铃声===>", e.toString())
        }
    }
}
