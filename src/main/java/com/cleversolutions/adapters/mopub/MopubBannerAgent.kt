/*
 * Loads a MoPub banner for the host, making a new MoPubView on each requestAd. The view reaches
 * the host only through onBannerLoaded, which stores it in view before reporting the load.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mopub.mobileads.*

internal class MopubBannerAgent(private val adUnit: String, private val leadUnit: String, private val mrecUnit: String)
    : MediationBannerAgent(), MoPubView.BannerAdListener {

    override fun requestAd() {
        MoPubView(context).apply {
            // A size of 1 takes the leaderboard unit and 2 the medium rectangle one; any other
            // value takes the standard unit.
            adUnitId = when (size) { 1 -> leadUnit; 2 -> mrecUnit; else -> adUnit }
            keywords = MopubAdapter.buildTargetingString()
            bannerAdListener = this@MopubBannerAgent
            loadAd()
        }
    }

    // The host places the loaded view.
    override fun showAd() {}

    override fun onBannerLoaded(banner: MoPubView) { view = banner; onAdLoaded() }
    override fun onBannerFailed(errorCode: MoPubErrorCode) = onAdFailedToLoad(errorCode.name)
    override fun onBannerClicked() = onAdClicked()
}
