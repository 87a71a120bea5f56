/*
 * On a story failure, this deletes both file8x16 and the story output.
 */
package video.reface.apz.swap

import io.reactivex.functions.Consumer

internal class StoryCleanupOnError(private val storyBuilder: StoryBuilder) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        storyBuilder.file8x16.delete()
        storyBuilder.fileStory.delete()
    }
}
