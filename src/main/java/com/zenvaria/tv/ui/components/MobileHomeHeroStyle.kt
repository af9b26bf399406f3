/*
 * Lets the user pick one of two hero styles for the mobile home screen and reads the current
 * choice for the active profile. rememberMobileHomeHeroStyle combines the profile store, which
 * gives the active profile id, with the effective settings store. It builds that profile's key
 * with mobileHeroStyleKey and turns the stored string into a style with parseMobileHeroStyle.
 * MobileHomeHeroStyleSetting shows that style as a row summary and opens a dialog of radio rows.
 * Picking one launches a coroutine built from the context, the option and the dialog's state
 * holder.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.zenvaria.tv.util.profilesDataStore
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * parseMobileHeroStyle matches stored strings against these constant names, so renaming a constant
 * makes values saved under the old name fall back to IMMERSIVE; the declaration order is also the
 * order of the dialog rows.
 */
enum class MobileHomeHeroStyle {
    IMMERSIVE,
    POSTER
}

@Composable
fun MobileHomeHeroStyleSetting() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selected = rememberMobileHomeHeroStyle()
    // The state is kept as a MutableState object so the holder itself can be handed to the
    // launched block, while the delegated var below is used for local reads and writes.
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState

    MobileSettingsRow(
        title = stringResource(R.string.mobile_home_hero_style),
        description = null,
        enabled = true,
        summary = stringResource(
            if (selected == MobileHomeHeroStyle.POSTER) R.string.mobile_hero_poster
            else R.string.mobile_hero_immersive
        ),
        onClick = { showDialog = true }
    )

    // The dialog is only in the composition while the flag is true, so setting it false from any
    // path removes it.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.mobile_home_hero_style)) },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    MobileHomeHeroStyle.entries.forEach { option ->
                        val label = stringResource(
                            if (option == MobileHomeHeroStyle.POSTER) R.string.mobile_hero_poster
                            else R.string.mobile_hero_immersive
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .selectable(
                                    selected = option == selected,
                                    onClick = {
                                        scope.launch(
                                            block = MobileHomeHeroStyleMobileHomeHeroStyleSettingClosure4x1x1x1x1x1(
                                                context,
                                                option,
                                                showDialogState
                                            )
                                        )
                                    },
                                    role = Role.RadioButton
                                ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(label, color = Color.White, modifier = Modifier.weight(1f))
                            RadioButton(
                                selected = option == selected,
                                onClick = null,
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = Color.White,
                                    unselectedColor = Color.Gray
                                )
                            )
                        }
                    }
                }
            },
            containerColor = Color(0xFF171717),
            titleContentColor = Color.White,
            textContentColor = Color.LightGray
        )
    }
}

/**
 * For example, profile id "abc" gives the key "profile_abc_mobile_home_hero_style", so each
 * profile keeps its own value in one store.
 */
fun mobileHeroStyleKey(profileId: String): Preferences.Key<String> =
    stringPreferencesKey("profile_${profileId}_mobile_home_hero_style")

/**
 * A null or unmatched value gives IMMERSIVE; the match is case-sensitive, so "POSTER" gives POSTER
 * but "poster" gives IMMERSIVE.
 */
fun parseMobileHeroStyle(value: String?): MobileHomeHeroStyle =
    MobileHomeHeroStyle.entries.firstOrNull { it.name == value } ?: MobileHomeHeroStyle.IMMERSIVE

@Composable
fun rememberMobileHomeHeroStyle(): MobileHomeHeroStyle {
    val context = LocalContext.current
    // Keyed on context, so the combined flow is built once and only rebuilt if the context
    // changes.
    val flow = remember(context) {
        val profileFlow = context.profilesDataStore.data
        val settingsFlow = context.effectiveSettingsDataStore.data
        // The style is recomputed whenever either store emits; when no active profile id is
        // stored, the key is built from "default".
        combine(profileFlow, settingsFlow) { profiles, settings ->
            parseMobileHeroStyle(
                settings[mobileHeroStyleKey(profiles[stringPreferencesKey("active_profile_id")] ?: "default")]
            )
        }.distinctUntilChanged()
    }
    // IMMERSIVE is shown until the first combined value arrives.
    return flow.collectAsStateWithLifecycle(initialValue = MobileHomeHeroStyle.IMMERSIVE).value
}
