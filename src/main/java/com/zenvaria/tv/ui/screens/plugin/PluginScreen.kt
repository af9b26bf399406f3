/*
 * Shows the plugin management screen as one scrolling list driven by the view model's UI state.
 * The list holds a header with a master switch, a status line, the repositories, the scrapers and
 * an optional test result. Dialog visibility lives in local remembered flags, and each dialog is
 * composed after the list so it appears over it. Actions that enable untrusted code, delete or
 * reset go through ConfirmDialog first, and only its confirm button calls the view model.
 * Refreshing, toggling and testing a scraper call the view model directly.
 */
package com.zenvaria.tv.ui.screens.plugin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.activity.compose.BackHandler
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.domain.model.PluginRepository
import com.zenvaria.tv.domain.model.RepositoryType
import com.zenvaria.tv.domain.model.ScraperInfo
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.ErrorRed
import com.zenvaria.tv.ui.theme.SuccessGreen
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.appBackgroundDark

/**
 * The plugin screen: the plugin switch, the repositories (add by URL, refresh, remove) and the
 * installed scrapers (switch, test run). [onBack] leaves it.
 */
@Composable
fun PluginScreen(
    onBack: () -> Unit,
    viewModel: PluginViewModel = hiltViewModel()
) {
    // State is collected only while the lifecycle is at least started, and every recomposition
    // reads from this snapshot.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The URL sits outside the dialog and is cleared only after a successful add, so dismissing
    // the dialog keeps the typed text for next time.
    val repoUrl = remember { mutableStateOf("") }
    val showAddDialog = remember { mutableStateOf(false) }
    // A non-null value both opens the removal dialog and carries the repository it applies to.
    val repoToRemove = remember { mutableStateOf<PluginRepository?>(null) }
    val showResetDialog = remember { mutableStateOf(false) }
    // These flags use remember rather than rememberSaveable, so open dialogs close on a
    // configuration change.
    val showRiskyEnable = remember { mutableStateOf(false) }

    // Back is intercepted for the whole screen and always goes to onBack, even while a dialog is
    // open.
    BackHandler(onBack = onBack)

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(appBackgroundDark()).padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.plugin_screen_title),
                    style = MaterialTheme.typography.headlineMedium,
                    color = TextPrimary,
                    modifier = Modifier.weight(1f)
                )
                // The spinner appears only during loading, while the spacer is always there to
                // keep the switch in place.
                if (uiState.isLoading) CircularProgressIndicator()
                Spacer(Modifier.width(16.dp))
                // checked comes from uiState, so after confirmation the switch turns on only once
                // the view model reports plugins enabled.
                Switch(
                    checked = uiState.pluginsEnabled,
                    onCheckedChange = { enabled ->
                        // Turning plugins on runs third-party code: it is confirmed first.
                        if (enabled) showRiskyEnable.value = true else viewModel.setPluginsEnabled(false)
                    }
                )
            }
        }
        // When both are set, the error is shown and the message hidden.
        item { PluginStatus(message = uiState.message, error = uiState.error) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = { showAddDialog.value = true }) {
                    Text(stringResource(R.string.plugin_screen_add_repo))
                }
                OutlinedButton(onClick = { showResetDialog.value = true }) {
                    Text(stringResource(R.string.plugin_screen_reset_title))
                }
            }
        }
        item { SectionTitle(stringResource(R.string.plugin_screen_installed_repos)) }
        // Repository ids act as lazy keys and must be unique within the list, as Compose requires.
        items(uiState.repositories, key = { it.id }) { repo ->
            RepositoryRow(
                repo = repo,
                onRefresh = { viewModel.refreshRepository(repo.id) },
                onRemove = { repoToRemove.value = repo }
            )
        }
        item { SectionTitle(stringResource(R.string.plugin_screen_installed_scrapers)) }
        // All scrapers share one lazy item, so they are composed together rather than one at a
        // time.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // PluginListColumn extends ColumnScope, so it has to be called inside this Column.
                PluginListColumn(uiState.scrapers, uiState.testingScraperId, viewModel)
            }
        }
        // The result card exists only while testResult is non-null, and steps are copied into a
        // List for the card.
        uiState.testResult?.let { result ->
            item {
                TestResultCard(steps = result.steps.toList(), streamCount = result.results.size)
            }
        }
    }

    if (showAddDialog.value) {
        // On add, the text is passed exactly as typed, then the field is cleared and the dialog
        // closed, in that order.
        AddRepositoryDialog(
            url = repoUrl,
            onAdd = {
                viewModel.addRepository(repoUrl.value)
                repoUrl.value = ""
                showAddDialog.value = false
            },
            onDismiss = { showAddDialog.value = false }
        )
    }
    // The repository name becomes the dialog title. Confirming removes by id and clears the
    // pending repository, which closes the dialog.
    repoToRemove.value?.let { repo ->
        ConfirmDialog(
            title = repo.name,
            message = stringResource(R.string.plugin_screen_remove_repo_message),
            onConfirm = {
                viewModel.removeRepository(repo.id)
                repoToRemove.value = null
            },
            onDismiss = { repoToRemove.value = null }
        )
    }
    // Confirming calls clearAll on the view model and then hides the dialog.
    if (showResetDialog.value) {
        ConfirmDialog(
            title = stringResource(R.string.plugin_screen_reset_warning_title),
            message = stringResource(R.string.plugin_screen_reset_warning_message),
            onConfirm = {
                viewModel.clearAll()
                showResetDialog.value = false
            },
            onDismiss = { showResetDialog.value = false }
        )
    }
    // This dialog supplies its own button labels instead of ConfirmDialog's defaults, and only its
    // confirm button enables plugins.
    if (showRiskyEnable.value) {
        ConfirmDialog(
            title = stringResource(R.string.plugin_risky_enable_title),
            message = stringResource(R.string.plugin_risky_enable_message),
            confirmLabel = stringResource(R.string.plugin_risky_enable_confirm),
            dismissLabel = stringResource(R.string.plugin_risky_enable_cancel),
            onConfirm = {
                viewModel.setPluginsEnabled(true)
                showRiskyEnable.value = false
            },
            onDismiss = { showRiskyEnable.value = false }
        )
    }
}

/** The installed scrapers, each with its switch and test button; a note when there are none. */
@Composable
private fun ColumnScope.PluginListColumn(
    scrapers: List<ScraperInfo>,
    testingScraperId: String?,
    viewModel: PluginViewModel
) {
    // With no scrapers, only the note is drawn and the function returns before any row is built.
    if (scrapers.isEmpty()) {
        Text(stringResource(R.string.plugin_screen_no_scrapers), color = TextSecondary)
        return
    }
    scrapers.forEach { scraper ->
        Row(
            modifier = Modifier.fillMaxWidth().background(BackgroundElevated).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(scraper.name, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                // The parts are version, comma-joined types and source kind, and blank parts are
                // dropped before joining with " · ". With empty types, joinToString gives "",
                // which is filtered out, leaving the version part followed by " · JS". The version
                // part always has its label, so it is never dropped.
                Text(
                    text = listOf(
                        stringResource(R.string.plugin_version) + " " + scraper.version,
                        scraper.types.joinToString(", "),
                        if (scraper.repoType == RepositoryType.EXTERNAL_DEX) "CloudStream" else "JS"
                    ).filter { it.isNotBlank() }.joinToString(" · "),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // While any scraper is being tested, every test button is disabled, so only one test
            // runs at a time from this screen.
            TextButton(
                onClick = { viewModel.testScraper(scraper.id) },
                enabled = testingScraperId == null
            ) {
                Text(stringResource(R.string.plugin_test_btn))
            }
            Switch(
                checked = scraper.enabled,
                onCheckedChange = { enabled -> viewModel.toggleScraper(scraper.id, enabled) }
            )
        }
    }
}

/**
 * Shows one repository's name, URL and scraper count. The Refresh and Delete buttons just forward
 * to the callbacks, which the screen wires to a direct refresh and to the removal confirmation.
 */
@Composable
private fun RepositoryRow(repo: PluginRepository, onRefresh: () -> Unit, onRemove: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(BackgroundElevated).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(repo.name, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
            Text(repo.url, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            Text(
                text = stringResource(R.string.plugin_providers_count, repo.scraperCount),
                color = TextSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        TextButton(onClick = onRefresh) { Text(stringResource(R.string.refresh)) }
        TextButton(onClick = onRemove) { Text(stringResource(R.string.delete)) }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = TextPrimary, style = MaterialTheme.typography.titleLarge)
}

/**
 * An error takes precedence over a success message, and nothing is drawn when both are null.
 */
@Composable
private fun PluginStatus(message: String?, error: String?) {
    when {
        error != null -> Text(error, color = ErrorRed)
        message != null -> Text(message, color = SuccessGreen)
    }
}

/**
 * Leads with a green stream count when any streams were found, or a grey no-results line
 * otherwise, then lists each test step in order.
 */
@Composable
private fun TestResultCard(steps: List<String>, streamCount: Int) {
    Column(modifier = Modifier.fillMaxWidth().background(BackgroundElevated).padding(12.dp)) {
        Text(stringResource(R.string.plugin_test_results), color = TextPrimary, style = MaterialTheme.typography.titleMedium)
        Text(
            text = if (streamCount > 0) {
                stringResource(R.string.plugin_test_found_streams, streamCount)
            } else {
                stringResource(R.string.plugin_test_no_results)
            },
            color = if (streamCount > 0) SuccessGreen else TextSecondary
        )
        steps.forEach { Text(it, color = TextSecondary, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * The field writes straight into the caller's MutableState, so the screen can read and clear the
 * text without a callback.
 */
@Composable
private fun AddRepositoryDialog(url: MutableState<String>, onAdd: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.plugin_screen_add_repo_dialog_title)) },
        text = {
            OutlinedTextField(
                value = url.value,
                onValueChange = { url.value = it },
                label = { Text(stringResource(R.string.plugin_screen_repo_url)) },
                singleLine = true
            )
        },
        confirmButton = { Button(onClick = onAdd) { Text(stringResource(R.string.plugin_screen_add_repo)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}

/**
 * The default labels call stringResource, which is allowed here because the function is
 * composable. Callers can override both labels, as the risky-enable dialog does.
 */
@Composable
private fun ConfirmDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmLabel: String = stringResource(R.string.plugin_confirm_confirm),
    dismissLabel: String = stringResource(R.string.cancel)
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { Button(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismissLabel) } }
    )
}
