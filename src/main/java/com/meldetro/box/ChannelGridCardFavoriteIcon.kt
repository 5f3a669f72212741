/*
 * Draws the heart icon on a channel grid card, with the look chosen from the flag given at
 * construction. A favorite gets a filled heart tinted RoseActive. Any other channel gets an
 * outlined heart in white at 60% opacity.
 */
package com.meldetro.box

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.meldetro.box.ui.theme.RoseActive

internal class ChannelGridCardFavoriteIcon(
    private val isFavorite: Boolean,
) {
    @Composable
    operator fun invoke() {
        val vector: ImageVector
        val color: Color
        // Both vals are assigned in each branch, so any new case must set both or the code won't
        // compile.
        if (isFavorite) {
            vector = Icons.Default.Favorite
            color = RoseActive
        } else {
            vector = Icons.Default.FavoriteBorder
            color = Color.White.copy(alpha = 0.6f)
        }
        Icon(
            imageVector = vector,
            contentDescription = "Toggle favorite status",
            modifier = Modifier.size(size = 18.dp),
            tint = color,
        )
    }
}
