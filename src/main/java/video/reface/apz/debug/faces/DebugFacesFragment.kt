/*
 * Lists every stored face and offers debug actions for each one from a popup menu. The view
 * model's LiveData feeds handleFaces, which replaces the adapter contents and switches the empty
 * state. The menu actions only write to the local database or the server. Nothing here refreshes
 * the list directly, so it changes only when the observed stream emits again.
 */
package video.reface.apz.debug.faces

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.debug_fragment_users.*
import video.reface.apz.R
import video.reface.apz.data.Face
import video.reface.apz.util.refaceApp
import video.reface.apz.util.sentryError

class DebugFacesFragment : Fragment(R.layout.debug_fragment_users), DebugFaceItemAction {

    val viewModel: DebugFacesViewModel by lazy {
        ViewModelProvider(this).get(DebugFacesViewModel::class.java)
    }

    /**
     * Created once per fragment with this as the row callback, and attached to the new list on
     * each view creation.
     */
    private val adapter = DebugFacesAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        debugFacesList.adapter = adapter
        // Tied to viewLifecycleOwner, so delivery stops once this view is destroyed.
        viewModel.faces.observe(viewLifecycleOwner, Observer(::handleFaces))
    }

    private fun handleFaces(faces: List<Face>) {
        adapter.faces.clear()
        adapter.faces.addAll(faces)
        adapter.notifyDataSetChanged()
        // Exactly one of the list and the empty message is visible.
        debugFacesList.visibility = if (faces.isNotEmpty()) View.VISIBLE else View.GONE
        debugFacesListEmpty.visibility = if (faces.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun moreClicked(face: Face, view: View) {
        PopupMenu(view.context, view, Gravity.BOTTOM).apply {
            menuInflater.inflate(R.menu.debug_item_face_menu, menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.debugFaceMenuRemove -> {
                        // Clear the local versions, then remove the face on the server
                        val saveFace = viewModel.refaceApp().db.faceDao()
                            .save(face.copy(versions = emptyList()))
                        val api = viewModel.refaceApp().reface.api
                        val body = mapOf("face_id" to face.id)
                        // The POST body is {"face_id": id}. The response goes through
                        // mapRefaceErrors and is then dropped, keeping only completion or error.
                        val removeFace = api.mapRefaceErrors(
                            api.http.post("${api.base1}/remove-face", null, api.gson.toJson(body))
                                .subscribeOn(Schedulers.io())
                        ).ignoreElement()
                        // The local save runs first, and the server call starts only if the save
                        // completes. A failure in either step is passed to sentryError.
                        saveFace.andThen(removeFace)
                            .subscribeOn(Schedulers.io())
                            .subscribe({}, { sentryError(this@DebugFacesFragment.javaClass.simpleName, "cannot remove face ${face.id}", it) })
                    }
                    R.id.debugFaceMenuDelete -> {
                        viewModel.refaceApp().db.faceDao().delete(face.id)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    }
                    R.id.debugFaceMenuClearOriginal -> {
                        viewModel.refaceApp().db.faceDao().save(face.copy(originalImageUrl = ""))
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    }
                }
                // Returns true for every item, which marks the click as handled even for ids that
                // match no branch.
                true
            }
            show()
        }
    }
}
