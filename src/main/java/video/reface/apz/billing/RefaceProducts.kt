package video.reface.apz.billing

object RefaceProducts {
    /**
     * Appended to every SKU id below, so all the ids change together.
     */
    private const val BUILD_TYPE_SUFFIX = ""

    private const val BRO_WEEKLY_SKU = "video.reface.apz.bro_weekly_299$BUILD_TYPE_SUFFIX"
    private const val BRO_YEARLY_SKU = "video.reface.apz.bro_annual_50off_1999$BUILD_TYPE_SUFFIX"
    private const val BRO_SKU = "video.reface.apz.bro_onetime_299$BUILD_TYPE_SUFFIX"
    // the plans the buy and onboarding screens offer
    private const val BRO_WEEKLY_399_SKU = "video.reface.apz.bro_weekly_399$BUILD_TYPE_SUFFIX"
    private const val BRO_MONTHLY_SKU = "video.reface.apz.bro_monthly_699$BUILD_TYPE_SUFFIX"
    private const val BRO_ANNUAL_SKU = "video.reface.apz.bro_annual_3999$BUILD_TYPE_SUFFIX"

    val SKUS_WITH_TRIAL = setOf(BRO_YEARLY_SKU, BRO_WEEKLY_SKU)
    val SKUS_ONE_TIME = setOf(BRO_SKU)
    val SKUS_SUBSCRIPTION = SKUS_WITH_TRIAL + setOf(BRO_WEEKLY_399_SKU, BRO_MONTHLY_SKU, BRO_ANNUAL_SKU)
    /** Every product: each one makes its owner a bro. */
    val SKUS_BRO = SKUS_SUBSCRIPTION + SKUS_ONE_TIME
}
