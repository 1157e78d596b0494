/*
 * Builds AdError2 values from a code and a message.
 */
package app.ads.model

object AdErrorFactory {
    @JvmStatic
    fun create(code: Int, message: String): AdError2 = AdError2(code, message)
}
