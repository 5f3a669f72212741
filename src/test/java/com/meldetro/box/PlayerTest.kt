/*
 * Drives MainActivity's player screen through the compose rule, player and helpers inherited from
 * AppTest. It covers landscape playback with controls that hide and come back, zapping with
 * wrap-around and its record in the recent list, the channel list overlay, retries on a missing
 * stream, and Back. Each test starts with awaitDashboard and play. The press helper sends a key to
 * the root and waits for idle. assertPlaying checks both the on-screen title and the URI handed to
 * the player, and recents reads names from the app's Room database.
 */
package com.meldetro.box

import android.content.pm.ActivityInfo
import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.hls.HlsManifest
import com.meldetro.box.data.db.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {
    private fun press(key: Key) {
        compose.onRoot().performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    /** The player's title (the first text of its screen) and the URL that the player got. */
    private fun assertPlaying(name: String) {
        // Child 0 of the root must carry a Text property, or this lookup throws.
        assertEquals(name, compose.onRoot().onChildAt(0).fetchSemanticsNode().config[SemanticsProperties.Text].first().text)
        assertEquals("http://localhost:8080" + mapOf(
            "News One" to "/streams/news.m3u8", "Sports Arena" to "/streams/sports.m3u8", "Kids Corner" to "/streams/kids.m3u8",
            "Music Hits" to "/play.php?stream=music", "Movie Night" to "/streams/movies.m3u8"
        )[name], player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    private fun recents() = runBlocking {
        // Takes only the first emission of the Flow, which is the list as stored now, in the DAO's
        // order.
        AppDatabase.getDatabase(compose.activity).channelDao().getRecentChannels().first().map { it.name }
    }

    /** The Back key as the device sends it: down, then a tracked up. */
    private fun pressBackKey() {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        compose.activity.dispatchKeyEvent(down)
        // changeAction keeps the down event's key code and times, and FLAG_TRACKING marks the up
        // as ending a tracked press. Both events go to the activity directly, not through the
        // compose root.
        compose.activity.dispatchKeyEvent(KeyEvent.changeFlags(KeyEvent.changeAction(down, KeyEvent.ACTION_UP), KeyEvent.FLAG_TRACKING))
    }

    private val listTitle = "Danh sách kênh"

    @Test
    fun playingAChannelShowsItFullScreenWithControls() {
        awaitDashboard()
        play("News One")
        assertPlaying("News One")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        // An HLS manifest appearing within the 5_000 budget shows that the .m3u8 URL took the HLS
        // path.
        assertTrue(advanceUntil(5_000) { player.currentManifest is HlsManifest })

        // Pausing first makes each toggle observable: the on-screen button and then the
        // MediaPlayPause key must each set playWhenReady back to true.
        player.pause()
        button("Play Pause").performClick()
        assertTrue(player.playWhenReady)
        player.pause()
        press(Key.MediaPlayPause)
        assertTrue(player.playWhenReady)

        // The controls must hide on their own without input, and then a tap on the root brings Go
        // Back back.
        assertTrue(advanceUntil(6_000) { !shows("Go Back") })
        compose.onRoot().performClick()
        compose.waitForIdle()
        button("Go Back").assertIsDisplayed()
    }

    @Test
    fun zappingWrapsThroughTheListAndRecordsEachStep() {
        awaitDashboard()
        play("News One")
        // Starting from News One, Next gives Sports Arena. Two Previous steps then go Sports Arena
        // to News One to Movie Night, wrapping past the start, so Movie Night is last in the list.
        button("Next Channel").performClick()
        assertPlaying("Sports Arena")
        advanceUntil(250)
        button("Previous Channel").performClick()
        advanceUntil(250)
        button("Previous Channel").performClick()
        assertPlaying("Movie Night")
        advanceUntil(250)
        // DirectionUp acts as next and DirectionDown as previous, so Up wraps from Movie Night to
        // News One.
        press(Key.DirectionUp)
        assertPlaying("News One")
        advanceUntil(250)
        press(Key.DirectionDown)
        assertPlaying("Movie Night")
        advanceUntil(250)
        // Each channel appears once, newest first: Movie Night was played last, News One before
        // it, then Sports Arena. Repeated plays add no extra entries.
        assertEquals(listOf("Movie Night", "News One", "Sports Arena"), recents())
    }

    @Test
    fun channelListOpensPlaysAPickAndClosesByKeyOrTimeout() {
        awaitDashboard()
        play("News One")
        // DirectionRight opens the list over the player, and picking Kids Corner must both close
        // the list and play that channel.
        press(Key.DirectionRight)
        assertTrue(shows(listTitle))
        node("Kids Corner").performClick()
        assertTrue(advanceUntil(1_000) { !shows(listTitle) })
        assertPlaying("Kids Corner")

        // Once reopened with the Kênh button, the list must close on either Back or Menu.
        for (closeKey in listOf(Key.Back, Key.Menu)) {
            button("Kênh").performClick()
            assertTrue(advanceUntil(1_000) { shows(listTitle) })
            press(closeKey)
            assertTrue(advanceUntil(1_000) { !shows(listTitle) })
        }

        // Left without input, the list is still open after 5_500 and closes by itself within 2_000
        // more.
        press(Key.DirectionRight)
        advanceUntil(5_500)
        assertTrue(shows(listTitle))
        assertTrue(advanceUntil(2_000) { !shows(listTitle) })
    }

    @Test
    fun keysWhileTheListIsOpenReachItAndAnyKeyShowsHiddenControls() {
        awaitDashboard()
        play("News One")
        press(Key.DirectionRight)
        // While the list is open, Up and Down go to the list instead of zapping, so News One keeps
        // playing.
        press(Key.DirectionUp)
        press(Key.DirectionDown)
        assertTrue(shows(listTitle))
        assertPlaying("News One")
        // Here Back closes only the list; the player stays on News One.
        press(Key.Back)
        assertTrue(advanceUntil(7_000) { !shows("Go Back") })
        // A key with no player role still reveals the hidden controls and leaves the channel
        // unchanged.
        press(Key.A)
        button("Go Back").assertIsDisplayed()
        assertPlaying("News One")
    }

    @Test
    fun aStreamTheServerLacksIsRetriedThreeTimesThenShowsErrorWithRetry() {
        awaitDashboard()
        play("Movie Night")
        var errors = 0
        // The listener is added after play, so it counts every error reported from then on. Four
        // errors means the first failure plus three retries.
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) { errors++ }
        })
        assertTrue(advanceUntil(60_000) { shows("Retry") })
        assertEquals(4, errors)
        assertTrue(shows("Kêu !..."))
        node("Retry").performClick()
        compose.waitForIdle()
        assertFalse(shows("Retry"))
        // Retry starts loading again, so the error view is gone and the player is buffering.
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
    }

    @Test
    fun backStopsThePlayerAndReturnsToTheDashboard() {
        awaitDashboard()
        // Runs the same checks for the hardware Back key and for the Go Back button, starting
        // playback from the dashboard each time.
        for (goBack in listOf({ pressBackKey() }, { button("Go Back").performClick() })) {
            play("News One")
            // Holds the instance that played, so its release can be checked after going back.
            val playing = player
            goBack()
            compose.waitForIdle()
            assertTrue(playing.isReleased)
            node("Live TV").assertIsDisplayed()
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
            // Back from the player is handled inside the app and does not finish the activity.
            assertFalse(compose.activity.isFinishing)
        }
    }
}
