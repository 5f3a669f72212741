/*
 * Sets the shared refreshing flag, asks the view model to load channels, then clears the flag
 * after 800 ms.
 */
package com.meldetro.box

import androidx.compose.runtime.MutableState
import com.meldetro.box.ui.viewmodel.ChannelViewModel
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

internal suspend fun refreshChannels(viewModel: ChannelViewModel, isRefreshing: MutableState<Boolean>) {
    isRefreshing.value = true
    viewModel.loadChannels()
    // The flag is cleared only after this delay returns, so if the coroutine is cancelled here it
    // stays true.
    delay(800.milliseconds)
    isRefreshing.value = false
}
