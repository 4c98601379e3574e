package com.midetia.ggddfc.ssxcdf

/** The note dialog's text box is a plain EditText. */
typealias VARILG = android.widget.EditText
