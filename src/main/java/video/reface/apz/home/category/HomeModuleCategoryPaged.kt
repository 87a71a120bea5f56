/*
 * A home module whose content is a paged category. The constants are string keys for passing a
 * category id and title.
 */
package video.reface.apz.home.category

import androidx.annotation.Keep
import video.reface.apz.reface.HomeModule

@Keep
class HomeModuleCategoryPaged(type: String, id: Long, content: HomeModuleCategoryPagedContent) :
    HomeModule<HomeModuleCategoryPagedContent>(type, id, content) {

    companion object {
        const val CATEGORY_ID = "category_id"
        const val CATEGORY_TITLE = "category_title"
    }
}
