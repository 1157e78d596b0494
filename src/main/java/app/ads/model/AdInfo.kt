package app.ads.model

/** One loaded ad: its platform, demand network, unit, formats, scene and price. Identity equality. */
class AdInfo {
    /** Platform id: 20 MAX, 26 TopOn. */
    @JvmField var sourceId: Int = 0
    /** Demand network id (AdNetworkMapper / AdUtils.mapNetworkFirmId). */
    @JvmField var networkId: Int = 0
    @JvmField var unitName: String? = null
    /** Load format. */
    lateinit var format: AdFormat
    /** Show format: the load format unless the show uses the ad otherwise (a native as banner). */
    lateinit var showFormat: AdFormat
    @JvmField var sceneName: String = ""
    /** Price per 1000 impressions. */
    @JvmField var ecpm: Double = 0.0
    @JvmField var currency: String = "USD"
    @JvmField var rewarded: Boolean = false

    fun init(platformId: Int, networkId: Int, adUnitId: String?, format: AdFormat) {
        this.sourceId = platformId
        this.networkId = networkId
        this.unitName = adUnitId
        this.format = format
        this.showFormat = format
    }

    /** Revenue of one impression. */
    fun value(): Double = ecpm / 1000

    override fun toString(): String =
        "AdInfo(platform=$sourceId, network=$networkId, unit=$unitName, ecpm=$ecpm)"
}
