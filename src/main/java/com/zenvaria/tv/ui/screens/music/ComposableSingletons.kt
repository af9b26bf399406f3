/*
 * Holds reusable composable lambdas for the music screen: fixed icons, labels, section titles and
 * placeholders that depend only on string resources and shared colors. Because each one exists
 * once, a caller can pass the same instance every time as slot content instead of making a new
 * lambda on each composition. Each field is built once by composableLambdaInstance, keyed by the
 * integer in its name, and passes that same key to traceEventStart. Every body keeps one order:
 * decide from the changed flags whether to run or skip, open a trace section if tracing is on,
 * emit its content, close the section, then return Unit. There are three shapes: plain (Composer,
 * Int) slots, LazyItemScope lambdas for lazy-list items, and RowScope lambdas for row content, and
 * no body ever reads its scope receiver.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R

// Shared composable lambda instances used by the music screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$MusicScreenKt` {
    /**
     * White back-arrow icon slot, labeled with R.string.music_back. The changed flags i decide
     * whether the body runs. The expression (i and 3) != 2 is true unless bits 0 and 1 read
     * exactly 2, and i and 1 is the low bit passed alongside it. For example, i = 2 gives (2 and
     * 3) = 2, so the first argument is false and shouldExecute may let the composer skip. With i =
     * 3 the result is 3, so the argument is true and the body runs.
     */
    internal val `lambda$2079992830`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            2079992830,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                // Tracing calls run only while a trace is being recorded, so a normal composition
                // pays only for this check. The label carries the lambda's key and name so the
                // section can be found in a captured trace.
                if (isTraceInProgress()) {
                    traceEventStart(
                        2079992830,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda\$2079992830.<anonymous> (MusicScreen.kt:296)",
                    )
                }
                // The description is looked up through this composer's string resources, so
                // accessibility services read localized text. The arrow comes from the
                // AutoMirrored set, so it flips in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.music_back, composer, 0),
                    tint = Color.White,
                )
                // Closes the section opened before the Icon, so the recorded span covers the
                // content's composition. It is guarded by its own check, so nothing is written
                // when tracing is off.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping path: skipToGroupEnd moves the composer past this group and keeps what
                // the group emitted last time. That is valid because this lambda takes no
                // parameters of its own that could have changed.
                composer.skipToGroupEnd()
            }
            // Unit is returned on both paths. The whole instance is then cast to the plain
            // function type, which is the unchecked cast that the object-level @Suppress covers.
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Close icon in the shared muted tint, with a null contentDescription, so accessibility
     * services treat it as decorative and announce nothing for it. It is the only Icon in this
     * object without a description string.
     */
    internal val `lambda$-367461188`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -367461188,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -367461188,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-367461188.<anonymous> (MusicScreen.kt:438)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    tint = muted,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Lazy-list item showing the charts credit line. Scoped lambdas mask the flags with 0x11, so
     * only bit 0 and bit 4 are read and the bits for the unused scope are ignored. For example, i
     * = 16 gives 16 and 0x11 = 16, which equals 16, so skipping is allowed. With i = 17 the masked
     * value is 17, so the first argument is true and the body runs.
     */
    internal val `lambda$939784543`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            939784543,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        939784543,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$939784543.<anonymous> (MusicScreen.kt:690)",
                    )
                }
                // The text is small (12 sp) with 20 dp padding on every side. copy(alpha = 0.45f)
                // keeps white's color channels and sets opacity to 0.45, so the credit shows as
                // dimmed white over whatever is behind it.
                Text(
                    text = stringResource(R.string.music_charts_credit, composer, 0),
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
                    color = Color.White.copy(alpha = 0.45f),
                    fontSize = 12.sp,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Lazy-list header that hands the artists tab label to SectionTitle. SectionTitle receives
     * this item's composer directly, so it composes inside this item's group.
     */
    internal val `lambda$-374640368`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -374640368,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -374640368,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-374640368.<anonymous> (MusicScreen.kt:734)",
                    )
                }
                // The title string is resolved here, before the call, so SectionTitle only ever
                // receives finished text, never a resource id.
                SectionTitle(
                    stringResource(R.string.music_tab_artists, composer, 0),
                    composer,
                    0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Same header form as the artists item, but with the songs title. It is a separate instance,
     * so this item has its own key and its own trace label.
     */
    internal val `lambda$-2068919671`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -2068919671,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2068919671,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-2068919671.<anonymous> (MusicScreen.kt:746)",
                    )
                }
                SectionTitle(
                    stringResource(R.string.music_songs, composer, 0),
                    composer,
                    0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * White add-to-playlist icon from the AutoMirrored set, labeled with
     * R.string.music_add_to_playlist. Another instance further down draws the same icon with the
     * same label under a different key.
     */
    internal val `lambda$768573582`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            768573582,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        768573582,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$768573582.<anonymous> (MusicScreen.kt:813)",
                    )
                }
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.PlaylistAdd,
                    contentDescription = stringResource(R.string.music_add_to_playlist, composer, 0),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Lazy-list item that shows LoadingBox filling the full width at a fixed 160 dp height, so
     * this row reserves the same height wherever it is placed in the list.
     */
    internal val `lambda$355600109`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            355600109,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        355600109,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$355600109.<anonymous> (MusicScreen.kt:847)",
                    )
                }
                // The modifier is built inside the body, so a new Modifier chain is made each time
                // the body runs rather than held as a field.
                LoadingBox(
                    Modifier.fillMaxWidth().height(160.dp),
                    composer,
                    6,
                    0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Row content whose body emits nothing between the trace calls, so a caller passing it gets a
     * row with no children. The skip check and the paired trace calls still run as in every other
     * instance.
     */
    internal val `lambda$236548482`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            236548482,
            false,
        ) { scope: RowScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        236548482,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$236548482.<anonymous> (MusicScreen.kt:895)",
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (RowScope, Composer, Int) -> Unit

    /**
     * Second white back-arrow instance. It matches the first in icon, label and tint but uses its
     * own key, so the two places that use them keep separate composition groups.
     */
    internal val `lambda$308203705`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            308203705,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        308203705,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$308203705.<anonymous> (MusicScreen.kt:898)",
                    )
                }
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.music_back, composer, 0),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * More-options icon tinted with the shared faint color and labeled with R.string.music_more. A
     * white version of the same icon appears later for another spot.
     */
    internal val `lambda$-2116859532`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -2116859532,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2116859532,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-2116859532.<anonymous> (MusicScreen.kt:1032)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.music_more, composer, 0),
                    tint = faint,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White skip-next icon at the Material Icon default size, because no size modifier is given.
     * The last instance in this object draws the same icon enlarged to 36 dp.
     */
    internal val `lambda$1348076859`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1348076859,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1348076859,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1348076859.<anonymous> (MusicScreen.kt:1144)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.SkipNext,
                    contentDescription = stringResource(R.string.music_next, composer, 0),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Down-arrow icon labeled with the close-player string. It is sized to 32 dp, larger than the
     * default, and tinted white.
     */
    internal val `lambda$-1796871080`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1796871080,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1796871080,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1796871080.<anonymous> (MusicScreen.kt:1238)",
                    )
                }
                // size(32.dp) fixes both width and height, so the icon takes a 32 by 32 dp box.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = stringResource(R.string.music_close_player, composer, 0),
                    modifier = Modifier.size(32.dp),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White text for the delete-playlist action. Font size and weight are not set, so they come
     * from the surrounding text style where the slot is placed.
     */
    internal val `lambda$-1122576803`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1122576803,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1122576803,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1122576803.<anonymous> (MusicScreen.kt:1590)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_delete_playlist, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Row content with white cancel text. The RowScope receiver lets it fill slots that take
     * RowScope content, such as Material3 button content.
     */
    internal val `lambda$-971306794`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -971306794,
            false,
        ) { scope: RowScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -971306794,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-971306794.<anonymous> (MusicScreen.kt:1673)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_cancel, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (RowScope, Composer, Int) -> Unit

    /**
     * Close icon in the faint tint, labeled with the stop-and-close string. A white icon with the
     * same label appears later under another key.
     */
    internal val `lambda$31859058`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            31859058,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        31859058,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$31859058.<anonymous> (MusicScreen.kt:1146)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.music_stop_close, composer, 0),
                    tint = faint,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White skip-previous icon enlarged to 36 dp. It matches the size of the 36 dp skip-next
     * instance at the end of the object.
     */
    internal val `lambda$-720186800`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -720186800,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -720186800,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-720186800.<anonymous> (MusicScreen.kt:1362)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.SkipPrevious,
                    contentDescription = stringResource(R.string.music_previous, composer, 0),
                    modifier = Modifier.size(36.dp),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Close icon in the faint tint whose description reuses the cancel string, so it is announced
     * as cancel rather than close.
     */
    internal val `lambda$-1776899410`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1776899410,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1776899410,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1776899410.<anonymous> (MusicScreen.kt:1450)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.music_cancel, composer, 0),
                    tint = faint,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Lazy-list header that passes the your-playlists title to SectionTitle inside this item's
     * group.
     */
    internal val `lambda$1831154947`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            1831154947,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1831154947,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1831154947.<anonymous> (MusicScreen.kt:1465)",
                    )
                }
                SectionTitle(
                    stringResource(R.string.music_your_playlists, composer, 0),
                    composer,
                    0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Plain slot with an empty body. It emits no UI, so only the skip decision and the trace calls
     * run. It differs from the empty row instance only in having no RowScope receiver.
     */
    internal val `lambda$-1567487954`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1567487954,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1567487954,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1567487954.<anonymous> (MusicScreen.kt:1726)",
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Lazy-list header for the favorite-albums title, using the same SectionTitle call form as the
     * other headers.
     */
    internal val `lambda$-650992020`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -650992020,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -650992020,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-650992020.<anonymous> (MusicScreen.kt:1476)",
                    )
                }
                SectionTitle(
                    stringResource(R.string.music_favorite_albums, composer, 0),
                    composer,
                    0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Lazy-list item showing a MessageBox with the mine-empty text. Apart from the text, every
     * argument is a constant, so nothing outside the string resource changes what this item shows.
     */
    internal val `lambda$-1402541173`: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -1402541173,
            false,
        ) { scope: LazyItemScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1402541173,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1402541173.<anonymous> (MusicScreen.kt:1485)",
                    )
                }
                // The positional arguments after the text are fixed as null, 0L and null, followed
                // by the composer and two integers that MessageBox takes with it.
                MessageBox(
                    stringResource(R.string.music_mine_empty, composer, 0),
                    null,
                    0L,
                    null,
                    composer,
                    0,
                    14,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (LazyItemScope, Composer, Int) -> Unit

    /**
     * Row content with cancel text in the muted color, which is dimmer than the white cancel rows
     * elsewhere in this object.
     */
    internal val `lambda$-343086616`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -343086616,
            false,
        ) { scope: RowScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -343086616,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-343086616.<anonymous> (MusicScreen.kt:1511)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_cancel, composer, 0),
                    color = muted,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (RowScope, Composer, Int) -> Unit

    /**
     * White delete-playlist text, the same as the earlier instance but keyed separately, so each
     * use has its own group.
     */
    internal val `lambda$1507834609`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1507834609,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1507834609,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1507834609.<anonymous> (MusicScreen.kt:1665)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_delete_playlist, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White text with the import label string, with no size set, so it follows the surrounding
     * text style.
     */
    internal val `lambda$1746888429`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1746888429,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1746888429,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1746888429.<anonymous> (MusicScreen.kt:1500)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_import_spotify, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Explanatory text for the import flow in the muted color.
     */
    internal val `lambda$1668898158`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1668898158,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1668898158,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1668898158.<anonymous> (MusicScreen.kt:1502)",
                    )
                }
                // With 14 sp glyphs on 20 sp lines, each line takes 6 sp more than the font size,
                // which spaces the wrapped lines of this longer text apart.
                Text(
                    text = stringResource(R.string.music_import_explain, composer, 0),
                    color = muted,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White close icon labeled with the stop-and-close string. It differs from the faint one above
     * only in tint and key.
     */
    internal val `lambda$1415086944`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1415086944,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1415086944,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1415086944.<anonymous> (MusicScreen.kt:1256)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.music_stop_close, composer, 0),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White more-options icon with the music_more label, the counterpart of the faint-tinted one.
     */
    internal val `lambda$-1901700035`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1901700035,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1901700035,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1901700035.<anonymous> (MusicScreen.kt:1580)",
                    )
                }
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.music_more, composer, 0),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White text with the rename string, shown without extra styling.
     */
    internal val `lambda$-314902092`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -314902092,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -314902092,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-314902092.<anonymous> (MusicScreen.kt:1585)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_rename, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Row content with muted cancel text, keyed apart from the other muted cancel row so the two
     * uses do not share a group.
     */
    internal val `lambda$-1124827862`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -1124827862,
            false,
        ) { scope: RowScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1124827862,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1124827862.<anonymous> (MusicScreen.kt:1760)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_cancel, composer, 0),
                    color = muted,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (RowScope, Composer, Int) -> Unit

    /**
     * Row content with white cancel text, the second white cancel row under its own key.
     */
    internal val `lambda$1952693421`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            1952693421,
            false,
        ) { scope: RowScope, composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 0x11) != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1952693421,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$1952693421.<anonymous> (MusicScreen.kt:1728)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_cancel, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (RowScope, Composer, Int) -> Unit

    /**
     * White add-to-playlist text, the text form of the add-to-playlist icon instances.
     */
    internal val `lambda$-1428192206`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1428192206,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1428192206,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1428192206.<anonymous> (MusicScreen.kt:1696)",
                    )
                }
                Text(
                    text = stringResource(R.string.music_add_to_playlist, composer, 0),
                    color = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Playlist-name text in the faint color, set lower in contrast than the white labels.
     */
    internal val `lambda$304361995`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            304361995,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        304361995,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$304361995.<anonymous> (MusicScreen.kt:1745)",
                    )
                }
                // The text comes from a resource lookup at composition time, so it follows the
                // current locale like every other string here.
                Text(
                    text = stringResource(R.string.music_playlist_name, composer, 0),
                    color = faint,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * Another white add-to-playlist icon, identical in icon, label and tint to the earlier one but
     * with a separate key.
     */
    internal val `lambda$2074153025`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            2074153025,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2074153025,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$2074153025.<anonymous> (MusicScreen.kt:1246)",
                    )
                }
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.PlaylistAdd,
                    contentDescription = stringResource(R.string.music_add_to_playlist, composer, 0),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit

    /**
     * White skip-next icon enlarged to 36 dp, the larger form of the default-size skip-next
     * instance.
     */
    internal val `lambda$-1192184209`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -1192184209,
            false,
        ) { composer: Composer, i: Int ->
            if (composer.shouldExecute((i and 3) != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1192184209,
                        i,
                        -1,
                        "com.zenvaria.tv.ui.screens.music.ComposableSingletons\$MusicScreenKt.lambda$-1192184209.<anonymous> (MusicScreen.kt:1371)",
                    )
                }
                // Both the description lookup and the size are given here, so this icon is
                // announced as next and drawn in a 36 by 36 dp box.
                Icon(
                    imageVector = Icons.Default.SkipNext,
                    contentDescription = stringResource(R.string.music_next, composer, 0),
                    modifier = Modifier.size(36.dp),
                    tint = Color.White,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        } as (Composer, Int) -> Unit
}
