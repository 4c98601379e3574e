package app.tools.core

/**
 * The actions of a video's menu (set as call show, download) run once their permissions are held.
 */
object VideoMenuActions {
    /**
     * Callback for an action whose permissions are held.
     */
    interface PermissionResult {
        fun onGranted()
    }
}
