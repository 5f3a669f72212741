/*
 * Maps remote-control key presses on the player screen to changes in shared Compose state: channel
 * list overlay, controls visibility and channel switching. Only key-down events are examined. The
 * Boolean result tells whether the event was consumed, and false passes it on to other handlers.
 * Channel switching is handed to playPreviousChannel and playNextChannel along with the list,
 * index and player state this handler holds.
 */
package com.meldetro.box.ui.player

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.meldetro.box.data.model.ChannelModel

/**
 * Every constructor state is the caller's MutableState, so writes here change the caller's screen
 * state directly.
 */
class PlayerScreenKeyEventHandler(
    private val showChannelListOverlay: MutableState<Boolean>,
    private val channelList: List<ChannelModel>,
    private val currentChannelIndex: MutableState<Int>,
    private val onChannelChanged: (ChannelModel) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val playbackError: MutableState<String?>,
    private val isBuffering: MutableState<Boolean>,
    private val retryCount: MutableState<Int>,
    private val showControls: MutableState<Boolean>
) {
    fun handleKeyEvent(keyEvent: KeyEvent): Boolean {
        // Key-up events return false, so each press is acted on only once.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        
        val keyCode = keyEvent.nativeKeyEvent.keyCode
        Log.d("IPTVPlayer", "onPreviewKeyEvent captured KeyDown: keyCode = $keyCode")

        when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> {
                // A long press toggles the channel list. A short press only reveals hidden
                // controls. When the controls are already shown, the press falls through to return
                // false so the focused element can act on it.
                if (keyEvent.nativeKeyEvent.isLongPress) {
                    showChannelListOverlay.value = !showChannelListOverlay.value
                    showControls.value = true
                    return true
                } else if (!showControls.value) {
                    showControls.value = true
                    return true
                }
            }
            android.view.KeyEvent.KEYCODE_DPAD_UP,
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                // While the list is open, up and down are not consumed and reach the list instead.
                if (!showChannelListOverlay.value) {
                    showControls.value = true
                    showChannelListOverlay.value = true
                    return true
                }
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left and right change the channel only while the overlay is closed, and they
                // also reveal the controls.
                if (!showChannelListOverlay.value) {
                    playPreviousChannel(
                        channelList, currentChannelIndex, onChannelChanged,
                        exoPlayer, playbackError, isBuffering, retryCount
                    )
                    showControls.value = true
                    return true
                }
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!showChannelListOverlay.value) {
                    playNextChannel(
                        channelList, currentChannelIndex, onChannelChanged,
                        exoPlayer, playbackError, isBuffering, retryCount
                    )
                    showControls.value = true
                    return true
                }
            }
            // Menu toggles the list whatever state the screen is in.
            android.view.KeyEvent.KEYCODE_MENU -> {
                showChannelListOverlay.value = !showChannelListOverlay.value
                showControls.value = true
                return true
            }
            android.view.KeyEvent.KEYCODE_BACK,
            android.view.KeyEvent.KEYCODE_ESCAPE -> {
                // Back closes layers one at a time. With the overlay and controls both shown, the
                // first press closes the overlay, the second hides the controls, and the third
                // returns false.
                if (showChannelListOverlay.value) {
                    showChannelListOverlay.value = false
                    return true
                } else if (showControls.value) {
                    showControls.value = false
                    return true
                }
            }
        }
        return false
    }
}
