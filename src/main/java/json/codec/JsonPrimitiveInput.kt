/*
 * Exposes one JSON primitive through the tagged input machinery: the constructor pushes a single
 * fixed tag, and each lookup by that tag, each index request and each current-element query
 * returns that same primitive.
 */
package json.codec

import descriptors.SerialDescriptor
import jsontree.JsonDecoderConfig
import jsontree.JsonElement
import jsontree.JsonPrimitive

private const val PRIMITIVE_TAG = "primitive"

class JsonPrimitiveInput(json: JsonDecoderConfig, val primitive: JsonPrimitive) : AbstractJsonInput(json) {
    init {
        tags.add(PRIMITIVE_TAG)
    }

    override fun elementFor(tag: String): JsonElement {
        require(tag === PRIMITIVE_TAG) { "This input can only handle primitives with '$PRIMITIVE_TAG' tag" }
        return primitive
    }

    override fun elementIndex(descriptor: SerialDescriptor): Int = 0

    override fun currentElement(): JsonElement = primitive
}
