package app.ads.model

/** The ad format of a load or a show; the order is fixed (AdDisplayController reads ordinals). */
enum class AdFormat {
    NATIVE, BANNER, REWARD, INTERSTITIAL, OPEN
}
