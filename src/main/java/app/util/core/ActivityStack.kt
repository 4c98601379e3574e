package app.util.core

import android.app.Activity

/** The app's open activities, in the order they were created. */
class ActivityStack private constructor() {
    private val activities = ArrayList<Activity>()

    fun add(activity: Activity) {
        // The same activity added twice is kept twice; remove takes out only one entry.
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance() = instance
    }
}
