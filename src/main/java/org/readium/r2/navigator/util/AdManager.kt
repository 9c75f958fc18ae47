/*
 * Decides whether interstitial, app-open and exit ads may be shown, using timestamps kept in
 * SharedPreferences. init must run first: it opens the preferences, records the process start time
 * and stores the first-use date once. Each check refuses ads on the first-use day and for two
 * minutes after init, then compares elapsed time with a global five-minute gap and a per-type gap.
 * The mark functions write the timestamps those checks read.
 */
package org.readium.r2.navigator.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object AdManager {

    private const val PREF_NAME = "ad_prefs"
    private const val KEY_LAST_AD_TIME = "last_ad_time"
    private const val KEY_LAST_INTERSTITIAL_AD_TIME = "last_interstitial_ad_time"
    private const val KEY_LAST_EXIT_AD_TIME = "last_exit_ad_time"
    private const val KEY_LAST_APP_OPEN_AD_TIME = "last_app_open_ad_time"
    private const val KEY_FIRST_USE_DATE = "first_use_date"

    /**
     * Assigned only in init; any other call made before init throws, since the lateinit property
     * is still unset.
     */
    private lateinit var prefs: SharedPreferences

    // 全局最小间隔（防止两个广告频繁弹）
    private val GLOBAL_COOLDOWN = TimeUnit.MINUTES.toMillis(5)

    // 每种广告自己的限制间隔
    private val TYPE_COOLDOWNS = mapOf(
        "interstitial" to TimeUnit.MINUTES.toMillis(10),
        "app-open" to TimeUnit.MINUTES.toMillis(10),
        "exit" to TimeUnit.MINUTES.toMillis(5)
    )

    // 记录 App 启动时间
    private var appStartTime: Long = 0
    private val APP_LAUNCH_DELAY = TimeUnit.MINUTES.toMillis(2)

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        appStartTime = System.currentTimeMillis()

        // 记录首次使用日期
        if (!prefs.contains(KEY_FIRST_USE_DATE)) {
            prefs.edit { putString(KEY_FIRST_USE_DATE, currentDate()) }
        }
    }

    private fun isFirstTimeUser(): Boolean {
        val firstDate = prefs.getString(KEY_FIRST_USE_DATE, null)
        // Compares formatted date strings, so the user counts as first-time until the local date
        // string differs from the stored one.
        return firstDate == null || firstDate == currentDate()
    }

    private fun canShowAd(type: String = "generic"): Boolean {
        val now = System.currentTimeMillis()
        val timeSinceStart = now - appStartTime

        if (isFirstTimeUser()) return false
        if (timeSinceStart < APP_LAUNCH_DELAY) return false

        val lastGlobal = prefs.getLong(KEY_LAST_AD_TIME, 0)
        // Missing keys read as 0, so when no ad has been recorded, now minus 0 far exceeds the
        // cooldown and this check passes.
        if (now - lastGlobal < GLOBAL_COOLDOWN) return false

        // A type with no entry in the map gets a cooldown of 0, so only the global gap and the
        // launch rules apply to it.
        val specificCooldown = TYPE_COOLDOWNS[type] ?: 0L
        val specificKey = getAdTypeKey(type)
        val lastSpecific = prefs.getLong(specificKey, 0)
        if (now - lastSpecific < specificCooldown) return false

        return true
    }

    private fun markAdShown(type: String = "generic") {
        val now = System.currentTimeMillis()
        prefs.edit {
            putLong(KEY_LAST_AD_TIME, now)
            putLong(getAdTypeKey(type), now)
        }
    }

    fun markInterstitialAdShown() {
        markAdShown("interstitial")
    }

    /**
     * Writes only the exit key, so an exit ad does not start the global gap for interstitial or
     * app-open ads.
     */
    fun markExitAdShown() {
        val now = System.currentTimeMillis()
        prefs.edit {
            putLong(getAdTypeKey("exit"), now)
        }
    }

    fun markAppOpenAdShown() {
        markAdShown("app-open")
    }

    fun canShowInterstitialAd(): Boolean {
        return canShowAd("interstitial")
    }

    fun canShowExitAd(): Boolean {
        // Exit 特殊逻辑：不受全局间隔限制
        val now = System.currentTimeMillis()
        val timeSinceStart = now - appStartTime

        if (isFirstTimeUser()) return false
        if (timeSinceStart < APP_LAUNCH_DELAY) return false

        val cooldown = TYPE_COOLDOWNS["exit"] ?: 0L
        val key = getAdTypeKey("exit")
        val lastTime = prefs.getLong(key, 0)

        // An exit ad marked 4 minutes ago gives 240000 ms, below the 300000 ms cooldown, so this
        // returns false; at 5 minutes it returns true.
        return now - lastTime >= cooldown
    }

    fun canShowAppOpenAd(): Boolean {
        return canShowAd("app-open")
    }

    private fun getAdTypeKey(type: String): String {
        return when (type) {
            "interstitial" -> KEY_LAST_INTERSTITIAL_AD_TIME
            "exit" -> KEY_LAST_EXIT_AD_TIME
            "app-open" -> KEY_LAST_APP_OPEN_AD_TIME
            else -> "last_${type}_ad_time"
        }
    }

    private fun currentDate(): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return format.format(Date())
    }
}
