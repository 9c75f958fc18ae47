/*
 * Checks AdManager's timing rules using the shared preferences file it reads and a simulated
 * passage of time. No ad shows on the day of first use or within two minutes of init. A shown
 * interstitial or app-open ad blocks every type for five minutes and its own type for ten. The
 * exit ad ignores that five-minute block and does not start one, and calling init again restarts
 * the launch delay.
 */
package org.readium.r2.navigator.util

import android.content.Context
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE)

    /**
     * AdManager reads the wall clock, so time is made to pass by moving the launch time and every
     * stored time back.
     */
    private fun pass(duration: Duration) {
        val launch = AdManager::class.java.getDeclaredField("appStartTime").apply { isAccessible = true }
        // appStartTime is a private field of the AdManager object, reached by reflection; moving
        // it earlier by the duration looks to AdManager as if that much time had passed.
        launch.setLong(AdManager, launch.getLong(AdManager) - duration.toMillis())
        val editor = prefs.edit()
        // Every Long in the file is taken to be a time and moved back too, so cooldowns measured
        // from a shown ad age by the same amount; other values, such as the first-use date string,
        // are kept.
        prefs.all.forEach { (key, value) -> if (value is Long) editor.putLong(key, value - duration.toMillis()) }
        // commit writes at once, so the next AdManager call already sees the shifted times.
        editor.commit()
    }

    /** A user who first opened the app on an earlier day, past the two-minute launch delay. */
    private fun returningUserAfterLaunchDelay() {
        // Written before init, with commit, so the value is in place when init runs.
        prefs.edit().putString("first_use_date", "2000-01-01").commit()
        AdManager.init(context)
        pass(Duration.ofMinutes(2))
    }

    @Test
    fun `an interstitial shows once the user may see ads, then waits`() {
        returningUserAfterLaunchDelay()
        assertTrue(AdManager.canShowInterstitialAd())
        AdManager.markInterstitialAdShown()
        assertFalse(AdManager.canShowInterstitialAd())
    }

    @Test
    fun `no ad on the day of first use nor in the first two minutes`() {
        AdManager.init(context)
        // No first-use date was stored beforehand, and even 30 minutes later no type may show, so
        // this block goes by day, not by elapsed time.
        pass(Duration.ofMinutes(30))
        assertFalse(AdManager.canShowInterstitialAd())
        assertFalse(AdManager.canShowAppOpenAd())
        assertFalse(AdManager.canShowExitAd())

        returningUserAfterLaunchDelay()
        AdManager.init(context)
        // init just restarted the launch delay, so at 119 seconds ads are still held, and one more
        // second reaches the two-minute mark.
        pass(Duration.ofSeconds(119))
        assertFalse(AdManager.canShowInterstitialAd())
        assertFalse(AdManager.canShowExitAd())
        pass(Duration.ofSeconds(1))
        assertTrue(AdManager.canShowInterstitialAd())
        assertTrue(AdManager.canShowExitAd())
    }

    @Test
    fun `a shown ad holds every type for five minutes and its own for ten`() {
        returningUserAfterLaunchDelay()
        AdManager.markInterstitialAdShown()
        assertFalse(AdManager.canShowAppOpenAd())
        // Five minutes ends the global block for the other types, but the interstitial's own
        // ten-minute wait still holds.
        pass(Duration.ofMinutes(5))
        assertTrue(AdManager.canShowAppOpenAd())
        assertFalse(AdManager.canShowInterstitialAd())
        pass(Duration.ofMinutes(5))
        assertTrue(AdManager.canShowInterstitialAd())
    }

    @Test
    fun `the exit ad skips the global cooldown and starts none`() {
        returningUserAfterLaunchDelay()
        AdManager.markAppOpenAdShown()
        // The app-open ad's five-minute global block does not apply to the exit ad.
        assertTrue(AdManager.canShowExitAd())
        AdManager.markExitAdShown()
        assertFalse(AdManager.canShowExitAd())
        pass(Duration.ofMinutes(5))
        assertTrue(AdManager.canShowExitAd())
        // The exit ad started no global block, and the app-open ad's block has run out after these
        // five minutes.
        assertTrue(AdManager.canShowInterstitialAd())
    }
}
