/*
 * Draws the refresh icon, tinted with the theme's primary color while the shared refreshing flag
 * is true and white otherwise.
 */
package com.meldetro.box

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class RefreshButtonIcon(
    private val isRefreshing: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh content channels list",
            tint = if (isRefreshing.value) {
                MaterialTheme.colorScheme.primary
            } else {
                Color.White
            },
        )
    }
}
