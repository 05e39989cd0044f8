/*
 * Runs the adapters under Robolectric as a host would: the helpers set global host state, request
 * or show an ad, then drain the main looper so that callbacks the stubs post there have run before
 * the next step. Example prints each agent's events; AdaptersTest joins them into one string and
 * compares it with the exact expected sequence.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.adapters.mintegral.MintegralRewardAgent
import com.cleversolutions.adapters.mopub.MopubAdapter
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.*
import com.mbridge.msdk.mbbid.out.notices
import com.mbridge.msdk.out.lastPlayMuted
import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubView
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*

// The host's part, shared with the tests.
internal fun idle() = Shadows.shadowOf(Looper.getMainLooper()).idle()
/**
 * The listener must be set before requestAd, because load callbacks report through it, and idle
 * runs them before this returns.
 */
internal fun <T : MediationAgent> T.load(log: (String) -> Unit) = apply { listener = log; requestAd(); idle() }
internal fun <T : MediationAgent> T.show() = apply { showAd(); idle() }
/**
 * idle runs whatever initMain posted to the main looper before initResult is read.
 */
internal fun MopubAdapter.start(info: MediationInfo) = apply { prepareSettings(info); initMain(); idle() }
internal fun host(tagged: Int = 0, muted: Boolean = false, age: Int = 0, gender: Int = 0) {
    ContextService.activity = Robolectric.buildActivity(Activity::class.java).get()
    CAS.settings.apply { taggedAudience = tagged; mutedAdSounds = muted }
    CAS.targetingOptions.apply { this.age = age; this.gender = gender }
}

// The start: plays the host, printing each ad's events.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        host(muted = true, age = 25, gender = 1)
        val info = MediationInfo("""{"inter_Id":"i","reward_Id":"r","banner_Id":"b"}""", false)
        val adapter = MopubAdapter().start(info)
        println("MoPub initialized: ${adapter.initResult}, SDK ${adapter.getVersionAndVerify()}")
        for (agent in listOf(adapter.initRewarded(info), adapter.initInterstitial(info), adapter.initBanner(info), MintegralRewardAgent("placement", 1)))
            agent.load { println("${agent.javaClass.simpleName}: $it") }.show()
    }
}

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    private var events = ""
    private val log: (String) -> Unit = { events += "$it; " }
    private val info = MediationInfo("""{"banner_Id":"b","reward_Id":"r","inter_Id":"i"}""", false)
    private fun start(json: String = """{"inter_Id":"i"}""") = MopubAdapter().start(MediationInfo(json, false))

    @Before
    fun setUp() {
        host()
        // Clears the MoPub stub's start-up state so that each test begins with the SDK not
        // initialized.
        MoPub.configuration = null
    }

    @Test
    fun mopubInitializes() {
        assertEquals(false to "Missing or Invalid MoPub Ad Unit ID", start("{}").initResult)
        val adapter = start("""{"reward_Id":"r","banner_Id":"b"}""")
        // The expected text shows appID as b, then initResult as a Pair with an empty error, which
        // prints as (true, ), then the SDK version.
        assertEquals("b (true, ) 5.17.0", "${adapter.appID} ${adapter.initResult} ${adapter.getVersionAndVerify()}")
        host(tagged = 1)
        assertEquals(false, start().initResult?.first)
    }

    @Test
    fun mopubRewarded() {
        // The second show fails because the first one removed the unit from the stub's loaded map.
        start().initRewarded(info).load(log).show().show()
        assertEquals("loaded; shown; completed; closed; show failed: NO_AD_LOADED (0); ", events)
    }

    @Test
    fun mopubInterstitial() {
        start().initInterstitial(info).load(log).show()
        assertEquals("loaded; shown; closed; ", events)
    }

    @Test
    fun mopubBanner() {
        // The first load uses the standard unit b. Size 1 switches to the leaderboard unit, which
        // is empty for this info, so the second load fails.
        start().initBanner(info).load(log).apply { size = 1 }.load(log)
        assertEquals("loaded; failed to load: MISSING_AD_UNIT_ID; ", events)
    }

    @Test
    fun mopubTargeting() {
        host(age = 25, gender = 1)
        assertEquals("gmext,m_age:25,m_gender:m", (start().initBanner(info).load(log).view as MoPubView).keywords)
    }

    @Test
    fun mintegralRewarded() {
        // notices is a global list, so entries left by earlier tests are cleared.
        notices.clear()
        // An empty placement makes the stub's requestBid fail with No bid for /7.
        MintegralRewardAgent("", 7).load(log)
        host(muted = true)
        MintegralRewardAgent("p", 7).load(log).apply { onExpiring() }.load(log).show().show()
        // Each of the two successful loads sends one win notice, and the muted host setting
        // reaches the player.
        assertEquals("2 true", "${notices.count { it.startsWith("win ") }} $lastPlayMuted")
        assertEquals("failed to load: No bid for /7; loaded; expired; loaded; shown; completed; closed; show failed: No video loaded (0); ", events)
    }
}
