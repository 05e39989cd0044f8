/*
 * Connects MoPub to the mediation layer. It picks an app id from the settings, initializes the SDK
 * on the main thread, and creates interstitial, rewarded and banner agents. The SDK sends all
 * rewarded callbacks to one global listener keyed by ad unit id. The adapter therefore keeps each
 * rewarded agent in a map and passes every callback to the agent with the matching id, ignoring
 * ids that have no agent. prepareSettings must set appID before initMain checks it.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds

/**
 * Implementing () -> Unit lets the adapter post itself to CASHandler.main, and invoke then runs
 * initSdk.
 */
class MopubAdapter : MediationAdapter("MoPub"), SdkInitializationListener, MoPubRewardedAdListener, () -> Unit {

    companion object {
        // Builds the keyword string from the global targeting options
        fun buildTargetingString(): String {
            val sb = StringBuilder()
            // With no age or gender set, the result is the empty string instead of the prefix
            // alone.
            var hasBody = false
            sb.append("gmext")
            sb.append(',')
            val options = CAS.targetingOptions
            if (options.location != null) {
                hasBody = true
            }
            if (options.age > 0) {
                hasBody = true
                sb.append("m_age:${options.age}")
            }
            sb.append(',')
            when (options.gender) {
                1 -> {
                    hasBody = true
                    sb.append("m_gender:m")
                }
                2 -> {
                    hasBody = true
                    sb.append("m_gender:f")
                }
            }
            // Worked examples: age 25 and gender 2 give "gmext,m_age:25,m_gender:f", while age 0
            // and gender 1 give "gmext,,m_gender:m".
            return if (hasBody) sb.toString() else ""
        }
    }

    /**
     * Keyed by ad unit id and written only on the main thread. If two agents share a unit id, the
     * later one replaces the earlier.
     */
    private val rewardAgents = mutableMapOf<String, MopubRewardedAgent>()

    override fun getRequiredVersion() = "5.17.0"
    override fun getVersionAndVerify() = getConstValue("com.mopub.common.MoPub", "SDK_VERSION")

    override fun prepareSettings(info: MediationInfo) {
        // This is set before any early return, so it applies on every call.
        info.setLoadingModeDefault(2)
        // An app id that is already set is kept. Otherwise the demo id is used, or else the first
        // non-empty value of inter, banner and reward ids.
        if (appID.isNotEmpty()) return
        if (info.isDemo) {
            appID = "b195f8dd8ded45fe847ad89ed1d016da"
            return
        }
        val settings = info.readSettings()
        appID = settings.optString("inter_Id")
        if (appID.isNotEmpty()) return
        appID = settings.optString("banner_Id")
        if (appID.isNotEmpty()) return
        appID = settings.optString("reward_Id")
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val adUnit = info.getString("inter_Id", "24534e1901884e398f1253216226017e", null)
        return MopubInterstitialAgent(adUnit)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val adUnit = info.getString("reward_Id", "920b6145fb1546cf8b5cf2ac34638bb7", null)
        val agent = MopubRewardedAgent(adUnit)
        // Registration is posted to the main thread, so the agent gets callbacks only once this
        // block has run.
        CASHandler.main {
            rewardAgents[agent.adUnitId] = agent
        }
        return agent
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (info.isDemo) {
            return MopubBannerAgent(
                "b195f8dd8ded45fe847ad89ed1d016da",
                "b195f8dd8ded45fe847ad89ed1d016da",
                "252412d5e9364a05ab77d9396346d73d"
            )
        }
        // optString gives empty strings for missing keys, so any of the three banner units may be
        // empty.
        val settings = info.readSettings()
        val adUnit = settings.optString("banner_Id")
        val leadUnit = settings.optString("banner_leadId")
        val mrecUnit = settings.optString("banner_mrecId")
        return MopubBannerAgent(adUnit, leadUnit, mrecUnit)
    }

    override fun initMain() {
        // 1: audience tagged for children
        if (settings.taggedAudience == 1) {
            onInitialized(false, "Not allowed to tagged for children apps")
            return
        }
        // When the SDK is already up, only the listener is bound, so rewarded callbacks reach
        // rewardAgents.
        if (MoPub.isSdkInitialized()) {
            MoPubRewardedAds.setRewardedAdListener(this)
            onInitialized(true, "")
            return
        }
        // If this is empty, prepareSettings found no configured id.
        if (appID.isEmpty()) {
            onInitialized(false, "Missing or Invalid MoPub Ad Unit ID")
            return
        }

        contextService.activity
        // Posts this adapter with zero delay, so initSdk runs on the main thread.
        CASHandler.main(0L, this)
    }

    override fun invoke() {
        initSdk()
    }

    override fun onInitializationFinished() {
        // The listener is set only after initialization finishes.
        MoPubRewardedAds.setRewardedAdListener(this)
        onInitialized(true, "")
    }

    override fun onRewardedAdClicked(adUnitId: String) {
        rewardAgents[adUnitId]?.onAdClicked()
    }

    override fun onRewardedAdClosed(adUnitId: String) {
        rewardAgents[adUnitId]?.onAdClosed()
    }

    override fun onRewardedAdCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
        // One completion can cover several units, and each registered agent is told. The reward
        // value is not used.
        adUnitIds.forEach { adUnit ->
            rewardAgents[adUnit]?.onAdCompleted()
        }
    }

    override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        rewardAgents[adUnitId]?.onAdFailedToLoad(errorCode.name)
    }

    override fun onRewardedAdLoadSuccess(adUnitId: String) {
        rewardAgents[adUnitId]?.onAdLoaded()
    }

    override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
        rewardAgents[adUnitId]?.showFailed(errorCode.name, 0)
    }

    override fun onRewardedAdStarted(adUnitId: String) {
        rewardAgents[adUnitId]?.onAdShown()
    }

    fun initSdk() {
        // A throwable from initializeSdk is reported as a failed init with its text. Success
        // arrives later through onInitializationFinished.
        try {
            MoPub.initializeSdk(contextService.activity, SdkConfiguration
                .Builder(appID)
                .withLogLevel(if (settings.debugMode) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE)
                .build(), this)
        } catch (ex: Throwable) {
            onInitialized(false, ex.toString())
        }
    }
}
