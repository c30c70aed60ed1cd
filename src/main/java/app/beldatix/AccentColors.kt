package app.beldatix

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * The accent of an artwork bitmap: its average colour, kept from getting too dark (the lightness
 * floor AccentColorExtractor applies to its palette swatch). Null for an empty bitmap.
 */
fun accentColorOf(bitmap: Bitmap): Int? {
    if (bitmap.width <= 0 || bitmap.height <= 0) return null
    val pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0)
    val hsl = FloatArray(3)
    ColorUtils.RGBToHSL(Color.red(pixel), Color.green(pixel), Color.blue(pixel), hsl)
    if (hsl[2] < 0.15f) hsl[2] = 0.15f
    return ColorUtils.HSLToColor(hsl)
}
