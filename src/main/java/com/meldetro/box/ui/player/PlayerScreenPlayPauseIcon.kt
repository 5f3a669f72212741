/*
 * Draws a 40 dp icon that shows pause while isPlaying is true and play otherwise. Because the
 * state's value is read during composition, the icon switches when that state changes.
 */
package com.meldetro.box.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PlayerScreenPlayPauseIcon(isPlaying: MutableState<Boolean>) {
    Icon(
        imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
        contentDescription = "Play or Pause Stream",
        modifier = Modifier.size(40.dp)
    )
}
