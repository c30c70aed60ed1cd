package livetv

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/** The preview asks for full screen (double tap or the fullscreen glyph): play the selected channel. */
class PreviewStateHandler(private val fragment: MobileLiveTvFragment) : () -> Unit {
    override fun invoke() {
        fragment.selectedChannel?.let { fragment.playFullscreen(it) }
    }
}
