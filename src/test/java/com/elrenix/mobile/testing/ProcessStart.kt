package com.elrenix.mobile.testing

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import org.robolectric.Robolectric

/**
 * The part of a phone's process start that Robolectric leaves out: the content providers the
 * manifest names are created (as Robolectric's setupContentProvider does), so androidx.startup's
 * InitializationProvider starts the process lifecycle that ShowBoxApplication observes.
 * Robolectric runs many tests, each with its own application, in one class loader; what
 * androidx.startup and the process lifecycle kept of earlier applications is dropped first, as a
 * new process would not have it.
 */
object ProcessStart {
    fun createProviders(app: Application) {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        @Suppress("UNCHECKED_CAST")
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(lifecycle) as Iterable<Map.Entry<LifecycleObserver, *>>
        observers.map { it.key }.filter { it !== app }.forEach(lifecycle::removeObserver)
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
    }
}
