package com.elrenix.mobile.start

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import app.api.BillingApiClient
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.testing.ProcessStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The program's start under Robolectric, as a phone does it: the Application named in the
 * manifest (Robolectric creates it and runs onCreate), the providers the manifest names, then the
 * activity the package manager names for the launcher intent. The screen is drawn at 1080x1920
 * to target/start/screen.png and its visible texts are printed. Run by ./start (not part of the
 * normal test run).
 *
 * System properties: start.billingUrl (default http://127.0.0.1:8082, stored the way the portal
 * selection stores a chosen server), start.code (typed into the code field and submitted),
 * start.waitSec (how long to let the app work before the picture, default 8).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val app: Application = RuntimeEnvironment.getApplication()
        println("START application: ${app.javaClass.name}")

        // The billing server of the stand-ins, saved as the portal selection saves a chosen URL.
        val billingUrl = System.getProperty("start.billingUrl") ?: "http://127.0.0.1:8082"
        if (app is ShowBoxApplication) {
            app.activationPreferences.securePrefs.edit().putString("billing_server_url", billingUrl.trimEnd('/')).apply()
            app.activationPreferences.saveLastBackupUrl(billingUrl)
            BillingApiClient.instance.reset()
        }

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        println("START launcher: ${launcher.name}")
        ProcessStart.createProviders(app)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("START process lifecycle: ${ProcessLifecycleOwner.get().lifecycle.currentState}")
        val waitSec = (System.getProperty("start.waitSec") ?: "8").toLong()
        settle(2)

        System.getProperty("start.code")?.takeIf { it.isNotBlank() }?.let { code ->
            val input = findFirst(activity.window.decorView) { it is EditText } as? EditText
                ?: error("no code field on the screen")
            input.setText(code)
            settle(1)
            val button = activity.findViewById<View>(activity.resources.getIdentifier("activate_button", "id", app.packageName))
            println("START typed code; activate enabled=${button?.isEnabled}")
            if (button?.isEnabled == true) button.performClick()
        }
        settle(waitSec)

        val out = File("target/start").apply { mkdirs() }
        val png = File(out, "screen.png")
        render(activity.window.decorView, png)
        println("START screen: ${png.absolutePath}")
        println("START texts:")
        printTexts(activity.window.decorView)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("START dialog texts:")
            printTexts(dialog.window!!.decorView)
            render(dialog.window!!.decorView, File(out, "dialog.png"))
        }
    }

    /** Lets the main looper and the app's background work run for [seconds]. */
    private fun settle(seconds: Long) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    private fun render(view: View, file: File) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printTexts(view: View) {
        if (!view.isShown || view.alpha == 0f) return
        if (view is TextView) {
            val text = view.text?.toString()?.takeIf { it.isNotBlank() }
            val hint = view.hint?.toString()?.takeIf { it.isNotBlank() && text == null }
            when {
                text != null -> println("  ${if (view.isEnabled) "" else "(disabled) "}$text")
                hint != null -> println("  [$hint]")
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun findFirst(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findFirst(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
