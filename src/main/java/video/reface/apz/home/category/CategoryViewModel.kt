/*
 * An empty view model tied to the application, with no state of its own.
 */
package video.reface.apz.home.category

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class CategoryViewModel(application: Application) : AndroidViewModel(application)
