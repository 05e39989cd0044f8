// Stand-in for the Mintegral SDK (an ad service, not served here): rewarded video by bid.
package com.mbridge.msdk.out

import com.mbridge.msdk.mbbid.out.*

var lastPlayMuted: Boolean? = null

interface RewardVideoListener {
    fun onAdClose(isCompleteView: Boolean, rewardName: String?, rewardAmount: Float)
    fun onAdShow()
    fun onEndcardShow(placementId: String, unitId: String)
    fun onLoadSuccess(placementId: String?, unitId: String?)
    fun onShowFail(error: String)
    fun onVideoAdClicked(placementId: String, unitId: String)
    fun onVideoComplete(placementId: String, unitId: String)
    fun onVideoLoadFail(error: String)
    fun onVideoLoadSuccess(placementId: String?, unitId: String?)
}

class MBBidRewardVideoHandler(private val placementId: String, private val unitId: String) {
    private var listener: RewardVideoListener? = null
    private var muted = false
    private var ready = false
    fun setRewardVideoListener(listener: RewardVideoListener?) { this.listener = listener }
    fun playVideoMute(mute: Int) { muted = mute == 1 }
    fun isBidReady() = ready
    fun loadFromBid(token: String) = onMain {
        ready = openTokens.remove(token, "$placementId/$unitId")
        listener?.run { if (ready) onVideoLoadSuccess(placementId, unitId) else onVideoLoadFail("No open bid for this token") }
    }
    /**
     * Plays nothing and ignores userId: a loaded ad reports show and then close at once, as a
     * completed view with the unit ID as reward name and amount 1.
     */
    fun showFromBid(userId: String) = onMain {
        listener?.run {
            if (!ready) return@run onShowFail("No video loaded")
            ready = false
            lastPlayMuted = muted
            onAdShow()
            onAdClose(true, unitId, 1f)
        }
    }
}
