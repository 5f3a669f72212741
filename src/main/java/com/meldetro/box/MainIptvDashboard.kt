/*
 * Builds the live TV dashboard: a header with a refresh button, an API key field applied on
 * demand, a search field, tab chips, and the list for the chosen tab. Every list, the search text,
 * the key and the load state are ViewModel flows collected with the lifecycle, and edits go back
 * through its setters. The chosen tab and the refresh flag live only in this composition. All and
 * Categories show filteredChannels once the load succeeds, while Favorites and Recent filter their
 * own lists by name here. Cards and rows each watch their channel's favorite flag and hand the
 * allChannels state to their play actions.
 */
package com.meldetro.box

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.meldetro.box.data.model.ChannelModel
import com.meldetro.box.ui.viewmodel.ChannelViewModel
import com.meldetro.box.ui.viewmodel.ChannelsUiState
import kotlinx.coroutines.launch

/** Cards and fields stay dark in both themes, so the white icons and texts on them stay readable. */
private val PanelColor = Color(0xE61A1A1A)

/**
 * The first of each pair is the key kept in activeTab and matched by the string checks below; the
 * second is the chip's label.
 */
private val DashboardTabs = listOf("all" to "All", "categories" to "Categories", "favorites" to "Favorites", "recent" to "Recent")

@Composable
fun MainIptvDashboard(viewModel: ChannelViewModel) {
    // Plain remember, so the tab falls back to "all" when the activity is recreated.
    val activeTab = remember { mutableStateOf("all") }
    // The same State object goes to refreshChannels and to RefreshButtonIcon, which lets the icon
    // follow the refresh.
    val isRefreshing = remember { mutableStateOf(false) }
    // Tied to this composition: a refresh still running when the dashboard leaves the screen is
    // cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    // Kept as State objects rather than unwrapped, so the lambdas and children below read .value
    // when they run; allChannels is passed on as the State itself.
    val searchQuery = viewModel.searchQuery.collectAsStateWithLifecycle()
    val selectedCategory = viewModel.selectedCategory.collectAsStateWithLifecycle()
    val allChannels = viewModel.allChannels.collectAsStateWithLifecycle()
    val apiKey by viewModel.apiKey.collectAsStateWithLifecycle()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val filteredChannels by viewModel.filteredChannels.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    // Collected on every tab: toggleFavorite decides from the last value of this flow.
    val favoriteChannels by viewModel.favoriteChannels.collectAsStateWithLifecycle()
    val recentChannels by viewModel.recentChannels.collectAsStateWithLifecycle()
    // Keyed on the stored key: when apiKey changes, the field is reset to it and any typing not
    // yet applied is dropped.
    var apiKeyInput by remember(apiKey) { mutableStateOf(apiKey) }
    // Case-insensitive substring match on the name, e.g. "nEwS" matches "News One"; an empty query
    // matches every channel because any string contains "". Only Favorites and Recent use it.
    val matchesSearch: (ChannelModel) -> Boolean = { it.name.contains(searchQuery.value, ignoreCase = true) }

    Column(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Live TV",
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.weight(1f)
            )
            IconButton(
                onClick = { coroutineScope.launch { refreshChannels(viewModel, isRefreshing) } },
                modifier = Modifier.background(PanelColor, RoundedCornerShape(12.dp))
            ) {
                // RefreshButtonIcon returns a composable that is invoked at once; it receives the
                // shared isRefreshing state.
                RefreshButtonIcon(isRefreshing)()
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Typing only changes the local apiKeyInput; the view model hears of it on Apply.
            TextField(
                value = apiKeyInput,
                onValueChange = { apiKeyInput = it },
                label = { Text("API key") },
                singleLine = true,
                colors = panelFieldColors(),
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.size(8.dp))
            // DashboardTest checks that the request after Apply carries this input as api_key.
            Button(onClick = { viewModel.updateApiKey(apiKeyInput) }) { Text("Apply") }
        }
        // No local copy: each keystroke goes to setSearchQuery, and the shown text comes back from
        // the searchQuery flow.
        TextField(
            value = searchQuery.value,
            onValueChange = viewModel::setSearchQuery,
            placeholder = { SearchPlaceholderText(activeTab, selectedCategory)() },
            trailingIcon = { SearchClearButton(viewModel, searchQuery)() },
            singleLine = true,
            colors = panelFieldColors(),
            modifier = Modifier.fillMaxWidth()
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(DashboardTabs) { (tab, label) ->
                FilterChip(selected = activeTab.value == tab, onClick = { activeTab.value = tab }, label = { Text(label) })
            }
        }
        // Category chips show only on this tab, but the selection lives in the view model, so it
        // outlasts switching tabs.
        if (activeTab.value == "categories") {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(categories) { category ->
                    FilterChip(
                        selected = selectedCategory.value == category,
                        onClick = { viewModel.selectCategory(category) },
                        label = { Text(category) }
                    )
                }
            }
        }
        // Any key other than favorites and recent, that is all and categories, falls to the
        // load-state branch.
        when (activeTab.value) {
            "favorites" -> ChannelGrid(viewModel, favoriteChannels.filter(matchesSearch), allChannels)
            "recent" -> {
                // Sits above the list and stays visible even when the history is empty.
                TextButton(onClick = viewModel::clearHistory) { Text("Clear history") }
                val rows = recentChannels.filter(matchesSearch)
                // Rows are keyed by channel id, which must be unique in a lazy list. The recent
                // table's primary key on id ensures this, so re-watching a channel moves its row
                // instead of adding one.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        count = rows.size,
                        key = ItemKeyLambda({ (it as ChannelModel).id }, rows),
                        contentType = ItemContentTypeLambda({ "channel_row" }, rows)
                    ) { index -> ChannelRow(viewModel, rows[index], allChannels) }
                }
            }
            else -> when (val state = uiState) {
                // Favorites and Recent do not wait on this state; here Success shows
                // filteredChannels, not the channels it carries.
                ChannelsUiState.Loading -> CircularProgressIndicator()
                is ChannelsUiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                is ChannelsUiState.Success -> ChannelGrid(viewModel, filteredChannels, allChannels)
            }
        }
    }
}

/**
 * White text, label and trailing icon on the dark panel colour in either theme, with the unfocused
 * label dimmed to 70% alpha.
 */
@Composable
private fun panelFieldColors() = TextFieldDefaults.colors(
    focusedContainerColor = PanelColor,
    unfocusedContainerColor = PanelColor,
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedLabelColor = Color.White,
    unfocusedLabelColor = Color.White.copy(alpha = 0.7f),
    focusedTrailingIconColor = Color.White,
    unfocusedTrailingIconColor = Color.White
)

/**
 * Uses as many columns of at least 140 dp as fit: with 8 dp spacing, a 600 dp width gives
 * (600+8)/(140+8) = 4 columns.
 */
@Composable
private fun ChannelGrid(viewModel: ChannelViewModel, channels: List<ChannelModel>, allChannels: State<List<ChannelModel>>) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(140.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys are channel ids, so a card's remembered flow and actions follow its channel when
        // the list is filtered or reordered.
        items(
            count = channels.size,
            key = ItemKeyLambda({ (it as ChannelModel).id }, channels),
            contentType = ItemContentTypeLambda({ "channel_card" }, channels)
        ) { index ->
            val channel = channels[index]
            // Remembered per channel id, so recomposition does not ask for a new flow; the heart
            // shows as off until the first value arrives.
            val isFavorite by remember(channel.id) { viewModel.isChannelFavorite(channel.id) }.collectAsStateWithLifecycle(false)
            Card(
                onClick = remember(channel) { ChannelGridPlayAction(viewModel, channel, allChannels) },
                colors = CardDefaults.cardColors(containerColor = PanelColor, contentColor = Color.White)
            ) {
                Box {
                    ChannelLogo(channel, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                    IconButton(
                        onClick = remember(channel) { ChannelGridFavoriteAction(viewModel, channel) },
                        modifier = Modifier.align(Alignment.TopEnd)
                    ) {
                        ChannelGridCardFavoriteIcon(isFavorite)()
                    }
                }
                Text(channel.name, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
            }
        }
    }
}

/**
 * Row form of a channel for the Recent list, wired like a grid card but through the list variants
 * of the play and favorite actions.
 */
@Composable
private fun ChannelRow(viewModel: ChannelViewModel, channel: ChannelModel, allChannels: State<List<ChannelModel>>) {
    val isFavorite by remember(channel.id) { viewModel.isChannelFavorite(channel.id) }.collectAsStateWithLifecycle(false)
    // Modifier order matters: clip before background rounds the panel, clickable after clip keeps
    // the ripple inside it, and padding last leaves the whole row tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PanelColor)
            .clickable(onClick = remember(channel) { ChannelListPlayAction(viewModel, channel, allChannels) })
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 56 by 32 dp slot, so every row's name starts at the same offset.
        ChannelLogo(channel, Modifier.size(56.dp, 32.dp))
        Text(
            channel.name,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp)
        )
        IconButton(onClick = remember(channel) { ChannelListFavoriteAction(viewModel, channel) }) {
            ChannelGridCardFavoriteIcon(isFavorite)()
        }
    }
}

/** The channel's logo, or its number where it has none. */
@Composable
private fun ChannelLogo(channel: ChannelModel, modifier: Modifier) {
    // The translucent black fills the slot behind the number, or behind the image while it has not
    // yet drawn.
    Box(modifier.background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
        if (channel.logo.isNullOrEmpty()) {
            Text("${channel.channelNumber}", color = Color.White, fontWeight = FontWeight.Bold)
        } else {
            AsyncImage(model = channel.logo, contentDescription = "Logo for ${channel.name}", modifier = Modifier.fillMaxSize())
        }
    }
}
