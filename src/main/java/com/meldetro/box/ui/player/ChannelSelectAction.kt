package com.meldetro.box.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.meldetro.box.data.model.ChannelModel

/**
 * Click action for a channel item in the overlay list.
 * Increments overlay interaction count, updates channel index,
 * plays the channel, and closes the overlay.
 */
internal class ChannelSelectAction(
    private val index: Int,
    private val ch: ChannelModel,
    private val overlayUserInteractionCount: MutableState<Int>,
    private val currentChannelIndex: MutableState<Int>,
    private val onChannelChanged: (ChannelModel) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val playbackError: MutableState<String?>,
    private val isBuffering: MutableState<Boolean>,
    private val retryCount: MutableState<Int>,
    private val showChannelListOverlay: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Counted on every selection, including picking the channel that is already playing.
        overlayUserInteractionCount.value++
        currentChannelIndex.value = index
        // The index is set first, so the shared currentChannelIndex already points at ch while
        // playChannel runs.
        playChannel(
            ch, exoPlayer, onChannelChanged, currentChannelIndex,
            playbackError, isBuffering, retryCount
        )
        // The overlay closes only after playChannel returns; if it throws, the overlay stays open.
        showChannelListOverlay.value = false
    }
}
