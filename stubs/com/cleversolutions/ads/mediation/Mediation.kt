// Stand-in for the mediation SDK that loads the adapters; agents report to the host's listener.
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.view.View
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject

object ContextService { lateinit var activity: Activity }

abstract class MediationAgent {
    var isRtbMode = false
    var listener: ((String) -> Unit)? = null
    private var loaded = false
    val contextService = ContextService
    val context get() = contextService.activity
    val adSettings = CAS.settings
    open fun disposeAd() { loaded = false }
    open fun getVersionInfo() = ""
    open fun isAdCached() = loaded
    open fun isAdReady() = loaded
    open fun onExpiring() = report("expired", false)
    open fun onRequestMainThread() {}
    abstract fun requestAd()
    abstract fun showAd()
    fun requestMainThread() = CASHandler.main { onRequestMainThread() }
    fun onAdLoaded() = report("loaded", true)
    fun onAdFailedToLoad(message: String?) = report("failed to load: $message", false)
    fun onAdShown() = report("shown", false)
    fun onAdClicked() = report("clicked")
    fun onAdCompleted() = report("completed")
    fun onAdClosed() = report("closed")
    fun showFailed(message: String, code: Int) = report("show failed: $message ($code)")
    private fun report(event: String, loaded: Boolean = this.loaded) { this.loaded = loaded; listener?.invoke(event) }
}

abstract class MediationBannerAgent : MediationAgent() {
    var size = 0 // 0: standard, 1: leaderboard, 2: medium rectangle
    var view: View? = null
}

class MediationInfo(private val settings: String, val isDemo: Boolean) {
    var loadingMode = 0
    fun readSettings() = JSONObject(settings)
    fun getString(name: String, demoValue: String, defaultValue: String?) =
        if (isDemo) demoValue else readSettings().optString(name).ifEmpty { defaultValue.orEmpty() }
    fun setLoadingModeDefault(mode: Int) { loadingMode = mode }
}

abstract class MediationAdapter(val network: String) {
    var appID = ""
    val settings = CAS.settings
    val contextService = ContextService
    var initResult: Pair<Boolean, String>? = null
    open fun getRequiredVersion() = ""
    open fun getVersionAndVerify() = ""
    open fun prepareSettings(info: MediationInfo) {}
    open fun initInterstitial(info: MediationInfo): MediationAgent? = null
    open fun initRewarded(info: MediationInfo): MediationAgent? = null
    open fun initBanner(info: MediationInfo): MediationBannerAgent? = null
    abstract fun initMain()
    fun getConstValue(className: String, fieldName: String) = Class.forName(className).getField(fieldName).get(null).toString()
    fun onInitialized(success: Boolean, error: String) { initResult = success to error }
}
