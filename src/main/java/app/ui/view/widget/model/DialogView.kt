package app.ui.view.widget.model

/** A dialog shown by a widget host. */
class DialogView
