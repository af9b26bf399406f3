/*
 * Builds the settings UI where the user picks the translation service that subtitles use, and
 * adds, edits, tests or deletes custom AI service configs. CustomAiSection reads the saved
 * profiles and the active choice from CustomAiProfiles, draws one ServiceRow per option and sends
 * selections and saves to CustomAiConfigStore. Opening the editor puts a config into local editing
 * state. ServiceEditor then keeps its own draft copy, rewrites it on each input and reports back
 * through onSave, onDelete or onCancel, and every one of these closes the editor. A connection
 * test is launched in a coroutine that receives the editor's MutableState holders for the draft,
 * the max-tokens text, the test result and the testing flag.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationService
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiPreset
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiPresets
import com.zenvaria.tv.ui.screens.player.subtitles.ai.AiProtocol
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfig
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiConfigStore
import com.zenvaria.tv.ui.screens.player.subtitles.ai.CustomAiProfiles
import com.zenvaria.tv.ui.theme.AccentWhite
import com.zenvaria.tv.ui.theme.ErrorRed
import com.zenvaria.tv.ui.theme.SuccessGreen
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Settings section listing the built-in translator and the user's custom AI
 * services, with an inline editor for adding or changing a service.
 */
@Composable
fun CustomAiSection(
    store: CustomAiConfigStore,
    profiles: CustomAiProfiles,
    targetLanguage: String,
) {
    // The config being edited, or null while the editor is closed.
    var editing by remember { mutableStateOf<CustomAiConfig?>(null) }

    // The rows are drawn in a fixed order: the header, the built-in option, the saved profiles in
    // list order, the add link or the open editor, and the storage note.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.custom_ai_title).uppercase(),
            color = TextSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
        )

        // Built-in translator first.
        ServiceRow(
            title = stringResource(R.string.custom_ai_builtin),
            subtitle = stringResource(R.string.custom_ai_builtin_desc),
            selected = !profiles.active.isActive,
            onSelect = { store.activate(null) },
            onEdit = null,
        )
        // A custom row counts as selected only when it is both the active id and complete. An
        // incomplete profile is never marked selected, and tapping it opens the editor instead of
        // activating it.
        profiles.profiles.forEach { cfg ->
            ServiceRow(
                title = cfg.displayName,
                subtitle = "${cfg.model} · ${protocolName(cfg.protocol)}" +
                    if (cfg.isComplete) "" else " · ${stringResource(R.string.custom_ai_incomplete)}",
                selected = profiles.activeId == cfg.id && cfg.isComplete,
                onSelect = {
                    if (cfg.isComplete) store.activate(cfg.id) else editing = cfg
                },
                onEdit = { editing = cfg },
            )
        }
        // The add link is hidden while any editor is open, so only one draft is edited at a time.
        // Tapping it opens the editor on a default CustomAiConfig.
        if (editing == null) {
            Text(
                text = "+ " + stringResource(R.string.custom_ai_add),
                color = AccentWhite,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable { editing = CustomAiConfig() }
                    .padding(vertical = 6.dp),
            )
        }

        // isNew is true unless a saved profile has the same non-blank id as the draft. A draft
        // with a blank id always counts as new, so it gets the "new" title and no Delete button.
        editing?.let { draft ->
            ServiceEditor(
                config = draft,
                isNew = profiles.profiles.none { it.id == draft.id && draft.id.isNotBlank() },
                targetLanguage = targetLanguage,
                onSave = { saved ->
                    store.save(saved, false)
                    editing = null
                },
                onDelete = {
                    store.delete(draft.id)
                    editing = null
                },
                onCancel = { editing = null },
            )
        }

        Text(
            text = stringResource(R.string.custom_ai_device_storage),
            color = TextSecondary,
            fontSize = 11.sp,
        )
    }
}

/**
 * One selectable row, tinted and marked with a filled dot when selected. Tapping anywhere on the
 * row calls onSelect.
 */
@Composable
private fun ServiceRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onSelect: () -> Unit,
    onEdit: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (selected) AccentWhite.copy(alpha = 0.16f) else TextPrimary.copy(alpha = 0.12f),
            )
            .clickable(onClick = onSelect)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (selected) "●" else "○",
            color = if (selected) AccentWhite else TextSecondary,
            fontSize = 14.sp,
            modifier = Modifier.padding(end = 10.dp),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = TextPrimary,
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
            Text(subtitle, color = TextSecondary, fontSize = 11.sp)
        }
        // The edit link is shown only when onEdit is non-null. The built-in row passes null, so it
        // cannot be edited.
        onEdit?.let {
            Text(
                text = stringResource(R.string.custom_ai_edit),
                color = AccentWhite,
                fontSize = 12.5.sp,
                modifier = Modifier
                    .clickable(onClick = it)
                    .padding(6.dp),
            )
        }
    }
}

/**
 * Inline form for one CustomAiConfig. Save and Test are enabled only when draft.isComplete is
 * true.
 */
@Composable
private fun ServiceEditor(
    config: CustomAiConfig,
    isNew: Boolean,
    targetLanguage: String,
    onSave: (CustomAiConfig) -> Unit,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
) {
    // The scope is tied to this composable, so a test still running is cancelled when the editor
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Kept in remember so one service instance is reused across recompositions instead of being
    // rebuilt on every frame.
    val service = remember { SubtitleTranslationService({ "" }) }

    // The draft and the max-tokens text are keyed on config, so opening a different config resets
    // them. keyVisible, testResult and testing are not keyed and carry over.
    val draftState = remember(config) { mutableStateOf(config) }
    var draft by draftState
    val maxTokensState = remember(config) { mutableStateOf(config.maxTokens.toString()) }
    var maxTokensText by maxTokensState
    // These values are also kept as named MutableState holders, not only as delegated vars, so the
    // holders themselves can be passed to the launched test block.
    var keyVisible by remember { mutableStateOf(false) }
    val testResultState = remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    var testResult by testResultState
    val testingState = remember { mutableStateOf(false) }
    var testing by testingState

    // This is recomputed on every recomposition, so the request URL shown below follows each edit
    // to the base URL or the protocol.
    val endpoint = draft.endpointUrl()
    // The body is valid when it is blank or parses as a JSON object. For example, {"top_p": 0.9}
    // passes, while [1] or an unclosed brace fails. This value only controls the warning text.
    // Save and Test depend on isComplete alone.
    val bodyValid = draft.extraBody.isBlank() || runCatching { JSONObject(draft.extraBody) }.isSuccess

    // A blank name falls back to the model; max tokens default to 4096 and are clamped.
    fun finalDraft(): CustomAiConfig {
        // Worked values: a name of spaces with model m gives the name m. A max-tokens text of
        // "100" gives 256, "99999" gives 65536, and "" gives 4096.
        val name = draft.name.trim()
        return draft.copy(
            name = if (name.isBlank()) draft.model else name,
            maxTokens = maxTokensText.trim().toIntOrNull()?.coerceIn(256, 65536) ?: 4096,
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(TextPrimary.copy(alpha = 0.08f))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = stringResource(if (isNew) R.string.custom_ai_new else R.string.custom_ai_edit_service),
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Text(stringResource(R.string.custom_ai_preset), color = TextPrimary, fontSize = 13.sp)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Presets fill name, protocol, base URL and model; a name already typed is kept.
            AiPresets.all.forEach { preset ->
                Chip(preset.name, selected = false) {
                    // Picking a preset also clears any earlier test result, because the endpoint
                    // and model it was measured against have changed.
                    draft = applyPreset(preset, draft)
                    testResult = null
                }
            }
        }

        // The name is stored untrimmed while typing and trimmed only in finalDraft. The URL, key,
        // model and temperature are trimmed on every keystroke, so leading or trailing spaces
        // cannot be entered in those fields.
        Field(stringResource(R.string.custom_ai_name), draft.name, "DeepSeek") {
            draft = draft.copy(name = it)
            testResult = null
        }
        Text(stringResource(R.string.custom_ai_protocol), color = TextPrimary, fontSize = 13.sp)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (protocol in AiProtocol.entries) {
                // Protocol chips work as a single choice: exactly the chip equal to draft.protocol
                // is highlighted. Preset chips always pass selected = false.
                Chip(protocolName(protocol), selected = draft.protocol == protocol) {
                    draft = draft.copy(protocol = protocol)
                    testResult = null
                }
            }
        }
        Field(
            stringResource(R.string.custom_ai_endpoint),
            draft.baseUrl,
            "https://api.openai.com/v1",
            keyboardType = KeyboardType.Uri,
        ) {
            draft = draft.copy(baseUrl = it.trim())
            testResult = null
        }
        // The resolved request URL appears only when endpointUrl() returns something non-blank.
        if (endpoint.isNotBlank()) {
            Text(
                text = stringResource(R.string.custom_ai_request_url, endpoint),
                color = TextSecondary,
                fontSize = 10.5.sp,
            )
        }

        Field(
            label = stringResource(R.string.custom_ai_key),
            value = draft.apiKey,
            placeholder = "sk-…",
            keyboardType = KeyboardType.Password,
            visualTransformation = if (keyVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailing = {
                Text(
                    text = stringResource(if (keyVisible) R.string.custom_ai_hide else R.string.custom_ai_show),
                    color = AccentWhite,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { keyVisible = !keyVisible }.padding(8.dp),
                )
            },
        ) {
            // The API key is masked with PasswordVisualTransformation until the Show/Hide toggle
            // flips keyVisible. Masking changes only the display; the stored value is the plain
            // trimmed text.
            draft = draft.copy(apiKey = it.trim())
            testResult = null
        }

        Field(stringResource(R.string.custom_ai_model), draft.model, "deepseek-flash / gpt-4.1-mini / claude-…") {
            draft = draft.copy(model = it.trim())
            testResult = null
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(modifier = Modifier.weight(1f)) {
                Field(
                    label = stringResource(R.string.custom_ai_temperature),
                    value = draft.temperature,
                    placeholder = "0.2",
                    keyboardType = KeyboardType.Decimal,
                ) {
                    draft = draft.copy(temperature = it.trim())
                    testResult = null
                }
            }
            Box(modifier = Modifier.weight(1f)) {
                Field(
                    label = stringResource(R.string.custom_ai_max_tokens),
                    value = maxTokensText,
                    placeholder = "4096",
                    keyboardType = KeyboardType.Number,
                ) {
                    // Only digits are kept, so "4,096" becomes "4096". Range checking and the
                    // default are left to finalDraft at save time. This edit does not clear
                    // testResult.
                    maxTokensText = it.filter { c -> c.isDigit() }
                }
            }
        }

        // The whole row toggles disableThinking, and the Switch toggles it too. Both paths set the
        // flag and clear the test result in the same way.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    draft = draft.copy(disableThinking = !draft.disableThinking)
                    testResult = null
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.custom_ai_thinking), color = TextPrimary, fontSize = 13.sp)
                Text(stringResource(R.string.custom_ai_thinking_desc), color = TextSecondary, fontSize = 11.sp)
            }
            Switch(
                checked = draft.disableThinking,
                onCheckedChange = { draft = draft.copy(disableThinking = it); testResult = null },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = AccentWhite),
            )
        }

        Field(
            stringResource(R.string.custom_ai_headers),
            draft.extraHeaders,
            "HTTP-Referer: https://example.com",
            singleLine = false,
        ) {
            draft = draft.copy(extraHeaders = it)
            testResult = null
        }
        Field(
            stringResource(R.string.custom_ai_body),
            draft.extraBody,
            "{\"top_p\": 0.9}",
            singleLine = false,
        ) {
            draft = draft.copy(extraBody = it)
            testResult = null
        }
        // The JSON warning is only text. Invalid body content is still saved if the other fields
        // are complete.
        if (!bodyValid) {
            Text(stringResource(R.string.custom_ai_invalid_json), color = ErrorRed, fontSize = 11.sp)
        }

        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // canSubmit is read from the current draft on each recomposition, so the buttons
            // enable as soon as the last required field is filled.
            val canSubmit = draft.isComplete
            ActionButton(stringResource(R.string.save), primary = true, enabled = canSubmit) {
                onSave(finalDraft())
            }
            ActionButton(
                if (testing) stringResource(R.string.custom_ai_testing) else stringResource(R.string.custom_ai_test),
                enabled = canSubmit && !testing,
            ) {
                // Setting testing before the launch switches the label and disables the Test
                // button at once, which stops a second test from starting while one runs. testing
                // stays true until testingState, which is handed to the launched block, is
                // cleared.
                testing = true
                testResult = null
                // The block receives the state holders and not their current values, so it reads
                // the draft as it stands when the block runs.
                scope.launch(
                    block = CustomAiSectionServiceEditorClosure1x13x2x1x1(
                        service,
                        targetLanguage,
                        draftState,
                        maxTokensState,
                        testResultState,
                        testingState,
                    ),
                )
            }
            // Delete is offered only for a config that already exists among the saved profiles;
            // see isNew.
            if (!isNew) {
                ActionButton(stringResource(R.string.delete), destructive = true, enabled = true) { onDelete() }
            }
            Text(
                text = stringResource(R.string.cancel),
                color = TextSecondary,
                fontSize = 12.5.sp,
                modifier = Modifier.clickable { onCancel() }.padding(6.dp),
            )
        }
        // This hint uses the same isComplete check that disables Save and Test, explaining why
        // they are greyed out.
        if (!draft.isComplete) {
            Text(stringResource(R.string.custom_ai_incomplete_input), color = TextSecondary, fontSize = 11.sp)
        }
        // The first value of the pair is the success flag. On success the second value is shown
        // directly. On failure it first passes through friendlyError.
        testResult?.let { r ->
            val ok = r.first
            Text(
                text = if (ok) {
                    stringResource(R.string.custom_ai_test_ok, r.second)
                } else {
                    stringResource(R.string.custom_ai_test_failed, friendlyError(r.second))
                },
                color = if (ok) SuccessGreen else ErrorRed,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * A rounded pill whose colours invert when selected: an accent background with black text.
 */
@Composable
private fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (selected) AccentWhite else TextPrimary.copy(alpha = 0.12f),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        Text(
            text = label,
            color = if (selected) Color.Black else TextPrimary,
            fontSize = 12.5.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Button colour comes from the base colour (red if destructive, otherwise the accent). A disabled
 * button uses alpha 0.08, a primary one the full colour, and any other 0.22.
 */
@Composable
private fun ActionButton(
    label: String,
    enabled: Boolean,
    primary: Boolean = false,
    destructive: Boolean = false,
    onClick: () -> Unit,
) {
    // Text on an enabled primary button is black because its background is the full base colour.
    // Otherwise the text is the base colour at alpha 1, or 0.5 when disabled.
    val base = if (destructive) ErrorRed else AccentWhite
    val bg = if (!enabled) base.copy(alpha = 0.08f)
    else if (primary) base
    else base.copy(alpha = 0.22f)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
    ) {
        Text(
            text = label,
            color = if (primary && enabled) Color.Black else base.copy(alpha = if (enabled) 1f else 0.5f),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Shared outlined text field. The parent owns the value and applies each change through onChange,
 * so any trimming or filtering there decides what the field shows.
 */
@Composable
private fun Field(
    label: String,
    value: String,
    placeholder: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    singleLine: Boolean = true,
    trailing: @Composable (() -> Unit)? = null,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label, fontSize = 12.sp) },
        placeholder = { Text(placeholder, fontSize = 12.sp, color = TextSecondary) },
        trailingIcon = trailing,
        singleLine = singleLine,
        // Multi-line fields start two lines tall.
        minLines = if (singleLine) 1 else 2,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            cursorColor = AccentWhite,
            focusedBorderColor = AccentWhite,
            unfocusedBorderColor = Color.White.copy(alpha = 0.25f),
            focusedLabelColor = AccentWhite,
            unfocusedLabelColor = TextSecondary,
        ),
    )
}

/**
 * Display label for each protocol. The when covers every AiProtocol entry, so adding an entry
 * makes this fail to compile until it is mapped.
 */
private fun protocolName(p: AiProtocol): String = when (p) {
    AiProtocol.OPENAI_CHAT -> "OpenAI Chat Completions"
    AiProtocol.OPENAI_RESPONSES -> "OpenAI Responses"
    AiProtocol.ANTHROPIC -> "Anthropic Messages"
}

/**
 * Human message for a test failure code; unrecognised codes are shown
 * shortened to 200 characters.
 */
@Composable
private fun friendlyError(code: String): String = when {
    code.isBlank() -> stringResource(R.string.custom_ai_unknown_error)
    code == "RATE_LIMITED" -> stringResource(R.string.custom_ai_rate_limited)
    // The conditions are checked in order. For example, "HTTP 401 Unauthorized…" maps to the
    // rejected-key message with the first 120 characters of the code embedded, and "HTTP 500 …"
    // falls through to the plain shortened text.
    code.startsWith("HTTP 401") || code.startsWith("HTTP 403") ->
        stringResource(R.string.custom_ai_rejected_key, code.take(120))
    code.startsWith("HTTP 404") -> stringResource(R.string.custom_ai_not_found, code.take(120))
    else -> code.take(200)
}

/**
 * Only these four fields change. The API key, temperature, max tokens, headers, body and thinking
 * flag carry over from current through copy.
 */
private fun applyPreset(preset: AiPreset, current: CustomAiConfig): CustomAiConfig =
    current.copy(
        name = current.name.ifBlank { preset.name },
        protocol = preset.protocol,
        baseUrl = preset.baseUrl,
        model = preset.model,
    )

/** The draft as it will be saved: see `finalDraft` in [ServiceEditor]. */
internal fun serviceEditorFinalDraft(
    draft: MutableState<CustomAiConfig>,
    maxTokensText: MutableState<String>,
): CustomAiConfig {
    // The result matches the editor's local finalDraft, for example "" tokens gives 4096, but it
    // reads the values from the holders at call time instead of from captured vars.
    val current = draft.value
    val name = current.name.trim()
    return current.copy(
        name = if (name.isBlank()) current.model else name,
        maxTokens = maxTokensText.value.trim().toIntOrNull()?.coerceIn(256, 65536) ?: 4096,
    )
}

/**
 * Writes straight into the holder, so the editor's testResult display recomposes with the new
 * pair, or disappears when the value is null.
 */
internal fun serviceEditorSetTestState(
    testState: MutableState<Pair<Boolean, String>?>,
    value: Pair<Boolean, String>?,
) {
    testState.value = value
}

/**
 * Writing into this holder updates the editor's testing flag, which controls the Test button's
 * label and whether it is enabled.
 */
internal fun serviceEditorSetTesting(testing: MutableState<Boolean>, value: Boolean) {
    testing.value = value
}
