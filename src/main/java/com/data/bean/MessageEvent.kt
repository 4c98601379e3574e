package com.data.bean

/**
 * The one EventBus event of the app: `message` says what happened ("setCallPhone", "pickUp",
 * "hangUp").
 */
class MessageEvent(val message: String?) {
    companion object {
        /**
         * Makes a new event on every call; nothing is cached.
         */
        @JvmStatic
        fun getInstance(message: String?): MessageEvent = MessageEvent(message)
    }
}
