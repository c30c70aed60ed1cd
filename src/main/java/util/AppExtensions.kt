package util

import android.content.Context
import androidx.lifecycle.ViewModel
import app.runner.ComparisonUtils
import kotlinx.coroutines.CoroutineScope

/**
 * The dp-to-px and view-model-scope helpers under the name some callers import; both are
 * [ComparisonUtils]'s.
 */
object AppExtensions {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = ComparisonUtils.dpToPx(context, dp)

    @JvmStatic
    fun getViewModelScope(viewModel: ViewModel): CoroutineScope = ComparisonUtils.getViewModelScope(viewModel)
}
