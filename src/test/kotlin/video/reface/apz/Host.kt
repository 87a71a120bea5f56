package video.reface.apz

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** What Android does for the app before its first screen and Robolectric leaves out. */
object Host {
    /**
     * Installs the content providers the manifest declares (Picasso's, WorkManager's, the app's),
     * as a new process would: WorkManager's singleton and androidx's shared view-model factory
     * from an earlier test's application go first.
     */
    fun installProviders() {
        WorkManagerImpl.setDelegate(null)
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }
}
