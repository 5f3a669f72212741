/*
 * Shows a full-screen TV player for one channel from a list, with remote-key zapping, auto-hiding
 * controls and a slide-in channel sidebar. PlayerScreen keeps all playback state in remembered
 * MutableState holders and passes them into the top-level functions playChannel, playNextChannel
 * and playPreviousChannel. Those functions update the index, reset the error, buffering and retry
 * state, and load a new media source into the single ExoPlayer. A Player.Listener writes errors
 * and playing and buffering changes back into the same holders, and the UI redraws from them.
 * Window changes and the player itself are undone when the screen leaves composition.
 */
package com.meldetro.box.ui.player

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.PlaylistPlay
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.meldetro.box.data.model.ChannelModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The composable owns one ExoPlayer for its whole lifetime. Every channel switch reuses it through
 * playChannel rather than building a new player, so the listener, the PlayerView and the cleanup
 * all refer to the same instance.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    initialChannel: ChannelModel,
    channelList: List<ChannelModel>,
    onBackClick: () -> Unit,
    onChannelChanged: (ChannelModel) -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // The index is keyed on channelList, so a new list resets it to the position of
    // initialChannel, matched by id. If that id is absent, it starts at 0: an initial id of 42
    // missing from a three-item list starts at index 0.
    val currentChannelIndex = remember(channelList) {
        val index = channelList.indexOfFirst { it.id == initialChannel.id }
        mutableStateOf(if (index != -1) index else 0)
    }

    // Falls back to initialChannel when the list is empty or the index is outside its bounds, so
    // the title and the first playChannel call always have a channel to use.
    val channel = remember(currentChannelIndex.value, channelList) {
        if (channelList.isNotEmpty() && currentChannelIndex.value in channelList.indices) {
            channelList[currentChannelIndex.value]
        } else {
            initialChannel
        }
    }

    val isPlaying = remember { mutableStateOf(false) }
    // Starts true so the spinner shows before the player reports its first state.
    val isBuffering = remember { mutableStateOf(true) }
    val playbackError = remember { mutableStateOf<String?>(null) }
    val showControls = remember { mutableStateOf(true) }
    // Counts automatic re-prepares after playback errors. The listener caps it at 3, and both
    // playChannel and reaching STATE_READY reset it.
    val retryCount = remember { mutableStateOf(0) }
    val showChannelListOverlay = remember { mutableStateOf(false) }
    // Used only as a restart key for the sidebar's auto-close timer; each increment starts the 7 s
    // countdown over.
    val overlayUserInteractionCount = remember { mutableStateOf(0) }

    val rootFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val listToggleFocusRequester = remember { FocusRequester() }

    // Built once without a key, so recomposition never creates a second player. playWhenReady is
    // set here and again after each prepare in playChannel.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
        }
    }
    // The cast is null when the context is not an Activity, and every window change below is then
    // skipped.
    val activity = remember(context) { context as? Activity }

    // Config Window Settings
    LaunchedEffect(Unit) {
        // Lays the content out behind the display cutout on API 28 and later, keeps the screen
        // awake, draws edge to edge and hides the system bars. A swipe shows the bars only for a
        // moment.
        activity?.window?.let { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // Reverses the window changes from the effect above when the screen is disposed, so
            // the rest of the app gets its system bars back and the screen can sleep again.
            activity?.window?.let { window ->
                WindowCompat.setDecorFitsSystemWindows(window, true)
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                insetsController.show(WindowInsetsCompat.Type.systemBars())
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // Frees the player's decoders and network resources; the instance must not be used
            // after this.
            exoPlayer.release()
        }
    }

    // Player Listener
    DisposableEffect(exoPlayer) {
        // The listener only writes into the remembered states; all UI reactions come from
        // recomposition on those values.
        val listener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                // Up to three retries, each 1.5 s after the error. For example, the first error
                // moves the count from 0 to 1 and re-prepares; the fourth error finds the count at
                // 3, shows the message and hides the spinner.
                if (retryCount.value < 3) {
                    retryCount.value++
                    coroutineScope.launch {
                        delay(1500)
                        // Re-preparing keeps the current media source, so a retry reloads the same
                        // stream.
                        exoPlayer.prepare()
                    }
                } else {
                    playbackError.value = "Kêu !..."
                    isBuffering.value = false
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // The spinner follows only STATE_BUFFERING, so it is off in the IDLE, READY and
                // ENDED states.
                isBuffering.value = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_READY) {
                    // Resetting on READY gives a stream that played and then failed later the full
                    // three retries again.
                    retryCount.value = 0
                }
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying.value = playing
            }
        }
        // The listener is registered once for the player and removed when the effect leaves.
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
        }
    }

    // Initial Setup
    LaunchedEffect(Unit) {
        // Starts playback for the channel resolved at first composition; later changes come from
        // the zapping functions and the sidebar.
        playChannel(channel, exoPlayer, onChannelChanged, currentChannelIndex, playbackError, isBuffering, retryCount)
    }

    // Auto-hide controls
    LaunchedEffect(showControls.value, showChannelListOverlay.value) {
        // Hides the controls after 5 s, but only while the sidebar is closed. The effect restarts
        // only when one of its keys changes, so setting showControls to true while it is already
        // true does not extend the 5 s.
        if (showControls.value && !showChannelListOverlay.value) {
            delay(5000)
            showControls.value = false
        }
    }

    // Closes the sidebar 7 s after it opens or after the last increment of the interaction
    // counter. Each focus move in the list bumps the counter, so the sidebar stays open while the
    // user browses.
    LaunchedEffect(showChannelListOverlay.value, overlayUserInteractionCount.value) {
        if (showChannelListOverlay.value) {
            delay(7000)
            showChannelListOverlay.value = false
        }
    }

    // Initial Focus
    LaunchedEffect(Unit) {
        // The root Box must hold focus so its onPreviewKeyEvent sees remote keys before any child
        // does.
        rootFocusRequester.requestFocus()
    }

    // Runs when the sidebar closes, and also on the first composition because it starts closed.
    LaunchedEffect(showChannelListOverlay.value) {
        if (!showChannelListOverlay.value) {
            try {
                // The play/pause button sits inside AnimatedVisibility, so its requester may not
                // be attached while the controls are hidden. requestFocus then throws, and the
                // exception is ignored here.
                playPauseFocusRequester.requestFocus()
            } catch (e: Exception) {}
        }
    }

    // Registers user activity: restarts the overlay timer and shows the controls
    val registerUserInteraction = {
        overlayUserInteractionCount.value++
        showControls.value = true
    }

    // Define remote key handling at root
    val onPreviewKey: (KeyEvent) -> Boolean = { keyEvent ->
        if (keyEvent.type == KeyEventType.KeyDown) {
            // While the sidebar is open, only Back and Menu are consumed, to close it. The D-pad
            // and select keys fall through to the list for navigation.
            if (showChannelListOverlay.value) {
                when (keyEvent.key) {
                    Key.Back, Key.Menu -> {
                        showChannelListOverlay.value = false
                        true
                    }
                    else -> false
                }
            } else {
                // Any key press with the sidebar closed shows the controls, even when that key is
                // not handled below.
                showControls.value = true
                when (keyEvent.key) {
                    // Up moves to the next (higher) index and Down to the previous one, both
                    // wrapping around. Left, center and other keys return false so normal focus
                    // movement still works.
                    Key.DirectionUp -> {
                        playNextChannel(channelList, currentChannelIndex, onChannelChanged, exoPlayer, playbackError, isBuffering, retryCount)
                        true
                    }
                    Key.DirectionDown -> {
                        playPreviousChannel(channelList, currentChannelIndex, onChannelChanged, exoPlayer, playbackError, isBuffering, retryCount)
                        true
                    }
                    Key.DirectionRight -> {
                        showChannelListOverlay.value = true
                        true
                    }
                    Key.MediaPlayPause -> {
                        // Toggles on the player's live isPlaying rather than the isPlaying state,
                        // which can lag one recomposition behind.
                        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                        true
                    }
                    else -> false
                }
            }
        } else false
    }

    // onPreviewKeyEvent runs from the root down before the focused child gets the event, which
    // lets this Box take over Up, Down and Right from the buttons.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .onPreviewKeyEvent(onPreviewKey)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // A touch or click anywhere on the video toggles the controls; indication is null
                // so no ripple appears.
                showControls.value = !showControls.value
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The factory runs once; the PlayerView keeps the same player across recompositions, and
        // its built-in controller is turned off in favour of the Compose controls.
        AndroidView(
            factory = { context ->
                PlayerView(context).apply {
                    player = exoPlayer
                    useController = false
                    keepScreenOn = true
                    // RESIZE_MODE_FILL stretches the video to the view's bounds without keeping
                    // its aspect ratio.
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // Follows the listener's buffering flag and playChannel, which sets it to true at the
        // start of every switch.
        if (isBuffering.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(64.dp)
                    .align(Alignment.Center)
                    .testTag("player_buffer_loader"),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 5.dp
            )
        }

        // Controls Overlay Column
        AnimatedVisibility(
            visible = showControls.value,
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 10 }),
            exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 10 })
        ) {
            // The transparent background adds no scrim, so the controls are drawn directly over
            // the video.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Transparent)
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top row: Back / Channel Info
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp, end = 180.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back calls onBackClick directly; the window and the player are restored and
                    // released only when this composable leaves composition.
                    TvControlActionButton(icon = Icons.AutoMirrored.Rounded.ArrowBack, onClick = onBackClick, contentDescription = "Go Back")
                    Spacer(modifier = Modifier.width(20.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = channel.name,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = Color.White,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.headlineSmall
                        )
                    }
                }

                // Bottom row: Previous, Play/Pause, Next, ChList
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shares its logic with the Down key, so a button press and a remote key move
                    // through the list the same way.
                    TvControlActionButton(
                        icon = Icons.Rounded.SkipPrevious,
                        onClick = { playPreviousChannel(channelList, currentChannelIndex, onChannelChanged, exoPlayer, playbackError, isBuffering, retryCount) },
                        contentDescription = "Previous Channel",
                        buttonSize = 50,
                        iconSize = 28
                    )

                    // The icon follows the listener-driven isPlaying state. This button holds the
                    // requester used to restore focus when the sidebar closes.
                    TvControlActionButton(
                        icon = if (isPlaying.value) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        onClick = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() },
                        contentDescription = "Play Pause",
                        buttonSize = 62,
                        iconSize = 34,
                        isMain = true,
                        focusRequester = playPauseFocusRequester
                    )

                    TvControlActionButton(
                        icon = Icons.Rounded.SkipNext,
                        onClick = { playNextChannel(channelList, currentChannelIndex, onChannelChanged, exoPlayer, playbackError, isBuffering, retryCount) },
                        contentDescription = "Next Channel",
                        buttonSize = 50,
                        iconSize = 28
                    )

                    Spacer(modifier = Modifier.width(24.dp))

                    // Incrementing the counter as well as opening the sidebar makes the 7 s timer
                    // restart even when the sidebar is already open.
                    TvControlActionButton(
                        icon = Icons.Rounded.PlaylistPlay,
                        onClick = {
                            showChannelListOverlay.value = true
                            overlayUserInteractionCount.value++
                        },
                        contentDescription = "Kênh",
                        buttonSize = 64,
                        iconSize = 30,
                        focusRequester = listToggleFocusRequester
                    )
                }
            }
        }

        // Shown over the video once the retries are used up, until a retry or a new channel clears it.
        playbackError.value?.let { errorMsg ->
            Column(modifier = Modifier.align(Alignment.Center).background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))) {
                // Receives the player and the error and buffering states, so the error content can
                // act on playback directly.
                PlayerScreenErrorContent(errorMsg, exoPlayer, playbackError, isBuffering)
            }
        }

        // Slide-in vertical sidebar - Right
        AnimatedVisibility(
            visible = showChannelListOverlay.value,
            modifier = Modifier
                .fillMaxHeight()
                .width(340.dp)
                .align(Alignment.CenterEnd),
            enter = slideInHorizontally(animationSpec = tween(350)) { it },
            exit = slideOutHorizontally(animationSpec = tween(350)) { it }
        ) {
            // A near-opaque dark panel with a faint border keeps the list readable over bright
            // video.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xE6101010))
                    .border(1.dp, Color.White.copy(alpha = 0.12f))
                    .padding(20.dp)
            ) {
                Text(
                    text = "Danh sách kênh",
                    color = Color.White,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // weight(1f) lets the list take the height left under the title, so it scrolls
                // instead of pushing past the screen.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // isSelected marks the channel that is playing; isFocused marks the D-pad
                    // position. Both can be true for the same row.
                    itemsIndexed(channelList) { index, item ->
                        val isSelected = index == currentChannelIndex.value
                        // Each row's interaction source reports focus for both the highlight and
                        // the timer restart below.
                        val itemInteractionSource = remember { MutableInteractionSource() }
                        val isFocused by itemInteractionSource.collectIsFocusedAsState()

                        // Moving focus through the list keeps the overlay open
                        LaunchedEffect(isFocused) {
                            // Only gaining focus counts; losing focus also reruns the effect but
                            // does nothing.
                            if (isFocused) overlayUserInteractionCount.value++
                        }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(
                                    when {
                                        isFocused -> MaterialTheme.colorScheme.primary
                                        isSelected -> Color.White.copy(alpha = 0.15f)
                                        else -> Color.Transparent
                                    }
                                )
                                .border(
                                    width = if (isFocused) 2.dp else 1.dp,
                                    color = if (isFocused) Color.White else Color.White.copy(alpha = 0.1f),
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .clickable(
                                    interactionSource = itemInteractionSource,
                                    indication = null
                                ) {
                                    // Picking the channel that is already playing only closes the
                                    // sidebar without reloading the stream. Otherwise the index is
                                    // set before playChannel, so its log and the channel title use
                                    // the new position.
                                    if (index != currentChannelIndex.value) {
                                        currentChannelIndex.value = index
                                        playChannel(item, exoPlayer, onChannelChanged, currentChannelIndex, playbackError, isBuffering, retryCount)
                                    }
                                    // Closing the sidebar also triggers the effect that moves
                                    // focus back to play/pause.
                                    showChannelListOverlay.value = false
                                }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Logo fallback
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color.White.copy(alpha = 0.1f)),
                                contentAlignment = Alignment.Center
                            ) {
                                // Shows the first character of the name as a placeholder logo; an
                                // empty name gives an empty box.
                                Text(text = item.name.take(1), color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
                            }

                            Spacer(modifier = Modifier.width(12.dp))

                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = item.name,
                                    color = Color.White,
                                    fontWeight = if (isSelected || isFocused) FontWeight.ExtraBold else FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }

                            // The dot flips to white when the row is focused, so it still shows
                            // against the primary-colored focus background.
                            if (isSelected) {
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(CircleShape)
                                        .background(if (isFocused) Color.White else MaterialTheme.colorScheme.primary)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Functions
@OptIn(UnstableApi::class)
fun playChannel(
    newChannel: ChannelModel,
    exoPlayer: ExoPlayer,
    onChannelChanged: (ChannelModel) -> Unit,
    currentChannelIndex: MutableState<Int>,
    playbackError: MutableState<String?>,
    isBuffering: MutableState<Boolean>,
    retryCount: MutableState<Int>
) {
    // Switches the player to a channel and resets the screen state for it. The callback runs and
    // error, buffering and retries are cleared before the URL is checked, so listeners hear about
    // a channel even when it has no stream. The logged index is whatever the caller has already
    // stored.
    Log.d(
        "IPTVPlayer",
        "playChannel called for index=${currentChannelIndex.value}, name=${newChannel.name}, url=${newChannel.streamUrl}"
    )
    // Runs on every call, including the first play from PlayerScreen and a re-selection from the
    // zapping functions.
    onChannelChanged(newChannel)
    playbackError.value = null
    isBuffering.value = true
    retryCount.value = 0
    // With an empty URL the function returns before the player is touched, and the spinner keeps
    // showing.
    if (newChannel.streamUrl.isEmpty()) {
        isBuffering.value = true
        return
    }
    try {
        // Stopping and clearing first keeps the old stream's state and buffers out of the new one.
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        // A fresh factory is built on each call. Cross-protocol redirects let a stream URL
        // redirect between http and https.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Android TV; HUB BOX)")
            .setAllowCrossProtocolRedirects(true)
        // The source type is chosen from the URL text alone, ignoring case. For example,
        // ".../live/index.M3U8?t=1" and ".../play.php?id=5" get the HLS source, while
        // ".../movie.mp4" gets the progressive one.
        val isHls = newChannel.streamUrl.contains("m3u8", ignoreCase = true) ||
                newChannel.streamUrl.contains("play.php", ignoreCase = true)
        
        val mediaItem = MediaItem.fromUri(newChannel.streamUrl)
        val mediaSource = if (isHls) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }
        // setMediaSource replaces any previous source, and prepare starts loading. Errors from
        // here on arrive asynchronously through the listener's onPlayerError rather than this
        // catch.
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    } catch (e: Exception) {
        // A failure while building or preparing the source only logs and leaves the spinner up; no
        // retry is scheduled from here.
        isBuffering.value = true
        Log.e("IPTVPlayer", "Failed in setMediaSource/prepare phase: ", e)
    }
}

/**
 * Advances to the next channel, wrapping from the last index back to 0, then plays it through
 * playChannel.
 */
fun playNextChannel(
    channelList: List<ChannelModel>,
    currentChannelIndex: MutableState<Int>,
    onChannelChanged: (ChannelModel) -> Unit,
    exoPlayer: ExoPlayer,
    playbackError: MutableState<String?>,
    isBuffering: MutableState<Boolean>,
    retryCount: MutableState<Int>
) {
    // Returns before indexing an empty list, which would otherwise throw.
    if (channelList.isEmpty()) return
    // With 5 channels, index 2 gives 3 and index 4 wraps to 0. Any index at or past the last one
    // also resolves to 0.
    val nextIndex = if (currentChannelIndex.value < channelList.size - 1) currentChannelIndex.value + 1 else 0
    Log.d(
        "IPTVPlayer",
        "Next clicked. Current index: ${currentChannelIndex.value}, Next index: $nextIndex, Name: ${channelList[nextIndex].name}, URL: ${channelList[nextIndex].streamUrl}"
    )
    // The index is stored before playing, so the remembered channel in PlayerScreen recomputes and
    // the title updates.
    currentChannelIndex.value = nextIndex
    playChannel(
        channelList[nextIndex],
        exoPlayer,
        onChannelChanged,
        currentChannelIndex,
        playbackError,
        isBuffering,
        retryCount
    )
}

/**
 * Mirrors playNextChannel in the opposite direction, wrapping from index 0 to the last channel.
 */
fun playPreviousChannel(
    channelList: List<ChannelModel>,
    currentChannelIndex: MutableState<Int>,
    onChannelChanged: (ChannelModel) -> Unit,
    exoPlayer: ExoPlayer,
    playbackError: MutableState<String?>,
    isBuffering: MutableState<Boolean>,
    retryCount: MutableState<Int>
) {
    // Returns before any indexing, since channelList.size - 1 would be -1 for an empty list.
    if (channelList.isEmpty()) return
    // With 5 channels, index 3 gives 2 and index 0 wraps to 4.
    val prevIndex = if (currentChannelIndex.value > 0) currentChannelIndex.value - 1 else channelList.size - 1
    Log.d(
        "IPTVPlayer",
        "Previous clicked. Current index: ${currentChannelIndex.value}, Prev index: $prevIndex, Name: ${channelList[prevIndex].name}, URL: ${channelList[prevIndex].streamUrl}"
    )
    currentChannelIndex.value = prevIndex
    playChannel(
        channelList[prevIndex],
        exoPlayer,
        onChannelChanged,
        currentChannelIndex,
        playbackError,
        isBuffering,
        retryCount
    )
}

/**
 * A round, focusable D-pad button whose fill, border and icon tint change with focus, so the TV
 * highlight is drawn without a ripple.
 */
@Composable
private fun TvControlActionButton(
    icon: ImageVector,
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
    buttonSize: Int = 48,
    iconSize: Int = 24,
    isMain: Boolean = false,
    focusRequester: FocusRequester? = null
) {
    // The same source is passed to focusable and clickable, so focus from either modifier drives
    // isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Attaching a requester is optional; only play/pause and the list toggle take one so the
    // screen can move focus to them.
    val requesterModifier = if (focusRequester != null) {
        Modifier.focusRequester(focusRequester)
    } else {
        Modifier
    }

    Box(
        modifier = modifier
            .then(requesterModifier)
            .size(buttonSize.dp)
            .clip(CircleShape)
            .background(
                when {
                    // Fill order is focused (white), then the main button (primary color), then
                    // translucent white.
                    isFocused -> Color.White
                    isMain -> MaterialTheme.colorScheme.primary
                    else -> Color.White.copy(alpha = 0.18f)
                }
            )
            .border(
                width = if (isFocused) 2.5.dp else 1.dp,
                color = if (isFocused) Color.White else Color.White.copy(alpha = 0.3f),
                shape = CircleShape
            )
            .focusable(interactionSource = interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The tint flips to keep contrast on the white focused fill: primary color for the main
        // button, black for the others, and white when not focused.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = if (isFocused) (if (isMain) MaterialTheme.colorScheme.primary else Color.Black) else Color.White,
            modifier = Modifier
                .size(iconSize.dp)
                .border(1.2.dp, Color.White.copy(alpha = 0.3f), CircleShape)
        )
    }
}
