package util

import android.content.Context
import androidx.annotation.StringRes

/**
 * A string resource filled with format arguments (Context.getString(resId, args)). The code calls
 * it under several names: StringResources.format, ResourceStrings.format, Coroutines.formatString
 * and the Context extensions getStringArgs and formatCount.
 */
object StringResources {
    @JvmStatic
    fun format(context: Context, @StringRes resId: Int, vararg args: Any?): String =
        context.getString(resId, *args)
}

object ResourceStrings {
    @JvmStatic
    fun format(context: Context, @StringRes resId: Int, vararg args: Any?): String =
        StringResources.format(context, resId, *args)
}

object Coroutines {
    @JvmStatic
    fun formatString(context: Context, @StringRes resId: Int, vararg args: Any?): String =
        StringResources.format(context, resId, *args)
}

fun Context.getStringArgs(@StringRes resId: Int, vararg args: Any?): String =
    StringResources.format(this, resId, *args)

fun Context.formatCount(@StringRes resId: Int, count: Int): String =
    StringResources.format(this, resId, count)
