/*
 * Shows a full-screen black dialog for managing music sources. It switches between a list of the
 * library's server and add-ons and a form for adding either kind. MusicSourcesDialog collects
 * library and status from the view model and keeps a saved `adding` flag that picks SourcesList or
 * ConnectView. Both views leave through the same handleBack lambda. The list sends disconnect and
 * add-on removal straight to the view model, while the form passes its typed values to the
 * onConnect and onAddAddon callbacks. The composable helpers at the end build display strings for
 * cache size and for a one-line source summary used outside the dialog.
 */
package com.zenvaria.tv.ui.screens.music

import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.music.MusicLibrary
import com.zenvaria.tv.music.MusicServerType
import com.zenvaria.tv.ui.skin.resolveAccentColor

/**
 * Music sources hub: a full-screen dialog that lists every connected source (a configured
 * server + any user-added stream addons) and an "Add source" affordance. It is a thin shell
 * over [ConnectView], which hosts the add-source form.
 *
 * The dialog observes [MusicSourcesViewModel]; the caller only decides *when* to show it.
 */
@Composable
fun MusicSourcesDialog(
    viewModel: MusicSourcesViewModel,
    onDismiss: () -> Unit,
) {
    // library is nullable; SourcesList and musicSourcesSummary treat null the same as a library
    // with no server and no add-ons.
    val library by viewModel.library.collectAsStateWithLifecycle()
    val status by viewModel.status.collectAsStateWithLifecycle()
    // Resolved once here and passed to both views, so the list and the form use the same accent
    // colour.
    val accent = resolveAccentColor(Color.White)
    // Saved state starts false, so the list shows first, and the flag survives recreation; it is
    // only set to true by the list's add button.
    var adding by rememberSaveable { mutableStateOf(false) }

    // Whenever the library changes, go back to the list so the result is visible.
    LaunchedEffect(library) { adding = false }

    // Back first leaves the add form, then closes the dialog.
    val handleBack: () -> Unit = { if (adding) { adding = false; viewModel.clearErrors() } else onDismiss() }

    // Routing dismissal through handleBack means a dismiss request while the form is open returns
    // to the list instead of closing the dialog.
    Dialog(
        onDismissRequest = handleBack,
        // Let the container occupy the screen; we render the whole surface ourselves so
        // the dialog can also host the add-source form.
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Registered inside the dialog content so the back key follows the same two-step rule as
        // onDismissRequest.
        BackHandler(onBack = handleBack)
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
            if (adding) {
                // Arguments are positional, so their order must match ConnectView's parameters:
                // status, accent, onConnect, onAddAddon, onBack.
                ConnectView(
                    status,
                    accent,
                    MusicSourcesMusicSourcesDialogClosure2x1x1x1(viewModel),
                    MusicSourcesMusicSourcesDialogClosure2x1x2x1(viewModel),
                    handleBack,
                )
            } else {
                // onAddSource clears errors before opening the form so connectError or addonError
                // from an earlier attempt is not shown on a fresh form.
                SourcesList(
                    library = library,
                    accent = accent,
                    onBack = handleBack,
                    onAddSource = { viewModel.clearErrors(); adding = true },
                    viewModel = viewModel,
                )
            }
        }
    }
}

/**
 * Lays out a header, then the server row if present, then one row per add-on in list order, then
 * the add button; each row's action calls the view model directly.
 */
@Composable
private fun SourcesList(
    library: MusicLibrary?,
    accent: Color,
    onAddSource: () -> Unit,
    onBack: () -> Unit,
    viewModel: MusicSourcesViewModel,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Header — back + title.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            IconButton(onClick = onBack, modifier = Modifier.tvFocusRing(CircleShape)) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Spacer(Modifier.size(8.dp))
            Text(stringResource(R.string.music_sources_title), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))

        // widthIn(max = 560.dp) caps the list on wide screens, while fillMaxWidth lets it fill
        // narrower ones.
        Column(modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            val server = library?.server
            // isNullOrEmpty covers both a null library, where the safe call yields null, and an
            // empty add-on list, so the empty message appears only when no row would render.
            if (server == null && (library?.addons.isNullOrEmpty())) {
                Text(stringResource(R.string.music_sources_none), color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
            }

            if (server != null) {
                SourceRow(
                    icon = Icons.Default.Dns,
                    title = serverName(server.type),
                    subtitle = stringResource(R.string.music_connected_as, server.baseUrl.substringAfter("://"), server.username),
                    actionLabel = stringResource(R.string.music_disconnect),
                    onAction = viewModel::disconnect,
                )
            }
            library?.addons?.forEach { addon ->
                SourceRow(
                    icon = Icons.Default.Extension,
                    title = addon.name,
                    subtitle = addon.baseUrl.substringAfter("://").substringBefore('/'),
                    actionLabel = stringResource(R.string.music_remove),
                    onAction = { viewModel.removeAddon(addon) },
                )
            }

            Spacer(Modifier.height(6.dp))
            // "Add source" button; takes the initial focus and opens the add form.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .tvFocusRing(RoundedCornerShape(26.dp))
                    .background(accent, RoundedCornerShape(26.dp))
                    .focusRequester(rememberTvInitialFocus())
                    .clickable(onClick = onAddSource),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Icon and label share the contentOn(accent) tint so they match on the accent
                // background.
                Icon(Icons.Default.Add, contentDescription = null, tint = contentOn(accent))
                Spacer(Modifier.size(8.dp))
                Text(stringResource(R.string.music_add_source), color = contentOn(accent), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The add-source form: a Subsonic/Navidrome or Jellyfin server (address, user, password) or a
 * music add-on by its address. [status] shows progress and the last error of each.
 */
@Composable
private fun ConnectView(
    status: MusicSourceStatus,
    accent: Color,
    onConnect: (MusicServerType, String, String, String) -> Any?,
    onAddAddon: (String) -> Any?,
    onBack: () -> Unit,
) {
    // These fields live only while the form is composed. Leaving the form removes ConnectView from
    // composition, so reopening it starts again from SUBSONIC and empty strings.
    var type by rememberSaveable { mutableStateOf(MusicServerType.SUBSONIC) }
    var url by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var addonUrl by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, modifier = Modifier.tvFocusRing(CircleShape)) {
                Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.music_back))
            }
            Spacer(Modifier.size(8.dp))
            Text(stringResource(R.string.music_connect_title), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Column(modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(R.string.music_connect_body), color = Muted, fontSize = 14.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // One chip per enum entry in declaration order; tapping a chip sets type, and only
                // the chip equal to type is drawn with the accent.
                MusicServerType.entries.forEach { option ->
                    val selected = option == type
                    Box(
                        modifier = Modifier
                            .tvFocusRing(RoundedCornerShape(18.dp))
                            .background(if (selected) accent else Color.White.copy(alpha = 0.1f), RoundedCornerShape(18.dp))
                            .clickable { type = option }
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    ) {
                        // JELLYFIN gets its own label; every other entry shows the Subsonic label.
                        Text(
                            stringResource(if (option == MusicServerType.JELLYFIN) R.string.music_server_jellyfin else R.string.music_server_subsonic),
                            color = if (selected) contentOn(accent) else Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            // The address field takes initial focus when the form opens.
            ConnectField(url, { url = it }, R.string.music_server_url, R.string.music_server_url_hint, Modifier.focusRequester(rememberTvInitialFocus()))
            ConnectField(username, { username = it }, R.string.music_username)
            ConnectField(password, { password = it }, R.string.music_password, password = true)
            // The four values are passed exactly as typed, with no trimming or checks. Only the
            // label reflects status.connecting.
            ConnectButton(
                label = stringResource(if (status.connecting) R.string.music_connecting else R.string.music_connect),
                accent = accent,
                onClick = { onConnect(type, url, username, password) },
            )
            // Shown as the localized prefix, ": ", and the error text, e.g. "<failed label>:
            // timeout"; it disappears once connectError is null.
            status.connectError?.let {
                Text(stringResource(R.string.music_connect_failed) + ": " + it, color = Color(0xFFFF8A80), fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.music_source_addon), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The add-on address is kept separate from the server fields, so either kind can be
            // submitted without filling in the other.
            ConnectField(addonUrl, { addonUrl = it }, R.string.music_addon_url, R.string.music_addon_url_hint)
            ConnectButton(
                label = stringResource(R.string.music_add_addon),
                accent = accent,
                onClick = { onAddAddon(addonUrl) },
            )
            status.addonError?.let {
                Text(stringResource(R.string.music_addon_failed) + ": " + it, color = Color(0xFFFF8A80), fontSize = 13.sp)
            }
        }
    }
}

/**
 * label and hint are string resource IDs. A null hint gives a null placeholder slot, so no
 * placeholder is drawn.
 */
@Composable
private fun ConnectField(
    value: String,
    onValueChange: (String) -> Unit,
    label: Int,
    hint: Int? = null,
    modifier: Modifier = Modifier,
    password: Boolean = false,
) {
    // PasswordVisualTransformation only masks what is displayed; onValueChange still receives the
    // plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        placeholder = hint?.let { { Text(stringResource(it)) } },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = modifier.fillMaxWidth(),
    )
}

@Composable
private fun ConnectButton(label: String, accent: Color, onClick: () -> Unit) {
    // The corner radius of 24.dp is half the 48.dp height, so both ends are fully round; the add
    // button uses 26.dp on 52.dp for the same effect.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .tvFocusRing(RoundedCornerShape(24.dp))
            .background(accent, RoundedCornerShape(24.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = contentOn(accent), fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** One row: icon + title/subtitle + a focusable secondary action (disconnect / remove). */
@Composable
private fun SourceRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    actionLabel: String,
    onAction: () -> Unit,
) {
    // Only the action box is clickable; the row itself just draws the background and layout.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF141414), RoundedCornerShape(12.dp))
            .padding(start = 16.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.White.copy(alpha = 0.7f))
        // weight(1f) gives the text column the space left after the icon and action, so long
        // titles and subtitles are cut with an ellipsis instead of pushing the action off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Box(
            modifier = Modifier
                .tvFocusRing(RoundedCornerShape(18.dp))
                .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(18.dp))
                .clickable(onClick = onAction)
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            Text(actionLabel, color = Color(0xFFFF8A80), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Uses the short Subsonic label, unlike the form's chips, which use music_server_subsonic.
 */
@Composable
private fun serverName(type: MusicServerType): String =
    stringResource(if (type == MusicServerType.JELLYFIN) R.string.music_server_jellyfin else R.string.music_server_subsonic_short)

/** Compact byte count via the platform's short file-size formatter (locale-aware). */
@Composable
fun musicCacheSize(bytes: Long?): String {
    // Formatter needs a Context, which is read from the current composition.
    val context = LocalContext.current
    // A null byte count gives an empty string rather than a formatted zero.
    return bytes?.let { Formatter.formatShortFileSize(context, it) } ?: ""
}

@Composable
fun musicCacheDescription(bytes: Long): String {
    // Formats the size the same way as musicCacheSize and inserts it into the music_cache_desc
    // string.
    val context = LocalContext.current
    return stringResource(R.string.music_cache_desc, Formatter.formatShortFileSize(context, bytes))
}

/** One-line summary of the connected sources. */
@Composable
fun musicSourcesSummary(library: MusicLibrary?): String {
    // The server label comes first, then add-on names in list order, joined by ", ", e.g. a
    // Jellyfin server with add-ons "A" and "B" gives "<Jellyfin label>, A, B"; with neither, the
    // no-sources string is returned.
    val parts = mutableListOf<String>()
    library?.server?.let { parts += serverName(it.type) }
    library?.addons?.forEach { parts += it.name }
    return if (parts.isEmpty()) stringResource(R.string.music_sources_none) else parts.joinToString(", ")
}
