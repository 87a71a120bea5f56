package video.reface.apz

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Runs the main looper, with short sleeps for the background work, until [done] holds; fails after
 * [seconds] s, saying [what].
 */
fun settle(seconds: Int = 60, what: () -> Any? = { "" }, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        if (System.currentTimeMillis() >= deadline) fail("not settled in $seconds s ${what()}")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Subscribes, then runs the main looper (where a SafetyNet attestation answers) until the Single ends. */
fun <T> Single<T>.settledTest(seconds: Int = 30): TestObserver<T> = test().also { settle(seconds) { it.isTerminated } }

/** The Single's value, waited for as [settledTest] waits. */
fun <T> Single<T>.awaitValue(): T = settledTest().assertNoErrors().values().single()

/** What Android does for the app before its first screen and Robolectric leaves out. */
object Host {
    /**
     * Installs the content providers the manifest declares (Picasso's, WorkManager's, the app's),
     * as a new process would: what an earlier test's application left in statics goes first
     * (WorkManager's singleton, androidx's shared view-model factory, FileProvider's roots).
     */
    fun installProviders() {
        WorkManagerImpl.setDelegate(null)
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    private var apiHost: String? = null

    /** Points the app's API at a loopback port nothing listens on, until [pointBack]. */
    fun pointAtNothing() {
        apiHost = System.setProperty("reface.api.host", "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}")
    }

    fun pointBack() {
        apiHost?.let { System.setProperty("reface.api.host", it) } ?: System.clearProperty("reface.api.host")
    }
}
