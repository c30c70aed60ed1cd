package graphics

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.annotation.RequiresApi

/** The blur the now-playing artwork background is drawn with (API 31+). */
object RenderEffectFactory {
    /** Blur radius in pixels, the same as the RenderScript blur of older versions. */
    private const val BLUR_RADIUS = 15f

    @RequiresApi(Build.VERSION_CODES.S)
    fun clamp(tileMode: Shader.TileMode): RenderEffect =
        RenderEffect.createBlurEffect(BLUR_RADIUS, BLUR_RADIUS, tileMode)
}
