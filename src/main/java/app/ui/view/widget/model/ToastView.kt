package app.ui.view.widget.model

/** A toast shown by a widget host. */
class ToastView
