package com.meldetro.box

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.meldetro.box.data.db.AppDatabase
import org.junit.BeforeClass
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.robolectric.shadows.ShadowLooper

/** The activity's screen as drawn (with GraphicsMode NATIVE). */
fun screenshot(activity: Activity): Bitmap {
    val view = activity.window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

/** Drives MainActivity on Robolectric against the channel server stub, as its user would. */
abstract class AppTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() = StubServer.start()

        /** Each test starts with an empty database: the app keeps one instance per process. */
        fun clearDatabase() {
            val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
            Thread { db.clearAllTables() }.apply { start() }.join()
        }
    }

    @get:Rule val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>().also { clearDatabase() }

    /** Waits until the splash has passed and the dashboard shows the channels. */
    fun awaitDashboard() {
        compose.mainClock.advanceTimeBy(2700)
        awaitText("News One")
    }

    fun awaitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) { shows(text, substring) }

    fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text)).onFirst()

    fun button(description: String): SemanticsNodeInteraction = compose.onAllNodes(hasContentDescription(description)).onFirst()

    /**
     * Lets up to [maxMillis] of device time pass, on the main looper's clock (the player's) and on
     * Compose's clock alike, until [condition] holds; true if it came to hold.
     */
    fun advanceUntil(maxMillis: Long, condition: () -> Boolean = { false }): Boolean {
        var passed = 0L
        while (passed < maxMillis) {
            if (condition()) return true
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
            passed += 250
        }
        return condition()
    }

    /** Whether a text or a button's description is on screen. */
    fun shows(text: String, substring: Boolean = false) = compose.onAllNodes(
        hasText(text, substring) or hasContentDescription(text, substring)
    ).fetchSemanticsNodes().isNotEmpty()

    /** Plays a channel from the dashboard's "All" grid. */
    fun play(name: String) {
        node(name).performClick()
        compose.waitForIdle()
    }

    val player: ExoPlayer get() = findPlayerView(compose.activity.window.decorView)!!.player as ExoPlayer

    private fun findPlayerView(view: View): PlayerView? = when (view) {
        is PlayerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPlayerView(view.getChildAt(it)) }
        else -> null
    }
}
