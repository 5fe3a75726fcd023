/*
 * Splits the raw text on ";" into key-value pairs and keeps resultStatus without its braces. Null
 * or absent input gives null.
 */
package com.huaban.android.muse.models

/**
 * Reads the payment SDK's result, "resultStatus={9000};memo={...};result={...}".
 */
class PayResult(raw: String?) {
    val resultStatus: String? = raw.orEmpty().split(";").associate {
        it.substringBefore("=") to it.substringAfter("=").removePrefix("{").removeSuffix("}")
    }["resultStatus"]
}
