package video.reface.apz.billing

object RefaceProducts {
    /**
     * Appended to every SKU id below, so all three ids change together.
     */
    private const val BUILD_TYPE_SUFFIX = ""

    private const val BRO_WEEKLY_SKU = "video.reface.apz.bro_weekly_299$BUILD_TYPE_SUFFIX"
    private const val BRO_YEARLY_SKU = "video.reface.apz.bro_annual_50off_1999$BUILD_TYPE_SUFFIX"
    private const val BRO_SKU = "video.reface.apz.bro_onetime_299$BUILD_TYPE_SUFFIX"

    val SKUS_WITH_TRIAL = setOf(BRO_YEARLY_SKU, BRO_WEEKLY_SKU)
    val SKUS_ONE_TIME = setOf(BRO_SKU)
}
