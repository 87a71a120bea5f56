/*
 * One Consumer class serves two steps of HomeRepository's update chain, with mode choosing its
 * job.
 */
package video.reface.apz.home

import androidx.lifecycle.MutableLiveData

import video.reface.apz.util.breadcrumb

import io.reactivex.functions.Consumer

import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.HomeModuleCategory
import video.reface.apz.home.category.HomeModuleCategoryPaged
import video.reface.apz.home.category.HomeModuleCategoryPagedContent
import video.reface.apz.util.LiveResult

// Mode 0 logs how many modules were loaded; mode 1 turns categories into paged ones and publishes the result
class ModulesConsumer(val mode: Int, val repository: HomeRepository) : Consumer<Any> {
    override fun accept(modules: Any?) {
        if (mode == 0) {
            // Only the size is read, so the element type is not checked here.
            modules as List<*>
            breadcrumb(repository.javaClass.simpleName,
                    "loaded home modules ${modules.size}")
            return
        }
        modules as List<HomeModule<*>>
        val list = modules.map { module ->
            if (module is HomeModuleCategory) {
                // A category without content throws at the !!; in the update chain that becomes an
                // error, published as Failure. 1 is passed as the fourth field.
                HomeModuleCategoryPaged(module.type, module.id,
                        HomeModuleCategoryPagedContent(
                                module.content!!.id,
                                module.content!!.title,
                                module.content!!.page_count,
                                1, module.content!!.gifs))
            } else {
                module
            }
        }
        list.filterIsInstance<HomeModuleCategoryPaged>().forEach { module ->
            val categories = repository.categoryRepository.categories
            // Creates one LiveData per category id on first sight and reuses it afterwards, so
            // existing observers keep receiving updates.
            if (!categories.containsKey(module.id)) {
                categories.putIfAbsent(module.id, MutableLiveData())
            }
            // postValue may be called off the main thread, where this consumer runs inside the Rx
            // chain.
            categories.get(module.id)!!
                    .postValue(module)
        }
        // Publishes the converted list, categories now paged, to HomeRepository's subject.
        repository.modules.onNext(LiveResult.Success(list))
    }
}
