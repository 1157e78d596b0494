package app.ads.model

/** How the platforms share a format: MAX first, TopOn units as substitutes. */
enum class LoadStrategy {
    LOAD_STRATEGY_TOPON_SUBSTITUTE
}
