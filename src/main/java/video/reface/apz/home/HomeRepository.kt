/*
 * Holds the home module list as a BehaviorSubject of LiveResult and a shared update stream that
 * fetches the index from Reface. Subscribing emits Loading; success passes through both
 * ModulesConsumer modes, which publish Success; an error publishes Failure.
 */
package video.reface.apz.home

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import video.reface.apz.home.category.CategoryRepository
import video.reface.apz.reface.HomeModule
import video.reface.apz.reface.Reface
import video.reface.apz.util.LiveResult

class HomeRepository(
        val reface: Reface,
        val categoryRepository: CategoryRepository) {

    val modules = BehaviorSubject.create<LiveResult<List<HomeModule<*>>>>()

    /**
     * After Failure is published the error is swallowed, so subscribers just complete;
     * replay(1).refCount shares one request between concurrent subscribers.
     */
    val update = reface.index()
            .doOnSubscribe { modules.onNext(LiveResult.Loading()) }
            .doOnSuccess(ModulesConsumer(mode = 0, repository = this))
            .map { modules -> modules.toMutableList() }
            .doOnSuccess(ModulesConsumer(mode = 1, repository = this))
            .doOnError { throwable ->
                modules.onNext(LiveResult.Failure(throwable))
            }
            .toObservable()
            .onErrorResumeNext { _: Throwable -> Observable.empty() }
            .replay(1)
            .refCount()
}
