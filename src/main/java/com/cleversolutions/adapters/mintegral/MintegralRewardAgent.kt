/*
 * Runs a bid-based rewarded video. requestAd moves to the main thread, where onRequestMainThread
 * gets a bid payload from BidHelper and, if there is one, builds a handler, registers this agent
 * as its listener and loads from the bid. The handler's callbacks are passed on to the
 * MediationAgent lifecycle: loaded, shown, clicked, completed, closed and failed. The handler is
 * created on each request and cleared by disposeAd.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardAgent(placementId: String, unitId: Int)
    : MediationAgent(), RewardVideoListener {

    private val bidHelper = BidHelper(this)
    private var rewardVideoHandler: MBBidRewardVideoHandler? = null
    /**
     * Built once from the constructor arguments, with the unit id turned into a string, then
     * reused for every request and handler.
     */
    private val requestParams = CommonBidRequestParams(placementId, unitId.toString())

    init {
        isRtbMode = true
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached before the reference is dropped, so the old handler can no
        // longer call back into this agent.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    override fun getVersionInfo(): String {
        return "MAL_15.5.31"
    }

    override fun isAdCached(): Boolean {
        // After disposeAd this is false, whatever the base state says.
        return super.isAdCached() && rewardVideoHandler != null
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady()
                && rewardVideoHandler?.isBidReady() == true
    }

    override fun onAdClose(isCompleteView: Boolean, rewardName: String?, rewardAmount: Float) {
        // Completion is reported only for a full view, and always before the close.
        if (isCompleteView) onAdCompleted()
        onAdClosed()
    }
    override fun onAdShow() {
        onAdShown()
    }
    override fun onEndcardShow(placementId: String, unitId: String) {}
    override fun onExpiring() {
        bidHelper.clear(context)
        super.onExpiring()
    }
    override fun onLoadSuccess(placementId: String?, unitId: String?) {}

    override fun onRequestMainThread() {
        // A null payload ends the request here, with no handler created and no load started.
        val adm = bidHelper.prepareBid(requestParams) ?: return

        val rewardedVideo = MBBidRewardVideoHandler(requestParams.getmPlacementId(), requestParams.getmUnitId())
        rewardedVideo.setRewardVideoListener(this)
        if (adSettings.mutedAdSounds) {
            // 1 plays the video muted
            rewardedVideo.playVideoMute(1)
        }
        // The handler is stored before loadFromBid, so isAdCached, isAdReady and disposeAd see it
        // while the load is in flight.
        rewardVideoHandler = rewardedVideo
        rewardedVideo.loadFromBid(adm)
    }

    override fun onShowFail(error: String) {
        showFailed(error, 0)
    }
    override fun onVideoAdClicked(placementId: String, unitId: String) {
        onAdClicked()
    }
    override fun onVideoComplete(placementId: String, unitId: String) {}
    override fun onVideoLoadFail(error: String) {
        onAdFailedToLoad(error)
    }

    override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {
        // BidHelper is told about the load before the agent reports it as loaded.
        bidHelper.onLoad(context)
        onAdLoaded()
    }
    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        rewardVideoHandler!!.showFromBid("")
    }
}
