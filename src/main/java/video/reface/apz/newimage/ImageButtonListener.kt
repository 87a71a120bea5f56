/*
 * Routes clicks from the three action buttons of ImageFragment to their handling, chosen by the
 * index given at construction. Index 0 asks the fragment's listener to retake, and 1 hands a back
 * press to the hosting activity. Index 2 confirms the photo: it shows the progress bar, gets the
 * bitmap from saveFaceSource on the io scheduler, flatMaps it through saveFaceMapper with the
 * model's face data, and reports to saveFaceSuccess or saveFaceError.
 */
package video.reface.apz.newimage

import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import video.reface.apz.R
import video.reface.apz.newimage.NewImageViewModel.Companion.saveFaceError
import video.reface.apz.newimage.NewImageViewModel.Companion.saveFaceMapper
import video.reface.apz.newimage.NewImageViewModel.Companion.saveFaceSource
import video.reface.apz.newimage.NewImageViewModel.Companion.saveFaceSuccess
import video.reface.apz.util.breadcrumb
import video.reface.apz.util.refaceApp

// index: 0 retake, 1 close, 2 use
class ImageButtonListener(private val index: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                breadcrumb(ImageFragment.TAG, "retake clicked")
                (target as ImageFragment).listener?.retake()
            }
            1 -> (target as ImageFragment).requireActivity().onBackPressed()
            2 -> {
                breadcrumb(ImageFragment.TAG, "use clicked")
                val imageFragment = target as ImageFragment
                if (imageFragment.refaceApp().prefs.shouldShowOnboarding) {
                    imageFragment.listener?.firstSelfieTaken()
                }
                val progress = imageFragment.requireView()
                    .findViewById<ProgressBar>(R.id.progress)
                progress.visibility = View.VISIBLE
                with(imageFragment.model) {
                    // faceData must already be set on the model when use is clicked; a null value
                    // throws here, before the progress bar's work starts.
                    val faceData = this.faceData!!
                    Single
                        .fromCallable<Bitmap>(saveFaceSource(this))
                        .subscribeOn(
                            Schedulers.io()
                        ).flatMap(saveFaceMapper(this, faceData))
                        .subscribe(saveFaceSuccess(this), saveFaceError(this))
                }
            }
        }
    }
}
