/*
 * Picks the search field's placeholder from the active tab. "favorites" and "categories" each get
 * their own text, and the category text includes the selected category's name. Any other tab value
 * gets the general channel search prompt.
 */
package com.meldetro.box

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class SearchPlaceholderText(
    private val activeTab: MutableState<String>,
    private val selectedCategory: State<String>,
) {
    @Composable
    operator fun invoke() {
        val tab = activeTab.value
        // Tab names must match exactly, so a tab with other spelling or case gets the else text.
        val text = when (tab) {
            "favorites" -> "Search inside favorites..."
            "categories" -> "Search inside category ${selectedCategory.value}..."
            else -> "Search channels by name..."
        }
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.4f),
            fontSize = 14.sp,
        )
    }
}
