/*
 * Loads and shows a MoPub rewarded ad through static MoPubRewardedAds calls keyed by ad unit id,
 * and registers no listener of its own.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubRewardedAds

internal class MopubRewardedAgent(val adUnitId: String) : MediationAgent() {
    override fun requestAd() = MoPubRewardedAds.loadRewardedAd(adUnitId, MopubAdapter.buildTargetingString())
    override fun showAd() = MoPubRewardedAds.showRewardedAd(adUnitId)
}
