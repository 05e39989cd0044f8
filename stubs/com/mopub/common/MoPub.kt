// Stand-in for the MoPub SDK (an ad service, not served here): start-up.
package com.mopub.common

import android.content.Context
import android.os.*
import com.mopub.common.logging.MoPubLog

internal fun onMain(action: () -> Unit) { Handler(Looper.getMainLooper()).post(action) }

object MoPub {
    const val SDK_VERSION = "5.17.0"
    internal var configuration: SdkConfiguration? = null
    fun isSdkInitialized() = configuration != null
    /**
     * Only stores the configuration and reports completion on a later main-thread turn, contacting
     * no server.
     */
    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener) =
        onMain { this.configuration = configuration; listener.onInitializationFinished() }
}

class SdkConfiguration(val appId: String, val logLevel: MoPubLog.LogLevel) {
    class Builder(private val appId: String, private var logLevel: MoPubLog.LogLevel = MoPubLog.LogLevel.NONE) {
        fun withLogLevel(level: MoPubLog.LogLevel) = apply { logLevel = level }
        fun build() = SdkConfiguration(appId, logLevel)
    }
}

interface SdkInitializationListener {
    fun onInitializationFinished()
}

class MoPubReward(val label: String, val amount: Int)
