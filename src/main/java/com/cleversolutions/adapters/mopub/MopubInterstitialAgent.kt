/*
 * Loads and shows a MoPub interstitial, passing each listener callback straight to the agent's
 * matching report method. requestAd replaces the held interstitial, so showAd acts on the latest
 * one.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.*

internal class MopubInterstitialAgent(private val adUnit: String)
    : MediationAgent(), MoPubInterstitial.InterstitialAdListener {

    private var interstitial: MoPubInterstitial? = null

    override fun requestAd() {
        interstitial = MoPubInterstitial(contextService.activity, adUnit).apply {
            keywords = MopubAdapter.buildTargetingString()
            interstitialAdListener = this@MopubInterstitialAgent
            load()
        }
    }

    // A null interstitial and a false return from show, as when nothing is loaded, both end in one
    // show failure.
    override fun showAd() { if (interstitial?.show() != true) showFailed("No ad loaded", 0) }

    override fun onInterstitialLoaded() = onAdLoaded()
    override fun onInterstitialFailed(errorCode: MoPubErrorCode) = onAdFailedToLoad(errorCode.name)
    override fun onInterstitialShown() = onAdShown()
    override fun onInterstitialClicked() = onAdClicked()
    override fun onInterstitialDismissed() = onAdClosed()
}
