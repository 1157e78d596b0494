/*
 * Holds a kind number plus three loosely typed slots whose meaning depends on that kind, and
 * renders them as a descriptor path, an HTTP status line or a signed request body. Kind 0 reads
 * payload as an array of path elements, extra as per-element indices and code as the last index
 * visited. Kind 2 reads a protocol, a status code and a message. Kind 3 holds a JSON array and a
 * number. buildRequestParams fills extra with a device info object once and reuses it on later
 * calls, then signs the body text produced by appendJsonValue.
 */
package json.codec

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import app.analytics.AppsFlyerManager
import app.analytics.Settings
import app.analytics.TrackingUtils
import app.device.DeviceIdProvider
import app.device.DeviceInfo
import app.device.KeyValueStore
import app.device.TimeProvider
import com.appsflyer.AppsFlyerLib
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import okhttp3.Protocol
import records.StatusEntry
import java.util.Locale
import java.util.TreeSet

/**
 * Multi-purpose holder whose meaning depends on [kind]: a JSON path (0),
 * an HTTP status line (2) or a request body builder (3).
 */
class TaggedValue(@JvmField val kind: Int) {
    /**
     * Kind 0 expects an Array<Any?> here, kind 2 a Protocol and kind 3 a JsonArray, while build
     * reads it as a String.
     */
    @JvmField
    var payload: Any? = null
    /**
     * For kind 0 this is the highest index toPath visits, inclusive; for kinds 2 and 3 it is the
     * number given to the constructor.
     */
    @JvmField
    var code = 0
    /**
     * Holds the cached info object in buildRequestParams, the per-element index array in toPath,
     * the message String for kind 2 and a Long in build.
     */
    @JvmField
    var extra: Any? = null

    /**
     * Request body builder holding an optional JSON array sent along with the request.
     */
    constructor(array: JsonArray?, codeValue: Int) : this(3) {
        // A null array is replaced by an empty one, so the fq02 field starts as an empty array
        // rather than JSON null.
        payload = array ?: JsonArray()
        code = codeValue
    }

    /** HTTP status line */
    constructor(protocolVersion: Protocol, statusCode: Int, message: String) : this(2) {
        payload = protocolVersion
        code = statusCode
        extra = message
    }

    /**
     * Builds the signed request body and returns it as a JSON string.
     */
    fun buildRequestParams(context: Context?): String {
        val objData = JsonObject()
        // A cached info object from an earlier call skips the whole collection block below.
        var infoData = extra as JsonObject?
        if (infoData == null) {
            infoData = JsonObject()
            val idProvider = DeviceIdProvider.instance
            infoData.addProperty("d5wn", idProvider.cachedId)
            // The constructor's number is sent as a decimal string.
            infoData.addProperty("krbb", code.toString())
            // The shared TrackingUtils.sessionId is filled only while empty, from the lowercased
            // Build.BRAND, and reused afterwards.
            if (TextUtils.isEmpty(TrackingUtils.sessionId)) {
                Build.BRAND?.let {
                    TrackingUtils.sessionId = it.lowercase(Locale.getDefault())
                }
            }
            infoData.addProperty("swbb", TrackingUtils.sessionId)
            infoData.addProperty("g4jz", Build.VERSION.SDK_INT.toString())
            infoData.addProperty("qlv2", DeviceInfo.getLocaleTag())
            infoData.addProperty("ibeg", idProvider.cachedId)
            if (TextUtils.isEmpty(TrackingUtils.sessionToken)) {
                // Brand "abc" with model "ABC 7" stays "abc 7" because the model already contains
                // the brand, while model "7" becomes "abc 7"; an empty model gives "".
                val model = if (TextUtils.isEmpty(Build.MODEL)) "" else {
                    val modelLower = Build.MODEL.lowercase(Locale.getDefault())
                    val brandLower = Build.BRAND.lowercase(Locale.getDefault())
                    if (modelLower.contains(brandLower)) {
                        modelLower
                    } else {
                        "$brandLower $modelLower"
                    }
                }
                TrackingUtils.sessionToken = model
            }

            infoData.addProperty("cupp", TrackingUtils.sessionToken)
            val deviceParams = Settings.getInstance().params
            // Each settings value is loaded from KeyValueStore only while it is null, with an
            // empty-string default, and then kept in Settings for later calls.
            if (deviceParams.deviceTag == null) {
                deviceParams.deviceTag = KeyValueStore.getString("qs6H0FBy", "")
            }
            infoData.addProperty("dcn8", deviceParams.deviceTag)
            infoData.addProperty("g9fe", 1)
            val connectivityMgr =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            var networkType: String? = null
            // Uses the type name of the first network reported CONNECTED. It stays null when none
            // is connected, context is null or the query throws, and addProperty then stores JSON
            // null.
            try {
                connectivityMgr?.allNetworkInfo?.let {
                    for (element in it) {
                        if (element.state == NetworkInfo.State.CONNECTED) {
                            networkType = element.typeName
                            break
                        }
                    }
                }
            } catch (throwable1: Throwable) {
                // The network type stays unknown when the lookup fails.
            }
            infoData.addProperty("lglf", networkType)
            val clientParams = Settings.getInstance().params
            if (clientParams.clientTag == null) {
                clientParams.clientTag = KeyValueStore.getString("HGRzeyPY", "")
            }
            infoData.addProperty("dx0o", clientParams.clientTag)
            val extraParams = Settings.getInstance().params
            if (extraParams.extraTag == null) {
                extraParams.extraTag = KeyValueStore.getString("FZlkPcg6", "")
            }
            infoData.addProperty("g4qc", extraParams.extraTag)
            // The UID is cached in AppsFlyerManager.appKey after the first lookup, so later calls
            // skip the library call.
            val afId = if (TextUtils.isEmpty(AppsFlyerManager.appKey)) {
                AppsFlyerLib.getInstance().getAppsFlyerUID(context).also {
                    AppsFlyerManager.appKey = it
                }
            } else {
                AppsFlyerManager.appKey
            }
            infoData.addProperty("af_id", afId)
            // Because the object is cached, later calls send these values unchanged even if device
            // state changes.
            extra = infoData
        }
        objData.addProperty("e6d1", "1")
        val appParams = Settings.getInstance().params
        // An appId of 0 counts as unset and is reloaded from KeyValueStore, which also defaults to
        // 0.
        if (appParams.appId == 0) {
            appParams.appId = KeyValueStore.getInt("PyXuqeUh", 0)
        }
        objData.addProperty("app_id", appParams.appId)
        objData.addProperty("timestamp", TimeProvider.currentTimestamp())
        objData.addProperty("os1c", TrackingUtils.randomId())
        objData.add("rr0q", infoData)
        objData.addProperty("c4qc", "md5")
        objData.addProperty("v", "20351")
        // The text is rendered before sign and fq02 are added, so neither of those fields is
        // covered by the signature.
        val sb = StringBuilder()
        appendJsonValue(sb, null, objData, 0)
        val signParams = Settings.getInstance().params
        if (signParams.signKey == null) {
            signParams.signKey = KeyValueStore.getString("Q7Hwlw0E", "")
        }
        // The sign value is the lowercase hex MD5 of the flat rendering with signKey appended. Top-level keys
        // are sorted in that rendering, so insertion order above does not affect it.
        objData.addProperty("sign", TrackingUtils.md5Hex("$sb${signParams.signKey}".toByteArray()))
        // Works only when payload is a JsonArray or null; any other payload type throws
        // ClassCastException.
        objData.add("fq02", payload as JsonArray?)
        return objData.toString()
    }

    /** Builds a [StatusEntry] from the code, the long value and the name. */
    fun build(): StatusEntry {
        var missingFields: String? = ""
        if (missingFields!!.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:".plus(missingFields))
        }
        // payload must be a String and extra a Long; other types throw, and a null extra throws as
        // well.
        val sanitizedName = payload as String
        val metadata = extra as Long
        val codeValue = code
        return StatusEntry(codeValue, metadata, sanitizedName)
    }

    /** Full path into the serial descriptor */
    fun toPath(): String {
        // With payload [classDesc, listDesc], extra [1, 2] and code 1, where element 1 of
        // classDesc is named "items", the result is "$.items[2]".
        val sb = StringBuilder("$")
        // The range is inclusive, so code must be below the length of both arrays.
        for (index in 0..code) {
            val element = (payload as Array<Any?>)[index]
            if (element is SerialDescriptor) {
                when (element.kind) {
                    StructureKind.LIST -> {
                        // For lists, -1 marks an index not yet set and appends nothing.
                        if ((extra as IntArray)[index] != -1) {
                            sb.append("[").append((extra as IntArray)[index]).append("]")
                        }
                    }

                    else -> {
                        // For other kinds, any negative index leaves the segment out.
                        if ((extra as IntArray)[index] >= 0) {
                            sb.append(".").append(element.getElementName((extra as IntArray)[index]))
                        }
                    }
                }
            } else {
                // Non-descriptor entries are map keys rendered as ['key'], except
                // Tombstone.instance, which is skipped.
                if (element === Tombstone.instance) continue
                sb.append("['").append(element).append("']")
            }
        }
        return sb.toString()
    }

    override fun toString(): String {
        return when (kind) {
            0 -> {
                toPath()
            }

            2 -> {
                val sb = StringBuilder()
                // Only HTTP/1.0 gets its own text; every other protocol prints as HTTP/1.1, giving
                // for example "HTTP/1.1 404 Not Found".
                if (payload === Protocol.HTTP_1_0) {
                    sb.append("HTTP/1.0")
                } else {
                    sb.append("HTTP/1.1")
                }
                sb.append(' ').append(code).append(' ').append(extra as String).toString()
            }
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Appends a flat key=value rendering of a JSON element; top-level object keys are sorted.
         */
        @JvmStatic
        fun appendJsonValue(sb: StringBuilder?, key: String?, v: JsonElement?, indentLevel: Int) {
            // A null key appends only the value, as happens for array elements and the top-level
            // call.
            key?.let {
                sb!!.append(it)
                sb.append("=")
            }
            // Null and JsonNull both render as the text null.
            var value = "null"
            if (v != null && v !is JsonNull) {
                if (v is JsonPrimitive) {
                    value = v.asString
                } else if (v is JsonObject) {
                    val properties = v.asMap()
                    val keys: MutableSet<String>
                    // At level 0 the object is flattened with sorted keys and no braces, while
                    // nested objects keep insertion order and are wrapped in braces.
                    if (indentLevel <= 0) {
                        keys = TreeSet(properties.keys)
                    } else {
                        sb!!.append("{")
                        keys = properties.keys
                    }

                    // Members are appended with no separator between them, so {"b":1,"a":{"x":2}}
                    // at level 0 renders as a={x=2}b=1.
                    for (memberKey in keys) {
                        appendJsonValue(sb, memberKey, properties[memberKey] as JsonElement?, indentLevel + 1)
                    }

                    // Returning here skips the final append, since a top-level object has no
                    // closing brace.
                    if (indentLevel <= 0) {
                        return
                    }
                    value = "}"
                } else {
                    val isArray =
                        v is JsonArray
                    if (isArray) {
                        // Elements are comma-separated and carry no keys, so [1,"a",null] renders
                        // as [1,a,null].
                        sb!!.append("[")
                        check(isArray) { "Not a JSON Array: $v" }
                        var i = 0
                        for (element in (v as JsonArray).asList()) {
                            val i2 = i + 1
                            if (i > 0) {
                                sb.append(",")
                            }
                            appendJsonValue(sb, null, element, indentLevel + 1)
                            i = i2
                        }
                        value = "]"
                    }
                }
            }
            // Primitive text, null and the closing brace or bracket all end up here; strings are
            // written unquoted and unescaped.
            sb!!.append(value)
        }
    }
}
