package base.transform.core

import com.bumptech.glide.request.RequestOptions

/** Glide request options that round the corners of the image by [radius] pixels. */
class RoundedCorners(radius: Int) : RequestOptions() {
    init {
        transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius))
    }
}
