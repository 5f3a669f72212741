/*
 * Every test shares one in-memory Room database and one ApiService whose getChannels waits on
 * answer, so each test decides when the repository gets a response and what it contains. Work
 * queued on the main looper runs only when idle() is called, which lets a test observe Loading
 * before completing answer. Flows that the screen would collect are read through shown(). The
 * stream-type test drives a real ExoPlayer and watches the data type of its first load.
 */
package com.meldetro.box

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.meldetro.box.data.api.ApiService
import com.meldetro.box.data.db.AppDatabase
import com.meldetro.box.data.db.RecentChannelEntity
import com.meldetro.box.data.manager.FavoritesManager
import com.meldetro.box.data.manager.RecentManager
import com.meldetro.box.data.model.ChannelApiResponse
import com.meldetro.box.data.model.ChannelModel
import com.meldetro.box.data.repository.ChannelRepository
import com.meldetro.box.ui.player.playChannel
import com.meldetro.box.ui.viewmodel.ChannelViewModel
import com.meldetro.box.ui.viewmodel.ChannelsUiState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules that the dashboard and player rest on: the active filter, the view model's lists and zapping, the database, the stream type. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    /**
     * A completed deferred keeps its first value, so a test that needs a second response assigns a
     * new one.
     */
    private var answer = CompletableDeferred<ChannelApiResponse>()
    private val api = object : ApiService {
        // Ignores every argument and suspends until answer is completed.
        override suspend fun getChannels(apiKey: String, limit: Int, perPage: Int, liveLimit: Int, categoryLimit: Int, timeout: Int) = answer.await()
    }
    private val repository = ChannelRepository(api, FavoritesManager(db.channelDao()), RecentManager(db.channelDao()))

    private fun channel(id: Int, name: String, category: String, status: String = "active", url: String = "http://localhost:8080/$id.m3u8") =
        ChannelModel(id, 100 + id, name, null, url, category, status)

    private val news = channel(1, "News One", "News")
    private val sports = channel(2, "Sports Arena", "Sports")
    /**
     * The status is in capitals, to test the case-insensitive active check.
     */
    private val kids = channel(3, "Kids Corner", "Kids", status = "ACTIVE")

    /**
     * Runs the tasks queued on the main looper; coroutines on the main dispatcher wait until this
     * is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The value of a flow that, like on screen, is being collected. */
    private fun <T> StateFlow<T>.shown(): T {
        // Starts a collector on the main dispatcher and idles so upstream work runs. It then reads
        // value and cancels the collector, so none carries into the next call.
        val job = CoroutineScope(Dispatchers.Main).launch { collect {} }
        idle()
        return value.also { job.cancel() }
    }

    @Test
    fun repositoryKeepsActiveChannelsIgnoringCaseAndFailsOnUnsuccess() = runBlocking {
        answer.complete(ChannelApiResponse(true, listOf(news, channel(9, "Old", "News", status = "inactive"), kids)))
        // The inactive channel is dropped, the rest keep their order, and "ACTIVE" counts as
        // active.
        assertEquals(listOf(news, kids), repository.fetchChannels("key"))
        answer = CompletableDeferred(ChannelApiResponse(false, listOf(news)))
        // The failure surfaces as an exception from fetchChannels with exactly this message.
        assertEquals("API response success is false", runCatching { repository.fetchChannels("key") }.exceptionOrNull()?.message)
    }

    @Test
    fun viewModelLoadsThenSearchesAndFiltersByCategory() {
        val viewModel = ChannelViewModel(repository)
        // While answer is still open, the load stays pending and the state remains Loading.
        idle()
        assertEquals(ChannelsUiState.Loading, viewModel.uiState.value)
        answer.complete(ChannelApiResponse(true, listOf(sports, news, kids, channel(4, "Sports Two", "sports"))))
        idle()
        assertTrue(viewModel.uiState.value is ChannelsUiState.Success)
        // All comes first, then the categories in sorted order with case kept apart: "Sports" and
        // "sports" both appear, uppercase first.
        assertEquals(listOf("All", "Kids", "News", "Sports", "sports"), viewModel.categories.shown())

        viewModel.setSearchQuery("sPoRtS")
        // The search ignores case: "sPoRtS" matches Sports Arena (2) and Sports Two (4), in their
        // input order.
        assertEquals(listOf(2, 4), viewModel.filteredChannels.shown().map { it.id })
        viewModel.setSearchQuery("")
        viewModel.selectCategory("Sports")
        // Selecting "Sports" also yields channel 4, whose category is "sports". Selection ignores
        // case even though the category list keeps both spellings.
        assertEquals(listOf(2, 4), viewModel.filteredChannels.shown().map { it.id })
        viewModel.setSearchQuery("two")
        // Search and category combine: within Sports, only Sports Two contains "two".
        assertEquals(listOf(4), viewModel.filteredChannels.shown().map { it.id })
    }

    @Test
    fun viewModelNextAndPreviousWrapAroundTheList() {
        // Completes the load at once with an empty list, so only the explicit playChannel calls
        // set the list.
        answer.complete(ChannelApiResponse(true, emptyList()))
        val viewModel = ChannelViewModel(repository)
        val list = listOf(news, sports, kids)
        viewModel.playChannel(news, list)
        // Previous from the first entry wraps to the last (kids), and Next from the last wraps
        // back to the first.
        viewModel.playPrevious()
        assertEquals(kids, viewModel.currentPlayingChannel.value)
        viewModel.playNext()
        assertEquals(news, viewModel.currentPlayingChannel.value)
        // Given an empty list, playbackList becomes just the played channel, so Next stays on it.
        viewModel.playChannel(sports, emptyList())
        viewModel.playNext()
        assertEquals(listOf(sports), viewModel.playbackList.value)
        assertEquals(sports, viewModel.currentPlayingChannel.value)
    }

    @Test
    fun recentsKeepTheNewestFiftyAndAReplayMovesToTheTop() = runBlocking {
        val dao = db.channelDao()
        // Inserts 55 rows with watchedAt equal to the id. Only the newest 50 by watchedAt remain,
        // so ids 55 down to 6.
        for (id in 1..55) dao.insertRecent(RecentChannelEntity(id, id, "C$id", null, "u", "c", watchedAt = id.toLong()))
        assertEquals((55 downTo 6).toList(), dao.getRecentChannels().first().map { it.id })
        // Re-inserting id 10 with watchedAt 100 moves it to the front without adding a row; the
        // count stays 50.
        dao.insertRecent(RecentChannelEntity(10, 10, "C10", null, "u", "c", watchedAt = 100))
        assertEquals(listOf(10, 55, 54), dao.getRecentChannels().first().take(3).map { it.id })
        assertEquals(50, dao.getRecentChannels().first().size)
        dao.clearRecents()
        assertEquals(0, dao.getRecentChannels().first().size)
    }

    @Test
    fun streamsWithM3u8OrPlayPhpGoToHlsAndOthersArePlayedProgressively() {
        // The data type of the first load tells the path: a manifest for HLS, plain media for
        // progressive playback. ".M3U8" checks that the extension match ignores case, and the
        // play.php URL counts as HLS too.
        val cases = mapOf(
            "http://localhost:8080/streams/news.M3U8" to C.DATA_TYPE_MANIFEST,
            "http://localhost:8080/play.php?stream=music" to C.DATA_TYPE_MANIFEST,
            "http://localhost:8080/streams/clip.mp4" to C.DATA_TYPE_MEDIA
        )
        for ((url, dataType) in cases) {
            val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
            val loads = mutableListOf<Int>()
            player.addAnalyticsListener(object : AnalyticsListener {
                override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, info: LoadEventInfo, data: MediaLoadData, retryCount: Int) {
                    loads += data.dataType
                }
            })
            playChannel(channel(1, "X", "Y", url = url), player, {}, mutableStateOf(0), mutableStateOf(null), mutableStateOf(false), mutableStateOf(0))
            // Polls up to 100 times, advancing the main looper 50 ms and sleeping 10 ms of real
            // time. ExoPlayer loads on its own thread and reports through the main looper, so both
            // are needed.
            repeat(100) { if (loads.isEmpty()) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(10) } }
            // The URL is the failure message, so a failing case names its stream. loads.first()
            // throws if nothing loaded in time.
            assertEquals(url, dataType, loads.first())
            player.release()
        }
    }
}
