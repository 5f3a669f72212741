/*
 * The three states of the channel load, which the dashboard shows as a spinner, the channel grid
 * or the error text.
 */
package com.meldetro.box.ui.viewmodel

import com.meldetro.box.data.model.ChannelModel

sealed interface ChannelsUiState {
    data object Loading : ChannelsUiState
    data class Success(val channels: List<ChannelModel>) : ChannelsUiState
    data class Error(val message: String) : ChannelsUiState
}
