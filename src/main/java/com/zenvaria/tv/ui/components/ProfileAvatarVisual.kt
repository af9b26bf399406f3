/*
 * Shows a profile's imported avatar image when one can be loaded, and otherwise the caller's drawn
 * avatar. The image is found by profile id through a Hilt entry point and decoded on the IO
 * dispatcher inside produceState. It replaces the fallback once it is ready; until then, and
 * whenever loading fails, the drawn avatar shows.
 */
package com.zenvaria.tv.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.zenvaria.tv.data.model.Profile
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A profile's avatar: the image imported for it, read from the app's files off the main thread
 * (again for each new import), or [drawnAvatar] while it has none or the image can't be read.
 */
@Composable
fun ProfileAvatarVisual(profile: Profile, modifier: Modifier = Modifier, drawnAvatar: @Composable () -> Unit) {
    val context = LocalContext.current
    // Keyed on id, avatar version and storage path, so a new import or a different profile
    // restarts the load. The initial null shows the drawn avatar while decoding runs.
    val imported by produceState<ImageBitmap?>(null, profile.id, profile.avatarVersion, profile.avatarStoragePath) {
        // A version of 0 or a null path skips file access entirely. The file itself is found by
        // profile id; the path only decides whether to load.
        value = if (profile.avatarVersion > 0L && profile.avatarStoragePath != null) {
            withContext(Dispatchers.IO) {
                // Composables cannot take injected constructors, so the manager is fetched from
                // the application-level Hilt component on each load.
                val file = EntryPointAccessors.fromApplication(context.applicationContext, ProfileAvatarVisualEntryPoint::class.java)
                    .profileAvatarImageManager()
                    .avatarFile(profile.id)
                // A missing file gives null, and so does data that BitmapFactory cannot decode.
                // use closes the stream in every case.
                file.takeIf { it.exists() }?.inputStream()?.use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
            }
        } else {
            null
        }
    }
    // Copied into a local so the delegated state value can be smart-cast to non-null.
    val image = imported
    if (image != null) {
        Image(bitmap = image, contentDescription = null, contentScale = ContentScale.Crop, modifier = modifier)
    } else {
        drawnAvatar()
    }
}
