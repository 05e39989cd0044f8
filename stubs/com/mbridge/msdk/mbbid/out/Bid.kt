// Stand-in for the Mintegral SDK (an ad service, not served here): bidding.
package com.mbridge.msdk.mbbid.out

import android.content.Context
import android.os.*
import java.util.UUID

internal fun onMain(action: () -> Unit) { Handler(Looper.getMainLooper()).post(action) }

internal val openTokens = mutableMapOf<String, String>()
val notices = mutableListOf<String>()

class CommonBidRequestParams(private val placementId: String, private val unitId: String) {
    fun getmPlacementId() = placementId
    fun getmUnitId() = unitId
}

/**
 * Grants a random UUID token with no network auction and fails only on an empty placement or unit
 * ID.
 */
fun requestBid(params: CommonBidRequestParams, listener: (BidResponse?, String) -> Unit) = onMain {
    val key = "${params.getmPlacementId()}/${params.getmUnitId()}"
    if (params.getmPlacementId().isEmpty() || params.getmUnitId().isEmpty()) return@onMain listener(null, "No bid for $key")
    val token = UUID.randomUUID().toString()
    listener(BidResponse(token).also { openTokens[token] = key }, "")
}

class BidResponse(val token: String) {
    fun sendWinNotice(context: Context) = notices.add("win $token")
    fun sendLossNotice(context: Context) = notices.add("loss $token")
}
