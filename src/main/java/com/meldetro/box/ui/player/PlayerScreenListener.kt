/*
 * Feeds player events into Compose state: the playing and buffering flags, an error message and a
 * retry counter. Reaching the ready state clears the error and resets the counter. On an error, it
 * first logs a diagnostic built from the error code and its cause. It then schedules a
 * prepare-and-play on the given coroutine scope: after 3 seconds while fewer than three attempts
 * have been made, otherwise after 5 seconds with the counter reset to zero. The cycle repeats for
 * as long as errors keep arriving.
 */
package com.meldetro.box.ui.player

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PlayerScreenListener(
    private val isPlayingState: MutableState<Boolean>,
    private val isBufferingState: MutableState<Boolean>,
    private val playbackErrorState: MutableState<String?>,
    private val retryCountState: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
) : Player.Listener
{
    
    override fun onIsPlayingChanged(playing: Boolean) 
    {
        isPlayingState.value = playing
    }
    
    override fun onPlaybackStateChanged(state: Int) 
    {
        // True only while buffering; any other state, including ready, idle or ended, clears the
        // flag.
        isBufferingState.value = state == Player.STATE_BUFFERING
        
        // Ready means playback has recovered, so the error text and the retry count both reset.
        if (state == Player.STATE_READY) 
        {
            playbackErrorState.value = null
            retryCountState.value = 0
        }
    }
    
    override fun onPlayerError(error: PlaybackException) 
    {
        // Collects the diagnostic lines for a single log entry; none of this text is written to
        // the screen state.
        val debugLogs = StringBuilder()
        debugLogs.append("Playback Exception Name: ${error.errorCodeName} (Code: ${error.errorCode})\n")
        
        val cause = error.cause
        
        if (cause != null) 
        {
            debugLogs.append("Exception Cause Class: ${cause.javaClass.name}\n")
            debugLogs.append("Exception Message Name: ${cause.localizedMessage ?: "none"}\n")
            
            // The first matching branch wins, so the specific HTTP and parser types must stay
            // above the general IOException case; other cause types add no line.
            when (cause) 
            {
                is HttpDataSource.InvalidResponseCodeException -> 
                {
                    debugLogs.append("HTTP Response Status: ${cause.responseCode}\n")
                    debugLogs.append("HTTP Page Link: ${cause.dataSpec.uri}\n")
                }
                
                is HttpDataSource.HttpDataSourceException -> 
                {
                    debugLogs.append("Source Connection Exception (DNS / Timeout / Network Blocking)\n")
                }
                
                is ParserException -> 
                {
                    debugLogs.append("HLS Playlist syntax error: check playlist validity or TS indexes!\n")
                }
                
                is IOException -> 
                {
                    debugLogs.append("Base Network / Disk Connection IOException!\n")
                }
            }
        }
        
        // Matched by name prefix, so every DRM error code adds the DRM line; the cleartext code is
        // checked only when the name is not a DRM one.
        if (error.errorCodeName.startsWith("ERROR_CODE_DRM", ignoreCase = true)) 
        {
            debugLogs.append("DRM security permissions mismatch. Decryption rejected.\n")
        } 
        else if (error.errorCode == PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED) 
        {
            debugLogs.append("Cleartext (non-HTTPS) transmission is forbidden under current config. Please use secure stream URLs!\n")
        }
        
        Log.e("IPTVPlayer", "HLS Playback Error Detail:\n$debugLogs")
        
        isPlayingState.value = false
        isBufferingState.value = false
        
        // Example: a counter of 0, 1 or 2 schedules a 3-second retry that sets the counter to 1, 2
        // or 3; at 3, the else branch waits 5 seconds and resets it to 0.
        val maxAttempts = 3
        
        if (retryCountState.value < maxAttempts) 
        {
            // Taken now but stored only after the delay, so the counter counts retries that have
            // actually started.
            val attempt = retryCountState.value + 1
            // Keeps the error text empty and the buffering flag on while the retry waits.
            playbackErrorState.value = null
            isBufferingState.value = true
            
            coroutineScope.launch {
                delay(3_000)
                retryCountState.value = attempt
                
                try 
                {
                    // Re-prepares and plays the current media; failures here are only logged.
                    exoPlayer.prepare()
                    exoPlayer.play()
                } 
                catch (e: Exception) 
                {
                    Log.e("IPTVPlayer", "Reconfiguration failed on auto attempt: ${e.message}")
                }
            }
        } 
        else 
        {
            // Attempts used up: wait longer, reset the counter and try again
            isBufferingState.value = true
            
            coroutineScope.launch {
                delay(5_000)
                // Resetting to zero lets the next error begin a fresh run of three 3-second
                // retries.
                retryCountState.value = 0
                
                try 
                {
                    exoPlayer.prepare()
                    exoPlayer.play()
                } 
                catch (ignored: Exception) 
                {
                }
            }
        }
    }
}
