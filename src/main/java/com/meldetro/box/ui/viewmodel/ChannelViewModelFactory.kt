/*
 * Hands out a ChannelViewModel on the given repository for any requested class, cast unchecked to
 * the requested type.
 */
package com.meldetro.box.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meldetro.box.data.repository.ChannelRepository

class ChannelViewModelFactory(private val repository: ChannelRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ChannelViewModel(repository) as T
}
