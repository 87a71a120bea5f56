/*
 * Renders the promo card on the home screen and runs its flows. When a view holder is created, the
 * card shows the selected face thumbnail from PromoModuleViewModel.face and opens the face chooser
 * when that thumbnail is tapped. bindViewHolder loads the banner through Fresco and makes this
 * object the holder's click listener. A banner click either asks for a face first or goes to
 * tryGoToSwap. tryGoToSwap picks between a one-time BlockerDialog and starting PromoActivity
 * directly.
 */
package video.reface.apz.home.promo

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.module_promo.view.*
import video.reface.apz.R
import video.reface.apz.facechooser.FaceChooserDialog
import video.reface.apz.home.HomeActivity
import video.reface.apz.home.ModuleUI
import video.reface.apz.home.ModuleViewHolder
import video.reface.apz.promo.PromoActivity
import video.reface.apz.reface.HomeModulePromo
import video.reface.apz.swap.BlockerDialog
import video.reface.apz.util.getUri
import video.reface.apz.util.refaceApp
import video.reface.apz.util.showSwapAds

class PromoModuleUI(val activity: HomeActivity, val module: HomeModulePromo) : ModuleUI,
    PromoViewHolder.PromoListener {

    companion object {
        val TAG = PromoModuleUI::class.java.simpleName
    }

    val model = activity.modelProvider.get(PromoModuleViewModel::class.java)
    val faceChooserListener = PromoFaceChooserListener(this)

    override val id: Long get() = module.id
    override val itemViewType: Int get() = 1

    override fun createUniversalViewHolder(parent: ViewGroup): ModuleViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_promo, parent, false) as ViewGroup
        root.face.setOnClickListener {
            // module.content is dereferenced with !!, so the card requires non-null content for
            // this click and in bindViewHolder and goToSwap.
            activity.analytics.logEvent("promo_facechange", "id" to module.content!!.id.toString())
            val dialog = FaceChooserDialog()
            dialog.arguments = bundleOf(
                "target_version" to refaceApp(activity).config.faceVersions.promo,
                "highlight_face_id" to refaceApp(activity).prefs.selectedFaceId
            )
            dialog.show(activity.supportFragmentManager, null)
        }
        root.iconChangeFace.setOnClickListener {
            root.face.callOnClick()
        }
        // A new observer is registered for each created view holder, and all of them are tied to
        // the activity lifecycle rather than to the view.
        model.face.observe(activity, {
            // The id "Original" shows the add_face drawable in place of a remote image.
            val uri = if (it.id == "Original")
                getUri(activity.resources, R.drawable.add_face).toString() else it.imageUrl
            Picasso.get().load(uri).fit().into(root.face)
        })
        return PromoViewHolder(root)
    }

    override fun bindViewHolder(holder: ModuleViewHolder) {
        holder as PromoViewHolder
        val bannerUrl = module.content!!.banner_url
        holder.listener = this
        val request = ImageRequestBuilder.newBuilderWithSource(bannerUrl.toUri()).build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(holder.view.banner.controller)
            .build()
        holder.view.banner.controller = controller
    }

    override fun onBannerClick() {
        val selectedFaceId = refaceApp(activity).prefs.selectedFaceId
        // An empty id or "Original" counts as having no face, so the chooser opens first, and
        // faceChooserListener continues the swap after a face is picked.
        if (selectedFaceId == "" || selectedFaceId == "Original") {
            val dialog = FaceChooserDialog()
            dialog.arguments = bundleOf(
                "target_version" to refaceApp(activity).config.faceVersions.promo,
                "callback_id" to activity.callbackRegistry.register(faceChooserListener)
            )
            dialog.show(activity.supportFragmentManager, null)
        } else {
            // If the face LiveData has not posted yet, the click does nothing.
            if (model.face.value != null) {
                tryGoToSwap()
            }
        }
    }

    fun goToSwap(showAds: Boolean) {
        activity.analytics.logEvent(
            "promo_reface",
            "id" to module.content!!.id.toString(),
            "title" to module.content!!.title
        )

        refaceApp(activity).swapsInSession++

        activity.startActivity(Intent(activity, PromoActivity::class.java).apply {
            putExtra("video.reface.apz.PROMO_ID", module.content!!.id)
            putExtra("video.reface.apz.PROMO_TITLE", module.content!!.title)
            putExtra("video.reface.apz.VIDEO_ID", module.content!!.video_id)
            putExtra("video.reface.apz.UGC_AUTHOR", module.content!!.author)
            putExtra("SHOW_ADS", showAds)
        })
    }

    fun tryGoToSwap() {

        val promoAndGifSwapsCount = refaceApp(activity).prefs.promoAndGifSwapsCount
        val blockerDialogShown = refaceApp(activity).prefs.blockerDialogShown
        val adsFreeRefacesCount = refaceApp(activity).config.adsFreeRefacesCount.toInt()
        val showPreAdPopup = refaceApp(activity).config.showPreAdPopup
        // The popup shows only on the swap where the stored count equals the ad-free limit. For
        // example, with a limit of 3 and a count of 3, it shows if it has not been shown before
        // and the config enables it. With a count of 2 or 4, the swap starts directly.
        if (!blockerDialogShown && promoAndGifSwapsCount == adsFreeRefacesCount && showPreAdPopup) {
            val listener = object : BlockerDialog.Listener {
                // Only onAd is handled, so the swap after the popup always requests ads.
                override fun onAd() {
                    goToSwap(true)
                }
            }
            val dialog = BlockerDialog()
            dialog.arguments = bundleOf(
                "previous_screen" to "ads",
                "callback_id" to activity.callbackRegistry.register(listener)
            )
            dialog.show(activity.supportFragmentManager, BlockerDialog.TAG)

            // The flag is saved right after the dialog is shown, so later swaps skip the popup
            // even if the user dismissed it.
            refaceApp(activity).prefs.prefs.edit().putBoolean("blocker_dialog_shown", true).apply()
        } else {
            if (showSwapAds(refaceApp(activity))) {
                goToSwap(true)
            } else {
                goToSwap(false)
            }
        }
    }
}
