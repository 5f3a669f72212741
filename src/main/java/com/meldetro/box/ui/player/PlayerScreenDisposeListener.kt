/*
 * When the Compose effect is disposed, removes the screen listener from the player, so its
 * callbacks stop updating screen state.
 */
package com.meldetro.box.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenDisposeListener(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerScreenListener,
) : DisposableEffectResult
{
    
    override fun dispose() 
    {
        exoPlayer.removeListener(listener)
    }
}
