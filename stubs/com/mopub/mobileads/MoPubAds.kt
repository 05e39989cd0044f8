// Stand-in for the MoPub SDK (an ad service, not served here): ads.
package com.mopub.mobileads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.mopub.common.*

enum class MoPubErrorCode { NOT_INITIALIZED, MISSING_AD_UNIT_ID, NO_AD_LOADED }

/**
 * Fetches no ad: it fails only when the SDK is uninitialised or the unit ID is empty, and
 * otherwise succeeds.
 */
private fun load(adUnitId: String, answer: (MoPubErrorCode?) -> Unit) = onMain {
    answer(if (!MoPub.isSdkInitialized()) MoPubErrorCode.NOT_INITIALIZED else if (adUnitId.isEmpty()) MoPubErrorCode.MISSING_AD_UNIT_ID else null)
}

interface MoPubRewardedAdListener {
    fun onRewardedAdClicked(adUnitId: String)
    fun onRewardedAdClosed(adUnitId: String)
    fun onRewardedAdCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward)
    fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode)
    fun onRewardedAdLoadSuccess(adUnitId: String)
    fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode)
    fun onRewardedAdStarted(adUnitId: String)
}

object MoPubRewardedAds {
    private var listener: MoPubRewardedAdListener? = null
    val loaded = mutableMapOf<String, String>()
    fun setRewardedAdListener(listener: MoPubRewardedAdListener) { this.listener = listener }
    fun loadRewardedAd(adUnitId: String, keywords: String) = load(adUnitId) {
        if (it == null) loaded[adUnitId] = keywords
        listener?.run { if (it == null) onRewardedAdLoadSuccess(adUnitId) else onRewardedAdLoadFailure(adUnitId, it) }
    }
    /**
     * Plays nothing: it reports start, a reward of 1 labelled with the unit ID, and then close,
     * all at once.
     */
    fun showRewardedAd(adUnitId: String) = onMain {
        listener?.run {
            if (loaded.remove(adUnitId) == null) return@run onRewardedAdShowError(adUnitId, MoPubErrorCode.NO_AD_LOADED)
            onRewardedAdStarted(adUnitId)
            onRewardedAdCompleted(mutableSetOf(adUnitId), MoPubReward(adUnitId, 1))
            onRewardedAdClosed(adUnitId)
        }
    }
}

class MoPubInterstitial(val activity: Activity, private val adUnitId: String) {
    interface InterstitialAdListener {
        fun onInterstitialLoaded()
        fun onInterstitialFailed(errorCode: MoPubErrorCode)
        fun onInterstitialShown()
        fun onInterstitialClicked()
        fun onInterstitialDismissed()
    }
    var keywords = ""
    var interstitialAdListener: InterstitialAdListener? = null
    private var ready = false
    fun load() = load(adUnitId) {
        ready = it == null
        interstitialAdListener?.run { if (it == null) onInterstitialLoaded() else onInterstitialFailed(it) }
    }
    /**
     * Displays nothing; a ready ad reports shown and then dismissed immediately.
     */
    fun show() = ready.also {
        ready = false
        if (it) onMain { interstitialAdListener?.run { onInterstitialShown(); onInterstitialDismissed() } }
    }
}

class MoPubView(context: Context) : FrameLayout(context) {
    interface BannerAdListener {
        fun onBannerLoaded(banner: MoPubView)
        fun onBannerFailed(errorCode: MoPubErrorCode)
        fun onBannerClicked()
    }
    var adUnitId = ""
    var keywords = ""
    var bannerAdListener: BannerAdListener? = null
    fun loadAd() = load(adUnitId) { bannerAdListener?.run { if (it == null) onBannerLoaded(this@MoPubView) else onBannerFailed(it) } }
}
