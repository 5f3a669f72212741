/*
 * Shows a clear button only while the search query is not empty. Tapping it sets the view model's
 * query to an empty string.
 */
package com.meldetro.box

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.meldetro.box.ui.viewmodel.ChannelViewModel

internal class SearchClearButton(
    private val viewModel: ChannelViewModel,
    private val searchQuery: State<String>,
) {
    @Composable
    operator fun invoke() {
        if (searchQuery.value.isNotEmpty()) {
            IconButton(
                onClick = remember(viewModel) { { viewModel.setSearchQuery("") } },
                content = { Icon(imageVector = Icons.Default.Clear, contentDescription = null) },
            )
        }
    }
}
