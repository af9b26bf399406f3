/*
 * Shows a modal text prompt with a title, a description, one single-line field and OK and Cancel
 * buttons. The typed text is held in saveable state and handed unchanged to onConfirm, from either
 * the OK button or the keyboard's done action. Nothing here hides the modal, so the caller must
 * set visible to false after either callback.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.ui.screens.watchlist.OledControl

/**
 * A centred single-line text prompt over a dimmed backdrop. [onConfirm] receives the typed text
 * (from the OK button or the keyboard's done action); [onCancel] closes without a value.
 */
@Composable
fun TextInputModal(
    visible: Boolean,
    title: String,
    description: String,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // Returning before any state is remembered drops the typed text when the modal is hidden, so
    // each opening starts with an empty field.
    if (!visible) return
    // rememberSaveable keeps the text through configuration changes while the modal stays visible.
    var text by rememberSaveable { mutableStateOf("") }
    val field = remember { FocusRequester() }
    // Runs once per opening to put focus in the field; requestFocus failures are swallowed.
    LaunchedEffect(Unit) { runCatching { field.requestFocus() } }
    // The test tags on the backdrop and the field let UI tests find them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .testTag("text-input-modal"),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn caps the incoming width before fillMaxWidth takes 90 % of it: on a 1000 dp
        // screen the card is 504 dp wide, and on a 400 dp screen it is 360 dp.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF141414))
                .padding(22.dp),
        ) {
            Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(description, color = Color.LightGray, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            // ImeAction.Done with onDone makes the keyboard's done key confirm just like OK. The
            // text is passed as typed, without trimming, and may be empty.
            BasicTextField(
                value = text,
                onValueChange = { text = it },
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 17.sp),
                cursorBrush = SolidColor(Color.White),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onConfirm(text) }),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(field)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .border(1.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .testTag("text-input-field"),
            )
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // OK is drawn as the selected control; both buttons only call back.
                OledControl(label = stringResource(android.R.string.ok), selected = true, onClick = { onConfirm(text) })
                OledControl(label = stringResource(android.R.string.cancel), onClick = onCancel)
            }
        }
    }
}
