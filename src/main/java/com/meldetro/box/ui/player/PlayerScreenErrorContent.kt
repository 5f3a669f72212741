/*
 * Shows a playback error inside the caller's column as a red icon, the message text and a Retry
 * button. Pressing Retry clears playbackError, sets isBuffering and asks the ExoPlayer to prepare
 * and play again. Both MutableStates belong to the caller, so the screen that reads them sees
 * these changes.
 */
package com.meldetro.box.ui.player

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer

@Composable
fun ColumnScope.PlayerScreenErrorContent(
    errorMsg: String,
    exoPlayer: ExoPlayer,
    playbackError: MutableState<String?>,
    isBuffering: MutableState<Boolean>
) {
    // The error is cleared and buffering is set before the player call, so the error and buffering
    // states are already updated when the player restarts.
    val onRetry: () -> Unit = {
        playbackError.value = null
        isBuffering.value = true
        try {
            // Calling prepare() again lets an ExoPlayer that stopped on an error load its media
            // again, and play() then resumes playback.
            exoPlayer.prepare()
            exoPlayer.play()
        } catch (e: Exception) {
            // If the restart throws, only buffering is switched off and playbackError stays null,
            // so this path never sets new error text.
            isBuffering.value = false
        }
    }

    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.Error,
            contentDescription = "Error Logo",
            modifier = Modifier.size(48.dp),
            tint = Color.Red
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = errorMsg, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(16.dp))
        // White container with black content keeps the button readable against the white message
        // text above it.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color.Black
            )
        ) {
            Text("Retry")
        }
    }
}
