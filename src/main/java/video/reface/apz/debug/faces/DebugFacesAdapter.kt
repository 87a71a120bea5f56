/*
 * Binds stored faces to list rows. The owner fills the public faces list and notifies the adapter.
 * Each bind then loads the face image, and the original image if there is one, with Picasso. It
 * also shows the versions and two dates, and sends the more button to the shared callback.
 */
package video.reface.apz.debug.faces

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.debug_item_face.view.*
import video.reface.apz.R
import video.reface.apz.data.Face
import video.reface.apz.util.getUri

class DebugFacesAdapter(
    private val action: DebugFaceItemAction
) : RecyclerView.Adapter<DebugFaceViewHolder>() {

    /**
     * The caller owns and changes this list; changing it without a notify call leaves the shown
     * rows stale.
     */
    val faces = mutableListOf<Face>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugFaceViewHolder {
        return DebugFaceViewHolder(
            action,
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.debug_item_face, parent, false)
        )
    }

    override fun getItemCount() = faces.size

    override fun onBindViewHolder(holder: DebugFaceViewHolder, position: Int) {
        val face = faces[position]
        val view = holder.itemView

        // The "Original" entry has no image of its own and shows the add-face drawable
        val originalUri = view.resources.getUri(R.drawable.add_face).toString()
        val imageUri = if (face.id == "Original") originalUri else face.imageUrl
        Picasso.get().load(imageUri).into(view.debugItemFaceImage, null)

        // Rows are recycled, so both branches set visibility; otherwise a view state left by an
        // earlier face could carry over.
        if (face.originalImageUrl.isNotEmpty()) {
            view.debugItemFaceOriginalImage.visibility = View.VISIBLE
            Picasso.get().load(face.originalImageUrl).into(view.debugItemFaceOriginalImage, null)
        } else {
            view.debugItemFaceOriginalImage.visibility = View.GONE
        }

        // For versions [1, 2] this shows "versions: [1,2]"; an empty list gives "versions: []".
        view.debugItemFaceVersions.text = "versions: ${face.versions.joinToString(",", "[", "]")}"
        // The time is read as epoch milliseconds and formatted as a date only, in the default
        // locale, so the time of day is dropped.
        view.debugItemFaceCreated.text =
            SimpleDateFormat.getDateInstance().format(Date(face.creationTime))
        view.debugItemFaceLastUsed.text =
            SimpleDateFormat.getDateInstance().format(Date(face.lastUsedTime))

        // The listener is replaced on each bind so it holds the face now at this position.
        view.debugItemFaceMore.setOnClickListener {
            holder.action.moreClicked(face, it)
        }
    }
}
