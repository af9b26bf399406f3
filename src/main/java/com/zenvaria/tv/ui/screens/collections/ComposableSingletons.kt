/*
 * Holds fixed composable lambdas as values inside nested singleton objects, grouped under the name
 * of the screen file that uses them. A property of an object is created once, so every read
 * returns the same lambda instance. Each lambda reads its text with stringResource, so it must run
 * inside a composition, and labels and content descriptions come from the app's string resources.
 * All icons and text are tinted plain white.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.R

/**
 * The same property name can occur in more than one nested object, as backIcon does, so callers
 * must qualify it with the nested object's name.
 */
object ComposableSingletons {
    object CollectionSpotlightKt {
        /** White back arrow. */
        val backIcon: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = Color.White
            )
        }
    }

    /**
     * loadingItem has a LazyItemScope receiver, so it can only run as a lazy list item. retryLabel
     * runs in a RowScope, such as the content slot of a row-based button.
     */
    object CollectionFolderRowsMobileKt {
        /** Full-width loading placeholder with a small centered spinner. */
        val loadingItem: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth().height(200.dp),
                contentAlignment = Alignment.Center
            ) {
                // The 24dp spinner sits centered in a full-width, 200dp-tall box, so the
                // placeholder takes up that height while it shows.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            }
        }

        /** Label of the retry button. */
        val retryLabel: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.retry),
                color = Color.White
            )
        }

        /** White back arrow. */
        val backIcon: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = Color.White
            )
        }

        /** White "view all" arrow. */
        val viewAllIcon: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = stringResource(R.string.home_view_all),
                tint = Color.White
            )
        }
    }
}
