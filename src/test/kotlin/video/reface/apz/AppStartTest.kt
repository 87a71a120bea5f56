package video.reface.apz

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import stubs.server.ReplacementServer

/**
 * The app's start (the README's start command runs this class): the replacement server comes up
 * and the app points at it, Robolectric starts the application from the manifest, opens the
 * launcher activity when there is one, saves a screenshot under target/ and prints the screen's
 * visible text.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        /** Up before the application, which reads the hosts when it first calls the API. */
        @BeforeClass @JvmStatic
        fun startServer() {
            println("replacement server at ${ReplacementServer.start().url}")
        }
    }

    @Test
    fun startsTheAppAndItsLauncherScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is RefaceApp)
        println("started ${app.javaClass.name}")
        Host.installProviders()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
        val root = activity.window.decorView
        // the screen's first load comes from the server: wait until what it shows settles
        var shown = visibleTexts(root)
        var still = 0
        val deadline = System.currentTimeMillis() + 20_000
        while (still < 6 && System.currentTimeMillis() < deadline) {
            Thread.sleep(250)
            shadowOf(Looper.getMainLooper()).idle()
            val now = visibleTexts(root)
            still = if (now == shown) still + 1 else 0
            shown = now
        }
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File("target/start-screen.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activityClass.simpleName}, screenshot ${file.absolutePath}")
        shown.forEach { println("  text: $it") }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
