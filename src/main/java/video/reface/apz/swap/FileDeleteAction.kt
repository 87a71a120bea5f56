/*
 * An action that deletes one file. StoryBuilder runs it in doFinally to remove the intermediate
 * file.
 */
package video.reface.apz.swap

import io.reactivex.functions.Action
import java.io.File

internal class FileDeleteAction(val file: File) : Action {
    override fun run() {
        file.delete()
    }
}
