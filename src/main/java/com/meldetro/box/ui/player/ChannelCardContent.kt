/*
 * Renders one channel row: a 40dp tile, then the channel name, then a play icon for the current
 * channel only. The tile shows the logo image when the logo is non-null and non-empty. Otherwise
 * it shows the channel number on a primary-tinted square. The class is itself a composable
 * function of ColumnScope, so an instance can be passed wherever column content is expected.
 * Everything it draws comes from the two constructor values; it keeps no state between
 * recompositions.
 */
package com.meldetro.box.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.meldetro.box.data.model.ChannelModel

/**
 * Channel card content for a single channel item in the overlay list.
 * Displays channel logo (or fallback number), name, and a play indicator
 * for the currently playing channel.
 */
internal class ChannelCardContent(
    private val ch: ChannelModel,
    private val isCurrentCh: Boolean
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // fillMaxWidth lets the weighted name column take up all the slack, so the play icon
        // always sits at the far right of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // isNullOrEmpty sends both a null and an empty logo to the numbered fallback, so
            // AsyncImage is only given a non-empty model.
            if (!ch.logo.isNullOrEmpty()) {
                // Modifier order matters here: clip and background come before padding, so the
                // faint tint fills the whole rounded 40dp tile and the image is inset 2dp inside
                // it.
                AsyncImage(
                    model = ch.logo,
                    contentDescription = "Logo for ${ch.name}",
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = 0.05f))
                        .padding(2.dp)
                )
            } else {
                // Uses the same 40dp size and 8dp corners as the logo tile, so names line up
                // whether or not a channel has a logo.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${ch.channelNumber}",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the name whatever is left after the 40dp tile, the 12dp spacer and
            // the optional 20dp icon, so a long name is cut short rather than pushing the icon
            // out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The current channel gets ExtraBold, one step heavier than the Bold used for the
                // others; a single line with ellipsis keeps every row the same height.
                Text(
                    text = ch.name,
                    color = Color.White,
                    fontWeight = if (isCurrentCh) FontWeight.ExtraBold else FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            if (isCurrentCh) {
                Icon(
                    Icons.Default.PlayArrow,
                    contentDescription = "Current Playing Channel",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
