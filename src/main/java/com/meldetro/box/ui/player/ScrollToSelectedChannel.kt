/*
 * Brings the current channel into view in the open overlay list and then moves focus to it.
 * Nothing happens while the overlay is hidden or the list is empty.
 */
package com.meldetro.box.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.meldetro.box.data.model.ChannelModel
import kotlinx.coroutines.delay

suspend fun scrollToSelectedChannel(
    channelList: List<ChannelModel>,
    lazyListState: LazyListState,
    focusRequesters: List<FocusRequester>,
    showChannelListOverlay: MutableState<Boolean>,
    currentChannelIndex: MutableState<Int>
) {
    if (showChannelListOverlay.value && channelList.isNotEmpty()) {
        try {
            // Keep up to two channels above the current one in view
            val scrollTarget = (currentChannelIndex.value - 2).coerceAtLeast(0)
            lazyListState.scrollToItem(scrollTarget)
        } catch (e: Exception) {}
        // The pause gives the list time to lay out rows near the target before focus is requested.
        // Any failure in either step is swallowed.
        delay(150)
        try {
            // getOrNull skips the focus request when the index has no matching requester.
            focusRequesters.getOrNull(currentChannelIndex.value)?.requestFocus()
        } catch (e: Exception) {}
    }
}
