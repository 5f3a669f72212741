/*
 * Draws the player's control overlay: a dimmed full-screen layer holding a top bar, an optional
 * playback-error card and a bottom row of previous, play/pause and next buttons. The class
 * implements a composable function type taking AnimatedVisibilityScope, so an instance can be
 * passed as animated-visibility content, and its constructor carries every state holder the
 * overlay reads or writes. Clicks act on those shared MutableState holders and on the ExoPlayer,
 * and channel stepping is handed to playPreviousChannel and playNextChannel together with the same
 * holders. Each button tracks its own focus flag to enlarge and recolour itself, and two
 * FocusRequesters let the caller move focus to the list toggle or to play/pause.
 */
package com.meldetro.box.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.meldetro.box.data.model.ChannelModel
import com.meldetro.box.ui.theme.BrandRed

/**
 * Content of the player controls overlay shown inside AnimatedVisibility:
 * top bar, playback error card and the bottom transport controls.
 */
internal class PlayerScreenControls(
    private val onBackClick: () -> Unit,
    private val channel: ChannelModel,
    private val listToggleFocusRequester: FocusRequester,
    private val showChannelListOverlay: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val overlayUserInteractionCount: MutableState<Int>,
    private val playbackError: MutableState<String?>,
    private val exoPlayer: ExoPlayer,
    private val isBuffering: MutableState<Boolean>,
    private val channelList: List<ChannelModel>,
    private val currentChannelIndex: MutableState<Int>,
    private val onChannelChanged: (ChannelModel) -> Unit,
    private val playPauseFocusRequester: FocusRequester,
    private val retryCount: MutableState<Int>,
    private val isPlaying: MutableState<Boolean>
) : @Composable (AnimatedVisibilityScope) -> Unit {
    /**
     * Compose calls this as the content lambda. Every state read inside, such as
     * playbackError.value or isPlaying.value, subscribes this scope, so a change to any of them
     * recomposes the overlay.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The 55% black scrim covers the whole screen, so the video shows through dimmed behind
        // the controls. Its fillMaxSize gives the children's align modifiers the full area to
        // place the top bar, the centred error card and the bottom row.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))) {
                    // Top-left back button
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 24.dp)
                            .statusBarsPadding()
                            .align(Alignment.TopCenter),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The focus flag is remembered without keys, so it survives recomposition
                        // but starts again at false whenever the overlay re-enters composition
                        // after being hidden.
                        val backFocused = remember { mutableStateOf(false) }
                        // onFocusChanged is placed ahead of scale, size and background so the flag
                        // is written on every focus change. When focused, the button scales by
                        // 1.2, takes the theme's primary colour and drops its border to
                        // transparent. The other round buttons follow the same pattern.
                        IconButton(
                            onClick = onBackClick,
                            modifier = Modifier
                                .onFocusChanged { backFocused.value = it.isFocused }
                                .scale(if (backFocused.value) 1.2f else 1.0f)
                                .size(48.dp)
                                .background(
                                    if (backFocused.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.08f),
                                    CircleShape
                                )
                                .border(
                                    1.dp,
                                    if (backFocused.value) Color.Transparent else Color.White.copy(alpha = 0.12f),
                                    CircleShape
                                )
                                .testTag("player_back_button"),
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                        ) {
                            // The icon composable is shared from PlayerScreenIcons so all of the
                            // overlay's buttons draw from one set.
                            PlayerScreenIcons.back()
                        }
                        
                        // A fixed 16dp gap keeps the back button apart from the channel title.
                        Spacer(Modifier.width(16.dp))
                        
                        // weight(1f) gives the title column only the width left after the back
                        // button and the right-hand group. A long channel name therefore shrinks
                        // and ellipsizes instead of pushing the toggle and the LIVE badge off the
                        // row.
                        Column(modifier = Modifier.weight(1f)) {
                            // The name is limited to one line, with an ellipsis on overflow, so
                            // the top bar keeps a fixed height.
                            Text(
                                text = channel.name,
                                color = Color.White,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // The subtitle joins the number and the category, so channelNumber 7
                            // with category "News" shows as "CH 7 • News".
                            Text(
                                text = "CH ${channel.channelNumber} • ${channel.category}",
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 14.sp
                            )
                        }
                        
                        // Channel List Toggle Button + LIVE badge
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Channel List Toggle
                            val toggleFocused = remember { mutableStateOf(false) }
                            // The click flips the overlay flag, forces the controls to stay
                            // visible and increments the interaction counter. Because the counter
                            // always grows, anything watching it sees a new value on every press,
                            // even when the overlay flag returns to an earlier value after two
                            // presses.
                            IconButton(
                                onClick = {
                                    showChannelListOverlay.value = !showChannelListOverlay.value
                                    showControls.value = true
                                    overlayUserInteractionCount.value = overlayUserInteractionCount.value + 1
                                },
                                modifier = Modifier
                                    .focusRequester(listToggleFocusRequester)
                                    .onFocusChanged { toggleFocused.value = it.isFocused }
                                    .scale(if (toggleFocused.value) 1.2f else 1.0f)
                                    .size(40.dp)
                                    .background(
                                        if (toggleFocused.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.08f),
                                        CircleShape
                                    )
                                    .border(
                                        1.dp,
                                        if (toggleFocused.value) Color.Transparent else Color.White.copy(alpha = 0.12f),
                                        CircleShape
                                    )
                                    .testTag("player_channel_list_toggle"),
                                colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                            ) {
                                // The toggle's icon does not change with showChannelListOverlay.
                                // The same icon is drawn whether the list is open or closed.
                                PlayerScreenIcons.channelList()
                            }
                            
                            // LIVE indicator
                            Box(
                                modifier = Modifier
                                    .background(BrandRed, RoundedCornerShape(12.dp))
                                    .padding(horizontal = 12.dp, vertical = 6.dp)
                            ) {
                                // The LIVE badge is static text on a BrandRed pill and has no
                                // click or focus handling.
                                Text("LIVE", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                            }
                        }
                    }
                    
                    // Error overlay
                    playbackError.value?.let { error ->
                        Card(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(24.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = Color(0xDD7F1D1D)
                            )
                        ) {
                            // This column stacks the heading, the message and the Retry button,
                            // centred and 12dp apart, inside the card's 24dp padding.
                            Column(
                                modifier = Modifier.padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The warning icon and the heading sit in one row, centred
                                // vertically so the icon lines up with the text.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The warning glyph comes from PlayerScreenIcons like the
                                    // other icons.
                                    PlayerScreenIcons.warning()
                                    // An 8dp gap separates the icon from the heading.
                                    Spacer(Modifier.width(8.dp))
                                    // The heading is fixed text. The specific cause is shown in
                                    // the message line below it.
                                    Text("Playback Error", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                }
                                // The message is shown exactly as stored in playbackError. The
                                // card exists only while that value is non-null, because of the
                                // enclosing let.
                                Text(error, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
                                // Retry clears the error first, so the card leaves the screen on
                                // the next recomposition. It then calls prepare() on the same
                                // player, which Media3 uses to load again after a failure, and
                                // sets playWhenReady so playback starts once ready. It also marks
                                // buffering as true at once. Unlike the channel buttons, Retry
                                // leaves retryCount and currentChannelIndex untouched.
                                Button(
                                    onClick = {
                                        playbackError.value = null
                                        exoPlayer.prepare()
                                        exoPlayer.playWhenReady = true
                                        isBuffering.value = true
                                    },
                                    shape = RoundedCornerShape(8.dp)
                                ) {
                                    // The button label is fixed text.
                                    Text("Retry", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                    
                    // The transport row is centred at the bottom. The 32dp vertical padding is
                    // applied before navigationBarsPadding, so the row sits above the system
                    // navigation bar with that extra margin.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 32.dp)
                            .navigationBarsPadding()
                            .align(Alignment.BottomCenter),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Previous Channel
                        val prevFocused = remember { mutableStateOf(false) }
                        // The lambda is remembered so the button gets the same onClick instance
                        // across recompositions. currentChannelIndex is a keyed holder, not its
                        // value, so changing the index does not rebuild the lambda. The call still
                        // reads the current index through that holder.
                        val previousChannel = remember(channelList, currentChannelIndex, onChannelChanged, exoPlayer) {
                            { 
                                // The list, the index holder, the change callback, the player and
                                // the error, buffering and retry holders are all passed along, so
                                // playPreviousChannel can update the shared state directly.
                                playPreviousChannel(channelList, currentChannelIndex, onChannelChanged, exoPlayer, playbackError, isBuffering, retryCount) 
                            }
                        }
                        // This button has no test tag and no FocusRequester, unlike the back,
                        // toggle and play/pause buttons. It is reached by moving focus from a
                        // neighbour.
                        IconButton(
                            onClick = previousChannel,
                            modifier = Modifier
                                .onFocusChanged { prevFocused.value = it.isFocused }
                                .scale(if (prevFocused.value) 1.2f else 1.0f)
                                .size(56.dp)
                                .background(
                                    if (prevFocused.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.08f),
                                    CircleShape
                                )
                                .border(
                                    1.dp,
                                    if (prevFocused.value) Color.Transparent else Color.White.copy(alpha = 0.12f),
                                    CircleShape
                                ),
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                        ) {
                            // The previous-channel glyph comes from PlayerScreenIcons.
                            PlayerScreenIcons.previous()
                        }
                        
                        // The 32dp spacers on both sides keep the larger play/pause button evenly
                        // spaced between the two channel buttons.
                        Spacer(Modifier.width(32.dp))
                        
                        // Play / Pause Button
                        val playFocused = remember { mutableStateOf(false) }
                        // The toggle decides by reading the shared isPlaying flag at click time,
                        // not by asking the player. If the flag is true it calls pause(), and
                        // otherwise play(). Being keyed only on exoPlayer, the lambda is rebuilt
                        // only when a different player instance is supplied.
                        val togglePlay = remember(exoPlayer) { { if (isPlaying.value) exoPlayer.pause() else exoPlayer.play() } }
                        // At 72dp with brighter unfocused fill and border alpha, this is the
                        // largest control. playPauseFocusRequester lets the caller give it focus
                        // directly.
                        IconButton(
                            onClick = togglePlay,
                            modifier = Modifier
                                .focusRequester(playPauseFocusRequester)
                                .onFocusChanged { playFocused.value = it.isFocused }
                                .scale(if (playFocused.value) 1.2f else 1.0f)
                                .size(72.dp)
                                .background(
                                    if (playFocused.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.15f),
                                    CircleShape
                                )
                                .border(
                                    1.dp,
                                    if (playFocused.value) Color.Transparent else Color.White.copy(alpha = 0.2f),
                                    CircleShape
                                ),
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                        ) {
                            // The icon reads the same isPlaying holder the toggle reads, so the
                            // glyph and the click action follow one flag.
                            PlayerScreenPlayPauseIcon(isPlaying)
                        }
                        
                        // This spacer matches the one before play/pause, keeping the row
                        // symmetric.
                        Spacer(Modifier.width(32.dp))
                        
                        // Next Channel
                        val nextFocused = remember { mutableStateOf(false) }
                        // This lambda is built the same way as previousChannel, with the same keys
                        // and the same read-through of the index holder.
                        val nextChannel = remember(channelList, currentChannelIndex, onChannelChanged, exoPlayer) {
                            { 
                                // The same set of holders goes to playNextChannel, so stepping
                                // forward updates the same shared state as stepping back.
                                playNextChannel(channelList, currentChannelIndex, onChannelChanged, exoPlayer, playbackError, isBuffering, retryCount) 
                            }
                        }
                        // Like the previous button, this one has no test tag or FocusRequester and
                        // is reached by moving focus from play/pause.
                        IconButton(
                            onClick = nextChannel,
                            modifier = Modifier
                                .onFocusChanged { nextFocused.value = it.isFocused }
                                .scale(if (nextFocused.value) 1.2f else 1.0f)
                                .size(56.dp)
                                .background(
                                    if (nextFocused.value) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.08f),
                                    CircleShape
                                )
                                .border(
                                    1.dp,
                                    if (nextFocused.value) Color.Transparent else Color.White.copy(alpha = 0.12f),
                                    CircleShape
                                ),
                            colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                        ) {
                            // The next-channel glyph comes from PlayerScreenIcons, matching the
                            // previous button.
                            PlayerScreenIcons.next()
                        }
                    }
                }
    }
}
