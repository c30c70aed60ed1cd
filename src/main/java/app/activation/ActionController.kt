package app.activation

/** A click target the shared click handlers forward to. */
fun interface ActionController {
    fun handleClick()
}
