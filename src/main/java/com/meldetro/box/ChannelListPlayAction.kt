/*
 * A no-argument callback for a list row that asks the view model to play one channel along with
 * the whole channel list.
 */
package com.meldetro.box

import androidx.compose.runtime.State
import com.meldetro.box.data.model.ChannelModel
import com.meldetro.box.ui.viewmodel.ChannelViewModel

internal class ChannelListPlayAction(
    private val viewModel: ChannelViewModel,
    private val channel: ChannelModel,
    private val allChannels: State<List<ChannelModel>>,
) : () -> Unit {
    override fun invoke() {
        // The list is read from State when the click happens, not when the callback is built, so
        // it is the current list.
        viewModel.playChannel(channel, allChannels.value)
    }
}
