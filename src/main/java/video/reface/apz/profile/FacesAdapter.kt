/*
 * Supplies one grid cell per face, with the face image loaded into a circular view and a delete
 * button that reports the face id to the Listener. The context must implement Listener, because it
 * is cast when the adapter is built. faces is a var, so a caller can swap the list and then notify
 * the adapter.
 */
package video.reface.apz.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import video.reface.apz.R
import video.reface.apz.data.Face

class FacesAdapter(
    val context: Context,
    var faces: List<Face>
) : BaseAdapter() {

    /**
     * Throws ClassCastException at construction if the context does not implement Listener.
     */
    val listener = context as Listener

    override fun getCount(): Int {
        return faces.size
    }

    override fun getItem(position: Int): Any {
        return faces[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled view is reused as it is; a new one is inflated with no parent.
        val view = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.edit_faces_face,
            null
        )

        Picasso.get()
            .load(faces[position].imageUrl)
            .noFade()
            .into(view.findViewById<CircleImageView>(R.id.image))

        // The click listener is set again on every bind, so a recycled view reports the id at its
        // current position.
        view.findViewById<ImageButton>(R.id.buttonDelete).setOnClickListener {
            listener.onDelete(faces[position].id)
        }

        return view
    }

    interface Listener {

        fun onDelete(faceId: String)
    }
}
