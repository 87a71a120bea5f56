/*
 * Shows the user's saved faces in a grid and deletes them, either one at a time through the
 * adapter's onDelete callback or all at once. Each delete first asks for confirmation in a dialog.
 * EditFacesViewModel owns the face list as LiveData, and this activity observes it, so the grid
 * changes only when the model publishes a new list after a delete. The entry with id "Original" is
 * filtered out and never listed.
 */
package video.reface.apz.profile

import android.os.Bundle
import android.view.View
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apz.BaseActivity
import video.reface.apz.R

class EditFacesActivity : BaseActivity(), FacesAdapter.Listener {

    /**
     * Set in onCreate after the delete-all listener is attached; that is safe only because the
     * listener reads it when tapped, not when created.
     */
    lateinit var model: EditFacesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_faces)
        findViewById<View>(R.id.buttonBack).setOnClickListener { finish() }

        findViewById<com.google.android.material.button.MaterialButton>(R.id.buttonDeleteAll)
            .setOnClickListener {
                AlertDialog.Builder(this)
                    .setTitle(R.string.edit_faces_confirm_del_all_title)
                    .setPositiveButton(R.string.edit_faces_confirm_yes) { _, _ ->
                        analytics.logEvent(
                            "delete_face", "from" to "profile"
                        )
                        // Logs the same event and parameter as a single delete before clearing
                        // every face through the model.
                        model.deleteAll()
                    }
                    .setNegativeButton(R.string.edit_faces_confirm_no) { _, _ -> }
                    .create()
                    .show()
            }

        // ViewModelProvider(this) scopes the model to this activity, so it survives configuration
        // changes and the list is not reloaded on rotation.
        model = ViewModelProvider(this).get(EditFacesViewModel::class.java)
        // Bound to this activity's lifecycle, so lists are only delivered while the activity is
        // started.
        model.faces.observe(this, Observer { faces ->
            val filteredFaces = faces.toList().filter { face -> face.id != "Original" }
            // The first list creates the adapter with this activity as its listener. Later lists
            // replace the adapter's faces and call notifyDataSetChanged instead of building a new
            // adapter.
            if (findViewById<GridView>(R.id.gridView).adapter == null) {
                findViewById<GridView>(R.id.gridView).adapter = FacesAdapter(this, filteredFaces)
            } else {
                (findViewById<GridView>(R.id.gridView).adapter as FacesAdapter).faces =
                    filteredFaces
                (findViewById<GridView>(R.id.gridView).adapter as FacesAdapter).notifyDataSetChanged()
            }
        })
    }

    /**
     * Called by FacesAdapter with the id of the tapped face. Only the positive button deletes it,
     * and the negative button just closes the dialog.
     */
    override fun onDelete(faceId: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.edit_faces_confirm_del_one_title)
            .setPositiveButton(R.string.edit_faces_confirm_yes) { _, _ ->
                analytics.logEvent(
                    "delete_face", "from" to "profile"
                )
                model.delete(faceId)
            }
            .setNegativeButton(R.string.edit_faces_confirm_no) { _, _ -> }
            .create()
            .show()
    }
}
