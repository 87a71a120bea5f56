// Stand-in for RxPermissions 0.10.x (com.github.tbruyelle:rxpermissions), which only JitPack serves
// and this build can't reach. Only the members the app calls: request(...) emits once, true when
// every permission is granted. Like the library, it asks through the Activity's own permission API
// from a headless fragment, and answers at once when the permissions are already granted. Call it
// on the main thread.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { isGranted(it) }) {
            Observable.just(true)
        } else {
            fragment().request(arrayOf(*permissions))
        }
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun fragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        (fragmentManager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    companion object {
        const val TAG = "RxPermissions"
    }
}

/**
 * The headless fragment that holds each pending request until the system answers it.
 */
class RxPermissionsFragment : Fragment() {

    private val pending = HashMap<Int, ReplaySubject<Boolean>>()
    private var nextRequestCode = 1

    fun request(permissions: Array<String>): Observable<Boolean> {
        val subject = ReplaySubject.create<Boolean>()
        val requestCode = nextRequestCode++ and 0xff
        pending[requestCode] = subject
        requestPermissions(permissions, requestCode)
        return subject
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val subject = pending.remove(requestCode) ?: return
        subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        subject.onComplete()
    }
}
