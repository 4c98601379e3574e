/*
 * Starts Glide requests bound to the application context, so loads are not tied to any screen's
 * lifecycle. Callers add their options and a target to the returned builder.
 */
package app.image.common

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.core.app.CallShowApp
import android.graphics.drawable.Drawable

/** Image loading through Glide on the application context. */
object ImageLoader {
    fun get(): RequestManager = Glide.with(CallShowApp.instance.context)

    fun loadUrl(url: String?): RequestBuilder<Drawable> = get().load(url)

    fun loadResource(resId: Int): RequestBuilder<Drawable> = get().load(resId)
}
