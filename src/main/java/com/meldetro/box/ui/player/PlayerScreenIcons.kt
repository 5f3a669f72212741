/*
 * Each function draws one icon inside whatever button calls it, tinted by that button's content
 * colour except for the warning. The content descriptions serve as accessibility labels and as the
 * handles tests find buttons by; DashboardTest, for example, clicks "Go Back".
 */
package com.meldetro.box.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.PlaylistPlay
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The icons of the player controls' buttons. */
internal object PlayerScreenIcons {
    /**
     * The auto-mirrored arrow flips to point right in right-to-left layouts.
     */
    @Composable
    fun back() = Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Go Back")

    @Composable
    fun channelList() = Icon(Icons.Rounded.PlaylistPlay, contentDescription = "Channel List")

    @Composable
    fun warning() = Icon(Icons.Rounded.Warning, contentDescription = "Warning", tint = Color(0xFFFFC107))

    @Composable
    fun previous() = Icon(Icons.Rounded.SkipPrevious, contentDescription = "Previous Channel")

    @Composable
    fun next() = Icon(Icons.Rounded.SkipNext, contentDescription = "Next Channel")
}
