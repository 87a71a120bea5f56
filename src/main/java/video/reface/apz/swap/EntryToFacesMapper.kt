/*
 * For one entry that maps a key to face ids, this checks and uploads each face on the io
 * scheduler, collects the returned face ids and pairs them with the key. flatMapSingle merges the
 * uploads, so the ids can come out in a different order from the input.
 */
package video.reface.apz.swap

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class EntryToFacesMapper(val processor: SwapProcessor) : Function<MutableMap.MutableEntry<String, Array<String>>, Single<Pair<String, Array<String>>>> {
    override fun apply(t: MutableMap.MutableEntry<String, Array<String>>): Single<Pair<String, Array<String>>> {
        val key = t.key
        // Without a spread operator, the whole array is emitted as one item, and ArrayToIterable
        // then splits it into single ids. An empty array gives an empty list and so an empty id
        // array.
        return Observable.fromArray(t.value)
            .subscribeOn(Schedulers.io())
            .flatMapIterable(ArrayToIterable)
            .flatMapSingle(FaceUploadMapper(processor))
            .map(FaceIdMapper)
            .toList()
            .map(KeyedArrayMapper(key))
    }
}
