/*
 * Wraps one grid channel and the view model into a no-argument callback that toggles that
 * channel's favorite status.
 */
package com.meldetro.box

import com.meldetro.box.data.model.ChannelModel
import com.meldetro.box.ui.viewmodel.ChannelViewModel

internal class ChannelGridFavoriteAction(
    private val viewModel: ChannelViewModel,
    private val channel: ChannelModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(channel)
    }
}
