package video.reface.apz.util

import io.reactivex.Completable
import java.io.File

/**
 * Converts the video [input] into the gif [output], at most [maxFps] frames a second.
 */
fun convertToGif(input: File, maxFps: Float, output: File): Completable =
    Completable.create(GifConversion(input, maxFps, output))

/**
 * Pads the video [input] into [output] so that its width / height is [ratio] (0.5 for a 9:18
 * story frame); the picture keeps its shape.
 */
fun makeNewRatio(input: File, ratio: Float, output: File): Completable =
    Completable.create(NewRatioConversion(input, ratio, output))

/**
 * Loops the video [input] into [output] up to [minDuration] seconds, or renames it when it is
 * already longer. RepeatIfShortCallable takes the output first.
 */
fun repeatIfShort(input: File, minDuration: Float, output: File): Completable =
    Completable.defer(RepeatIfShortCallable(output, minDuration, input))
