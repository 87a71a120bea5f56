package video.reface.apz

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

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
}
