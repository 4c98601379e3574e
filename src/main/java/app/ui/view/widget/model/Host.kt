package app.ui.view.widget.model

/** The host a widget listener is bound to. */
class Host
