/*
 * Exposes files from the app's launcher_artwork directory through content URIs built by uriFor,
 * and opens them read-only on request. Every path goes through isArtworkName: uriFor and fileFor
 * reject other names with IllegalArgumentException, and openFile answers them with
 * FileNotFoundException. Queries, inserts, updates and deletes do nothing.
 */
package com.zenvaria.tv.data.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the launcher artwork JPEGs that LauncherArtworkRepository renders, read-only and by file name only,
 * so the TV launcher can show them.
 */
class LauncherArtworkProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than exactly "r", such as "rw" or "w", is refused before the file system
        // is touched.
        if (mode != "r") throw SecurityException("Launcher artwork is read-only")
        // The URI must carry exactly one path segment of 64 lowercase hex digits plus ".jpg", so a
        // nested path or any other name never maps to a file.
        val name = uri.pathSegments.singleOrNull()?.takeIf(::isArtworkName)
            ?: throw FileNotFoundException(uri.toString())
        val file = fileFor(requireNotNull(context), name)
        // A well-formed name whose file does not exist, or is a directory, gives
        // FileNotFoundException.
        if (!file.isFile) throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String = "image/jpeg"

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val AUTHORITY = "com.zenvaria.tv.launcherartwork"
        private val artworkName = Regex("[0-9a-f]{64}\\.jpg")

        fun directory(context: Context): File = File(context.filesDir, "launcher_artwork")

        fun isArtworkName(name: String): Boolean = artworkName.matches(name)

        fun fileFor(context: Context, name: String): File {
            require(isArtworkName(name)) { "Not a launcher artwork name" }
            return File(directory(context), name)
        }

        /**
         * The path segment comes from fileFor, so a bad name throws here instead of producing a
         * URI that openFile would reject.
         */
        fun uriFor(context: Context, name: String): Uri =
            Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(fileFor(context, name).name).build()
    }
}
