/*
 * Builds the app's single activity. It wires the channel DAO, the favorites and recents managers
 * and the network service into a repository, then into a ChannelViewModel. It hosts a Compose UI
 * themed from a stored preference. The UI shows either a full-screen player or the dashboard,
 * depending on the view model's current playing channel, and forces landscape while a channel
 * plays. A splash image covers both for two seconds, then fades out.
 */
package com.meldetro.box

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.meldetro.box.data.api.RetrofitClient
import com.meldetro.box.data.db.AppDatabase
import com.meldetro.box.data.manager.FavoritesManager
import com.meldetro.box.data.manager.RecentManager
import com.meldetro.box.data.repository.ChannelRepository
import com.meldetro.box.ui.player.PlayerScreen
import com.meldetro.box.ui.theme.MyApplicationTheme
import com.meldetro.box.ui.viewmodel.ChannelViewModel
import com.meldetro.box.ui.viewmodel.ChannelViewModelFactory
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent, so MainContent can read it; any access before
     * onCreate throws.
     */
    private lateinit var viewModel: ChannelViewModel

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving through a user action such as Home finishes the activity and removes its task,
        // so the app is not kept in the background.
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // These objects are built on every onCreate, but ViewModelProvider only calls the factory
        // when this activity has no ChannelViewModel yet.
        val db = AppDatabase.getDatabase(applicationContext)
        val dao = db.channelDao()
        val favoritesManager = FavoritesManager(dao)
        val recentsManager = RecentManager(dao)
        val repository = ChannelRepository(RetrofitClient.apiService, favoritesManager, recentsManager)

        val factory = ChannelViewModelFactory(repository)
        viewModel = ViewModelProvider(this, factory)[ChannelViewModel::class.java]

        setContent {
            val context = LocalContext.current
            val prefs = remember { context.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE) }
            // Read once when first composed; a missing or null stored value falls back to "dark".
            var themeSetting by remember { mutableStateOf(prefs.getString("theme_setting", "dark") ?: "dark") }
            
            val systemDark = isSystemInDarkTheme()
            // Any other value, such as "system", follows the device's dark-mode setting.
            val darkTheme = when (themeSetting) {
                "dark" -> true
                "light" -> false
                else -> systemDark
            }

            MyApplicationTheme(darkTheme = darkTheme) {
                MainContent()
            }
        }
    }

    @Composable
    private fun MainContent() {
        val currentChannel by viewModel.currentPlayingChannel.collectAsStateWithLifecycle()
        var showSplashScreen by remember { mutableStateOf(true) }

        // Keyed on Unit, so the two-second timer starts once and is not restarted by
        // recomposition.
        LaunchedEffect(Unit) {
            delay(2.seconds)
            showSplashScreen = false
        }

        // Reruns whenever currentChannel changes: non-null locks to landscape (either side, by
        // sensor), and null gives orientation back to the system.
        LaunchedEffect(currentChannel) {
            requestedOrientation = if (currentChannel != null) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .drawBehind {
                    // ARGB values whose first byte sets partial alpha, so both glows stay faint
                    // over the background colour.
                    val primaryColor = Color(0x3DCD1515)
                    val tertiaryColor = Color(0x23AA1111)

                    // One glow starts at the top-left corner and the other at the bottom-right,
                    // with radii of 80% and 70% of the width; on a 1080 px wide screen that is 864
                    // px and 756 px, each fading to transparent.
                    val gradientPrimary = Brush.radialGradient(
                        colors = listOf(primaryColor, Color.Transparent),
                        center = Offset(0f, 0f),
                        radius = size.width * 0.8f
                    )
                    val gradientTertiary = Brush.radialGradient(
                        colors = listOf(tertiaryColor, Color.Transparent),
                        center = Offset(size.width, size.height),
                        radius = size.width * 0.7f
                    )
                    // The tertiary glow is drawn second, so it lies over the primary one where
                    // they overlap.
                    drawRect(brush = gradientPrimary)
                    drawRect(brush = gradientTertiary)
                }
        ) {
            if (currentChannel != null) {
                // Collected only while the player is shown, and passed back with each channel
                // change so the view model keeps the same list.
                val playbackList by viewModel.playbackList.collectAsStateWithLifecycle()
                // System back and the player's back button both go through stopPlayback.
                BackHandler {
                    viewModel.stopPlayback()
                }
                PlayerScreen(
                    initialChannel = currentChannel!!,
                    channelList = playbackList,
                    onBackClick = { viewModel.stopPlayback() },
                    onChannelChanged = { newChannel -> viewModel.playChannel(newChannel, playbackList) },
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // If the context is not an Activity, the cast yields null and back does nothing
                // here.
                val activity = LocalContext.current as? Activity
                BackHandler {
                    activity?.finishAndRemoveTask()
                }
                MainIptvDashboard(viewModel = viewModel)
            }

            // Splash screen with delayed exit transition
            AnimatedVisibility(
                visible = showSplashScreen,
                enter = fadeIn(),
                exit = fadeOut(tween(600)),
            ) {
                // Declared last in the Box, so it draws over both the player and the dashboard
                // until its 600 ms fade-out ends.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.Center
                ) {
                    // Fit keeps the logo's aspect ratio inside a 16 dp inset.
                    Image(
                        painter = painterResource(id = R.drawable.splash_logo),
                        contentDescription = "QBox TV Premium Splash",
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}
