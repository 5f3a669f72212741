/*
 * Closes the channel list overlay when left or right is pressed, by setting the shared visibility
 * state to false. It returns true only for those key-down events. Every other key returns false
 * and passes on to other handlers.
 */
package com.meldetro.box.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key event handler for the channel list overlay.
 * Handles left/right directional keys to close the overlay.
 */
internal class ChannelListKeyHandler(
    private val showChannelListOverlay: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown acts, so the KeyUp that follows a closing arrow press returns false.
        if (keyEvent.type == KeyEventType.KeyDown) {
            when (keyEvent.key) {
                Key.DirectionLeft -> {
                    showChannelListOverlay.value = false
                    return true
                }
                Key.DirectionRight -> {
                    showChannelListOverlay.value = false
                    return true
                }
            }
        }
        return false
    }
}
