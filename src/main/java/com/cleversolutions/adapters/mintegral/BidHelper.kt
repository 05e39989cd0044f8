/*
 * Fetches a bid in the background on the first prepareBid call and returns null. When the bid
 * arrives, it is stored with fresh flags and agent.requestMainThread is called, and the next
 * prepareBid returns its token.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.*

// Holds the agent's bid: each is loaded once, and one that never won is lost on clear.
internal class BidHelper(private val agent: MediationAgent) {

    private var bid: BidResponse? = null
    private var used = false
    private var won = false

    fun prepareBid(params: CommonBidRequestParams): String? {
        // The used flag lets a stored token go out once; a second call asks for a fresh bid.
        if (bid != null && !used) return bid?.token.also { used = true }
        requestBid(params) { response, error ->
            if (response == null) agent.onAdFailedToLoad(error)
            else { bid = response; used = false; won = false; agent.requestMainThread() }
        }
        return null
    }

    fun onLoad(context: Context) { bid?.sendWinNotice(context); won = true }

    fun clear(context: Context) { if (!won) bid?.sendLossNotice(context); bid = null }
}
