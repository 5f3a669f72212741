/*
 * Robolectric tests that drive MainActivity against the stub channel server through loading,
 * errors, refresh, search, categories, favorites, history and leaving the app. They find nodes by
 * visible text and content descriptions, count channel requests in the stub's log, and measure the
 * refresh icon's tint in screenshot pixels. Each test starts with a cleared database. The server
 * starts once for the class, so a test that stops it must restart it.
 */
package com.meldetro.box

import android.graphics.Color
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    /**
     * shown() keeps this order, not screen order, so tests that need on-screen order sort by
     * bounds.
     */
    private val allNames = listOf("News One", "Sports Arena", "Kids Corner", "Music Hits", "Movie Night")

    private fun shown() = allNames.filter(::shows)

    /**
     * The API key field carries the label "API key", so excluding nodes with that text, or nodes
     * under it, leaves the search field as the only text input.
     */
    private fun searchField() = compose.onNode(hasSetTextAction() and hasAnyAncestor(hasText("API key")).not() and hasText("API key").not())

    /**
     * The first favorite toggle inside a node holding the channel's name, that is, inside that
     * channel's card or row.
     */
    private fun heartOf(name: String) =
        compose.onAllNodes(hasContentDescription("Toggle favorite status") and hasAnyAncestor(hasText(name))).onFirst()

    /**
     * Counts requests to the channel endpoint by their lines in the stub's log, so a refresh shows
     * up as one more line.
     */
    private fun channelRequests() = File("target/stub-server.log").readLines().count { "/api/channels" in it }

    @Test
    fun startShowsSplashThenDashboard() {
        compose.onNode(hasContentDescription("Splash", substring = true)).assertIsDisplayed()
        awaitDashboard()
        compose.onNode(hasContentDescription("Splash", substring = true)).assertDoesNotExist()
        node("Live TV").assertIsDisplayed()
    }

    /**
     * "Old News" is served but must not appear. With the server stopped, a refresh must show a
     * connection failure; the finally block restarts the server so later tests can still reach it.
     */
    @Test
    fun loadShowsOnlyActiveChannelsAndAnUnreachableServerAsError() {
        awaitDashboard()
        assertEquals(allNames, shown())
        assertFalse(shows("Old News"))
        StubServer.stop()
        try {
            button("Refresh content channels list").performClick()
            awaitText("Failed to connect", substring = true)
        } finally {
            StubServer.start()
        }
    }

    /**
     * A refused key shows the response error, and the log shows the request carried the typed key;
     * putting the right key back reloads the grid.
     */
    @Test
    fun refusedApiKeyShowsErrorAndTheRightOneLoadsAgain() {
        awaitDashboard()
        compose.onNode(hasSetTextAction() and hasText("YOUR_API_KEY")).performTextReplacement("WRONG_KEY")
        node("Apply").performClick()
        awaitText("API response success is false")
        assertTrue(File("target/stub-server.log").readLines().last { "/api/channels" in it }.contains("api_key=WRONG_KEY"))
        compose.onNode(hasSetTextAction() and hasText("WRONG_KEY")).performTextReplacement("YOUR_API_KEY")
        node("Apply").performClick()
        awaitText("News One")
    }

    /** How many pixels of the node are brand red, as drawn on screen. */
    private fun redPixelsIn(node: SemanticsNodeInteraction): Int {
        val bitmap = screenshot(compose.activity)
        val bounds = node.fetchSemanticsNode().boundsInRoot
        // White fails the green test and the dark panel fails the red one, so only the tinted icon
        // counts.
        return (bounds.left.toInt() until bounds.right.toInt()).sumOf { x ->
            (bounds.top.toInt() until bounds.bottom.toInt()).count { y ->
                bitmap.getPixel(x, y).let { Color.red(it) > 150 && Color.green(it) < 90 }
            }
        }
    }

    /**
     * NATIVE graphics mode is needed for view.draw to produce real pixels in the screenshot.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun refreshFetchesTheChannelsAgainWithTheIconTintedMeanwhile() {
        awaitDashboard()
        val before = channelRequests()
        val refresh = button("Refresh content channels list")
        assertEquals(0, redPixelsIn(refresh))
        // One frame after the click, well inside the refresh's 800 ms.
        compose.mainClock.autoAdvance = false
        refresh.performClick()
        // With the clock held, one frame draws the tinted icon without letting the refresh finish.
        compose.mainClock.advanceTimeByFrame()
        assertTrue(redPixelsIn(refresh) > 0)
        compose.mainClock.autoAdvance = true
        // Waits for exactly one new channel request, then lets another second pass so the refresh
        // ends and the tint goes away.
        compose.waitUntil(5_000) { channelRequests() == before + 1 }
        advanceUntil(1_000)
        assertEquals(0, redPixelsIn(refresh))
        assertEquals(allNames, shown())
    }

    @Test
    fun searchMatchesNamesIgnoringCaseWithPlaceholderPerTabAndClearButton() {
        awaitDashboard()
        assertTrue(shows("Search channels by name..."))
        searchField().performTextInput("nEwS")
        compose.waitForIdle()
        assertEquals(listOf("News One"), shown())
        // The clear button is the clickable node inside the search field that holds "nEwS";
        // clearing it brings back all five channels.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction() and hasText("nEwS"))).performClick()
        compose.waitForIdle()
        assertEquals(allNames, shown())
        node("Favorites").performClick()
        assertTrue(shows("Search inside favorites..."))
        node("Categories").performClick()
        assertTrue(shows("Search inside category All..."))
    }

    @Test
    fun categoriesListAllThenSortedNamesAndPickingOneFilters() {
        awaitDashboard()
        node("Categories").performClick()
        compose.waitForIdle()
        // For each label, the lowest node with that text is used, so the category chip wins over
        // the "All" tab chip above it. Sorted left edges mean the chips run All first, then the
        // names alphabetically.
        val lefts = listOf("All", "Kids", "Movies", "Music", "News", "Sports").map { name ->
            compose.onAllNodes(hasText(name)).fetchSemanticsNodes().maxBy { it.boundsInRoot.top }.boundsInRoot.left
        }
        assertEquals(lefts.sorted(), lefts)
        node("Sports").performClick()
        compose.waitForIdle()
        assertEquals(listOf("Sports Arena"), shown())
        node("Search inside category Sports...").assertIsDisplayed()
    }

    @Test
    fun favoritesToggleNewestFirstSearchableAndSurviveANewActivity() {
        awaitDashboard()
        heartOf("News One").performClick()
        // Lets time pass so each favorite write lands before the next tap.
        advanceUntil(500)
        heartOf("Sports Arena").performClick()
        advanceUntil(500)
        node("Favorites").performClick()
        compose.waitForIdle()
        // Sorting by left edge gives screen order, and the newer favorite comes first because of
        // the DAO's added_at DESC.
        assertEquals(listOf("Sports Arena", "News One"), shown().sortedBy { node(it).fetchSemanticsNode().boundsInRoot.left })
        searchField().performTextInput("sport")
        compose.waitForIdle()
        assertEquals(listOf("Sports Arena"), shown())

        // A fresh activity reads the same database, so favorites survive; shown() here follows
        // allNames order, so this checks membership, not order.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitDashboard()
            node("Favorites").performClick()
            compose.waitForIdle()
            assertEquals(listOf("News One", "Sports Arena"), shown())
            heartOf("News One").performClick()
            advanceUntil(500)
            assertEquals(listOf("Sports Arena"), shown())
        }
    }

    @Test
    fun recentListsPlayedChannelsNewestFirstAndClears() {
        awaitDashboard()
        for (name in listOf("News One", "Sports Arena")) {
            play(name)
            advanceUntil(500)
            button("Go Back").performClick()
            awaitText("Live TV")
        }
        node("Recent").performClick()
        compose.waitForIdle()
        fun rows() = shown().sortedBy { node(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(listOf("Sports Arena", "News One"), rows())
        // Replaying News One moves it to the top without a second row, since recent rows are
        // replaced by id.
        play("News One")
        advanceUntil(500)
        button("Go Back").performClick()
        awaitText("Live TV")
        node("Recent").performClick()
        compose.waitForIdle()
        assertEquals(listOf("News One", "Sports Arena"), rows())
        node("Clear history").performClick()
        advanceUntil(500)
        assertEquals(emptyList<String>(), rows())
    }

    @Test
    fun backOrHomeOnTheDashboardEndsTheTask() {
        awaitDashboard()
        // Back on the dashboard finishes the activity, and so does the user leaving a fresh one,
        // as with Home.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(compose.activity.isFinishing)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(it) ; assertTrue(it.isFinishing) }
        }
    }
}
