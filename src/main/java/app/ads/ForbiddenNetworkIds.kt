package app.ads

/** TopOn network firm ids the app keeps out of its mediation (ATSDK.setForbidNetworkFirmIdList): none. */
object ForbiddenNetworkIds {
    @JvmField val ids: List<String> = emptyList()
}
