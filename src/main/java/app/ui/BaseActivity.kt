package app.ui

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's plain screens: an AppCompat activity with the app theme. */
open class BaseActivity : AppCompatActivity()
