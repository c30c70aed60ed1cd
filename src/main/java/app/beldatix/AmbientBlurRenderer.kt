/*
 * Shows a blurred copy of a remote image by crossfading between two stacked ImageViews, and
 * reports an accent color taken from that image. Each load call cancels the pending job and waits
 * 300 ms. It then fetches the bitmap with Coil on the IO dispatcher and blurs it into whichever
 * view is currently faded out. That view animates to 0.3 alpha while the other fades to 0, and
 * showingFirst flips so the next load uses the other view.
 */
package app.beldatix

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import timber.log.Timber
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import graphics.RenderEffectFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AmbientBlurRenderer(
    @JvmField val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val imageView: ImageView,
    private val secondaryImageView: ImageView,
    private val onLoaded: (Int) -> Unit
) {
    private val imageLoader = ImageLoader.Builder(context)
        .build()

    private var currentUrl: String? = null
    private var loadJob: Job? = null
    private var fadeAnimator: AnimatorSet? = null
    private var showingFirst = false

    fun load(url: String?) {
        if (url == null) {
            fadeAnimator?.cancel()
            fadeAnimator = null
            loadJob?.cancel()
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(imageView, "alpha", imageView.alpha, 0f),
                    ObjectAnimator.ofFloat(secondaryImageView, "alpha", secondaryImageView.alpha, 0f)
                )
                duration = 400
                fadeAnimator = this
                start()
            }
            currentUrl = null
            return
        }

        // currentUrl is set only after a successful fetch, so asking again for a URL whose load is
        // still waiting cancels that job and starts the delay over.
        if (url == currentUrl) return
        loadJob?.cancel()

        loadJob = lifecycleOwner.lifecycleScope.launch {
            // Calls that arrive within 300 ms cancel this job during the delay, so only the last
            // URL of a burst is fetched.
            delay(300L)
            if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launch

            val bitmap = withContext(Dispatchers.IO) {
                fetchBitmap(url)
            } ?: return@launch

            currentUrl = url

            // With showingFirst false, the bitmap goes into secondaryImageView and imageView fades
            // to 0; the flag flips below, so the next load targets imageView.
            val blurredTarget = if (showingFirst) imageView else secondaryImageView
            val otherTarget = if (showingFirst) secondaryImageView else imageView

            val applied = applyBitmap(blurredTarget, bitmap)
            // When applyBitmap reports false, the unblurred bitmap is shown instead, so the view
            // is never left empty.
            if (!applied) {
                blurredTarget.setImageBitmap(bitmap)
            }

            fadeAnimator?.cancel()
            fadeAnimator = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(blurredTarget, "alpha", blurredTarget.alpha, 0.3f),
                    ObjectAnimator.ofFloat(otherTarget, "alpha", otherTarget.alpha, 0f)
                )
                duration = 400
                start()
                showingFirst = !showingFirst
            }

            val accentColor = withContext(Dispatchers.Default) {
                AccentColorExtractor.extract(bitmap, context)
            }
            // Extraction suspends, so the lifecycle is checked again before the callback runs.
            if (accentColor != null && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                onLoaded(accentColor)
            }
        }
    }

    /**
     * allowHardware(false) gives a software bitmap whose pixels blur and the accent extraction can
     * read. A result that is not a success or not a BitmapDrawable gives null, and so does any
     * thrown exception, which is logged.
     */
    private suspend fun fetchBitmap(url: String): Bitmap? = try {
        val result = imageLoader.execute(
            ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
        ) as? SuccessResult
        (result?.drawable as? BitmapDrawable)?.bitmap
    } catch (e: Exception) {
        Timber.w(e, "AmbientBlurRenderer: bitmap fetch failed for $url")
        null
    }

    suspend fun applyBitmap(target: ImageView, bitmap: Bitmap): Boolean {
        // On API 31 and later the original bitmap is set and a RenderEffect is attached to the
        // view. Older versions build the blurred bitmap on Dispatchers.Default instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            target.setImageBitmap(bitmap)
            target.setRenderEffect(RenderEffectFactory.clamp(Shader.TileMode.CLAMP))
            true
        } else {
            val blurred = withContext(Dispatchers.Default) { blur(bitmap) }
            if (blurred != null) {
                target.setImageBitmap(blurred)
                true
            } else false
        }
    }

    // Cheap blur for older devices: shrink the bitmap and scale it back up with filtering
    private fun blur(bitmap: Bitmap): Bitmap? {
        // A 1080×720 bitmap shrinks to 135×90 and is filtered back up to 1080×720.
        // coerceAtLeast(1) keeps a side under 8 px from becoming 0.
        val small = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width / 8).coerceAtLeast(1),
            (bitmap.height / 8).coerceAtLeast(1),
            true
        )
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }
}
