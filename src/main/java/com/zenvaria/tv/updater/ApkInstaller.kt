/*
 * Checks a downloaded APK against the installed app's signers, and streams it into a
 * PackageInstaller session. install creates a full-install session for this package and writes the
 * file as one base entry while reporting progress. It then syncs the entry and commits with a
 * broadcast PendingIntent aimed at ApkInstallReceiver with action ACTION_INSTALL_STATUS.
 * checkSignatureConflict only reads package metadata and changes nothing.
 */
package com.zenvaria.tv.updater

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

import com.zenvaria.tv.R

import java.io.File

/**
 * Installs a downloaded update through the platform [PackageInstaller]. The outcome of a
 * committed session arrives at [ApkInstallReceiver].
 */
object ApkInstaller {
    /** Action of the status broadcast that a committed session sends to [ApkInstallReceiver]. */
    const val ACTION_INSTALL_STATUS = "com.zenvaria.tv.updater.INSTALL_STATUS"

    /**
     * A message when [apkFile] is this app signed with another key than the installed copy, which
     * the system would refuse to install over it; null when no conflict can be seen (also when
     * the file cannot be read as an APK: the installer then reports that itself).
     */
    fun checkSignatureConflict(context: Context, apkFile: File): String? {
        val pm = context.packageManager
        // Both lookups are wrapped, so an unreadable file or a failing query yields null instead
        // of an exception.
        val archive = runCatching { pm.getPackageArchiveInfo(apkFile.path, signatureFlags()) }.getOrNull()
            ?: return null
        // An APK of another package is not compared, so no conflict is reported for it.
        if (archive.packageName != context.packageName) return null
        val installed = runCatching { pm.getPackageInfo(context.packageName, signatureFlags()) }.getOrNull()
            ?: return null
        val archiveSigners = signers(archive)
        val installedSigners = signers(installed)
        // An empty set means the signers could not be read, which is treated as no conflict rather
        // than a mismatch.
        if (archiveSigners.isEmpty() || installedSigners.isEmpty()) return null
        // The sets are compared whole and in any order, so one extra or missing signer is a
        // conflict.
        return if (archiveSigners != installedSigners) {
            context.getString(R.string.update_error_signature_conflict)
        } else null
    }

    /**
     * Copies [apkFile] into a new install session and commits it. [onProgress] gets the share
     * copied so far (0..1). The session is abandoned when copying or committing fails.
     */
    fun install(context: Context, apkFile: File, onProgress: (Float) -> Unit) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        params.setSize(apkFile.length())
        // The session is created before the try, so a failed createSession leaves nothing to
        // abandon.
        val sessionId = installer.createSession(params)
        try {
            installer.openSession(sessionId).use { session ->
                val total = apkFile.length()
                session.openWrite("base.apk", 0, total).use { output ->
                    apkFile.inputStream().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        var copied = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            copied += read
                            // With a total of 1 MiB, the share after the first 64 KiB chunk is
                            // 0.0625; coerceIn keeps it at 1 if the file grew, and an empty file
                            // reports 0.
                            onProgress(if (total > 0) (copied.toFloat() / total).coerceIn(0f, 1f) else 0f)
                        }
                    }
                    // fsync makes the written bytes durable before the session is committed.
                    session.fsync(output)
                }
                // The installer fills in the status extras, so the intent must stay mutable.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                val statusIntent = Intent(context, ApkInstallReceiver::class.java).setAction(ACTION_INSTALL_STATUS)
                // Using sessionId as the request code gives each session its own PendingIntent
                // instead of updating another session's.
                val pending = PendingIntent.getBroadcast(context, sessionId, statusIntent, flags)
                session.commit(pending.intentSender)
            }
        } catch (e: Exception) {
            // An error while abandoning is dropped so that the original exception is the one
            // thrown.
            runCatching { installer.abandonSession(sessionId) }
            throw e
        }
    }

    /**
     * Before API 28 only the deprecated GET_SIGNATURES is available.
     */
    @Suppress("DEPRECATION")
    private fun signatureFlags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
        else PackageManager.GET_SIGNATURES

    @Suppress("DEPRECATION")
    private fun signers(info: PackageInfo): Set<Signature> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners?.toSet().orEmpty()
        } else {
            info.signatures?.toSet().orEmpty()
        }
}
