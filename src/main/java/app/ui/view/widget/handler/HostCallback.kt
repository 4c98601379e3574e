package app.ui.view.widget.handler

/** A handler bound to a host (manager or media). */
interface HostCallback
