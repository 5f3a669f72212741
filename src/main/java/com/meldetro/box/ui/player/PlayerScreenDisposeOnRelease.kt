/*
 * When the Compose effect is disposed, undoes the screen's playback window setup and then releases
 * the player.
 */
package com.meldetro.box.ui.player

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenDisposeOnRelease(
    private val activity: Activity?,
    private val exoPlayer: ExoPlayer,
) : DisposableEffectResult
{
    
    override fun dispose() 
    {
        // Skipped if there is no activity or window: clears keep-screen-on, restores decor fitting
        // to system windows and shows the system bars again.
        activity?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            WindowCompat.setDecorFitsSystemWindows(this, true)
            WindowCompat.getInsetsController(this, decorView).show(
                WindowInsetsCompat.Type.systemBars()
            )
        }
        
        // Release runs last and even without an activity, so the player must not be used after
        // dispose.
        exoPlayer.release()
    }
}
