/*
 * Base for swap screens built around one gif: it reads the gif from the intent and ties a
 * StarViewModel to the star button. A click writes or removes the favourite in the database. The
 * change then returns through the model's LiveData, which swaps the icon. After a click that stars
 * the gif, the LiveData also shows a notification.
 */
package video.reface.apz.swap

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apz.util.disposedBy
import video.reface.apz.util.refaceApp
import io.reactivex.schedulers.Schedulers
import video.reface.apz.R
import video.reface.apz.data.Gif
import video.reface.apz.data.Star
import video.reface.apz.util.NotificationPanel

abstract class GifSwapActivity : BaseSwapActivity() {

    protected lateinit var starModel: StarViewModel

    lateinit var gif: Gif

    /**
     * Keeps the first database load from showing the starred notification; only states seen after
     * a user click do.
     */
    private var starClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The intent must carry the gif, or this throws.
        gif = intent.getParcelableExtra("video.reface.apz.GIF")!!

        starModel = ViewModelProvider(this).get(StarViewModel::class.java)
        // Must happen before star is first read, because its lazy setup uses gif.id.
        starModel.gif = gif
        starModel.star.observe(
            this,
            { star ->
                val buttonStar: FloatingActionButton = findViewById(R.id.buttonStar)
                buttonStar.setImageResource(if (star) R.drawable.ic_star_filled else R.drawable.ic_star)
                // Shows a notice only for starring, not for removing a star.
                if (star && starClicked) {
                    val notificationBar: NotificationPanel = findViewById(R.id.notificationBar)
                    notificationBar.show(getString(R.string.swap_starred))
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()

        val buttonStar: FloatingActionButton = findViewById(R.id.buttonStar)
        // Reassigned on every resume, replacing the previous listener.
        buttonStar.setOnClickListener {
            starClicked = true

            // -1 when no category was passed; the title may be null.
            val categoryId = intent.getLongExtra("category_id", -1)
            val categoryTitle = intent.getStringExtra("category_title")

            // While the stored state has not loaded yet the value is null, so a click neither logs
            // nor writes.
            starModel.star.value?.let { star ->
                if (star) {
                    analytics.logEvent(
                        "gif_favorite_remove",
                        "id" to "${gif.id}",
                        "cat_id" to "$categoryId",
                        "cat_title" to categoryTitle
                    )
                } else {
                    analytics.logEvent(
                        "gif_favorite_add",
                        "id" to "${gif.id}",
                        "cat_id" to "$categoryId",
                        "cat_title" to categoryTitle
                    )
                }
            }

            // removes the star when set, otherwise stores the gif and then the star
            starModel.star.value?.let {
                if (it) {
                    // The subscription belongs to the view model's composite, so it is disposed
                    // when the model is cleared, not when the activity is destroyed.
                    starModel.refaceApp().db.starDao().delete(starModel.gif.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            {},
                            { Log.e(StarViewModel.TAG, "error deleting star ${starModel.gif.id} $it") }
                        )
                        .disposedBy(starModel.disposable)
                } else {
                    // The current time is stored with the star.
                    val star = Star(starModel.gif.id, System.currentTimeMillis())
                    // The gif row is inserted before the star via andThen, so the star always
                    // refers to a stored gif.
                    starModel.refaceApp().db.gifDao().insertGif(starModel.gif)
                        .subscribeOn(Schedulers.io())
                        .andThen(
                            starModel.refaceApp().db.starDao().insert(star)
                                .subscribeOn(Schedulers.io())
                        )
                        .subscribe(
                            {},
                            { Log.e(StarViewModel.TAG, "error inserting star ${starModel.gif.id} $it") }
                        )
                        .disposedBy(starModel.disposable)
                }
            }
        }
    }
}
