/*
 * Stand-in for Telegram's client library (TDLib's Java API, org.drinkless.tdlib.Client) together with
 * Telegram's service behind it; no registry serves either. The service is local and plain:
 * - the account's chats are the subfolders of the folder "telegram-service" beside the database
 *   directory given in SetTdlibParameters, and each file in a chat's folder is a message holding that
 *   file (file name as sent, its name without extension as caption; video files as videos);
 * - sign-in: a phone number makes the service "send" a new login code, written to the file
 *   "login-code" in that folder, and only that code is accepted; when the folder holds a file
 *   "password", the account has two-step verification with that password;
 * - a signed-in session is kept in the database directory until LogOut; downloads go to the files
 *   directory.
 * Requests are answered one at a time on the client's own thread, as TDLib does.
 */
package org.drinkless.tdlib

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.SecureRandom
import java.util.concurrent.Executors

class Client private constructor(
    private val updateHandler: ResultHandler?,
    private val updateExceptionHandler: ExceptionHandler?,
    private val defaultExceptionHandler: ExceptionHandler?
) {
    fun interface ResultHandler {
        fun onResult(obj: TdApi.Object)
    }

    fun interface ExceptionHandler {
        fun onException(e: Throwable)
    }

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "tdlib").apply { isDaemon = true } }
    private var state: TdApi.AuthorizationState = TdApi.AuthorizationStateWaitTdlibParameters()
    private var database = File(".")
    private var downloads = File(".")
    private var service = File(".")
    private var phoneNumber = ""
    private var loginCode: String? = null
    private val files = ArrayList<File>()
    private val downloaded = HashMap<Int, MutableList<LongRange>>()

    /**
     * This is the only send overload. TDLib's Client also has one that takes a per-request
     * exception handler.
     */
    fun send(query: TdApi.Function<*>, resultHandler: ResultHandler?) {
        if (executor.isShutdown) {
            resultHandler?.onResult(TdApi.Error(500, "CLIENT_CLOSED"))
            return
        }
        executor.execute {
            val result = try {
                answer(query)
            } catch (e: IOException) {
                TdApi.Error(500, e.message ?: "IO_ERROR")
            }
            try {
                resultHandler?.onResult(result)
            } catch (e: Throwable) {
                defaultExceptionHandler?.onException(e)
            }
        }
    }

    private fun setState(next: TdApi.AuthorizationState) {
        state = next
        try {
            updateHandler?.onResult(TdApi.UpdateAuthorizationState(next))
        } catch (e: Throwable) {
            updateExceptionHandler?.onException(e)
        }
    }

    private fun answer(query: TdApi.Function<*>): TdApi.Object {
        val signedIn = state is TdApi.AuthorizationStateReady
        val unexpected = TdApi.Error(400, "UNEXPECTED_REQUEST")
        when (query) {
            is TdApi.SetTdlibParameters -> {
                if (state !is TdApi.AuthorizationStateWaitTdlibParameters) return unexpected
                database = File(query.databaseDirectory).apply { mkdirs() }
                downloads = File(query.filesDirectory).apply { mkdirs() }
                service = File(database.absoluteFile.parentFile, SERVICE_FOLDER)
                val session = File(database, SESSION_FILE)
                if (session.isFile) phoneNumber = session.readText()
                setState(if (session.isFile) TdApi.AuthorizationStateReady() else TdApi.AuthorizationStateWaitPhoneNumber())
            }
            is TdApi.SetAuthenticationPhoneNumber -> {
                if (state !is TdApi.AuthorizationStateWaitPhoneNumber && state !is TdApi.AuthorizationStateWaitCode) return unexpected
                val digits = query.phoneNumber.filter { it.isDigit() }
                if (digits.length !in 7..15) return TdApi.Error(400, "PHONE_NUMBER_INVALID")
                phoneNumber = "+$digits"
                val code = (10_000 + random.nextInt(90_000)).toString()
                service.mkdirs()
                File(service, CODE_FILE).writeText(code)
                loginCode = code
                setState(TdApi.AuthorizationStateWaitCode(TdApi.AuthenticationCodeInfo(phoneNumber)))
            }
            is TdApi.CheckAuthenticationCode -> {
                if (state !is TdApi.AuthorizationStateWaitCode) return unexpected
                if (query.code.trim() != loginCode) return TdApi.Error(400, "PHONE_CODE_INVALID")
                loginCode = null
                File(service, CODE_FILE).delete()
                if (File(service, PASSWORD_FILE).isFile) setState(TdApi.AuthorizationStateWaitPassword()) else signIn()
            }
            is TdApi.CheckAuthenticationPassword -> {
                if (state !is TdApi.AuthorizationStateWaitPassword) return unexpected
                if (query.password != File(service, PASSWORD_FILE).readText().trim()) {
                    return TdApi.Error(400, "PASSWORD_HASH_INVALID")
                }
                signIn()
            }
            is TdApi.LogOut -> {
                File(database, SESSION_FILE).delete()
                downloads.deleteRecursively()
                setState(TdApi.AuthorizationStateClosed())
                // The state goes from ready straight to closed, while TDLib's logOut passes
                // through the logging-out and closing states first. After this, send answers every
                // request with a CLIENT_CLOSED error.
                executor.shutdown()
            }
            is TdApi.GetMe -> return if (signedIn) TdApi.User(phoneNumber.drop(1).toLong(), phoneNumber) else unauthorized()
            is TdApi.GetChat -> {
                if (!signedIn) return unauthorized()
                val chat = chats().firstOrNull { chatId(it) == query.chatId } ?: return TdApi.Error(400, "CHAT_NOT_FOUND")
                return TdApi.Chat(query.chatId, chat.name)
            }
            is TdApi.SearchMessages -> return if (signedIn) search(query) else unauthorized()
            is TdApi.GetFile -> return if (signedIn) fileObject(query.fileId) else unauthorized()
            is TdApi.DownloadFile -> return if (signedIn) download(query) else unauthorized()
            is TdApi.ReadFilePart -> return if (signedIn) readPart(query) else unauthorized()
            else -> return TdApi.Error(400, "METHOD_NOT_SUPPORTED")
        }
        return TdApi.Ok()
    }

    private fun signIn() {
        File(database, SESSION_FILE).writeText(phoneNumber)
        setState(TdApi.AuthorizationStateReady())
    }

    private fun unauthorized() = TdApi.Error(401, "UNAUTHORIZED")

    private fun chats(): List<File> = service.listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }

    /**
     * Chat ids come from a hash of the folder name, so renaming a folder changes its chat's id.
     * Telegram assigns chat ids itself.
     */
    private fun chatId(chat: File): Long = -1_000_000_000_000L - (chat.name.hashCode().toLong() and 0xffffffffL)

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    private fun search(query: TdApi.SearchMessages): TdApi.Object {
        val wanted = words(query.query)
        val hits = chats().flatMap { chat ->
            chat.listFiles { f -> f.isFile }.orEmpty().sortedBy { it.name }.mapIndexed { index, file ->
                Triple(file, chatId(chat), (index + 1).toLong() shl 20)
            }
        }.filter { (file) ->
            val isVideo = file.extension.lowercase() in VIDEO_TYPES
            val kindWanted = when (query.filter) {
                is TdApi.SearchMessagesFilterVideo -> isVideo
                is TdApi.SearchMessagesFilterDocument -> !isVideo
                else -> true
            }
            val nameWords = words(file.name)
            kindWanted && wanted.all { word -> nameWords.any { it.startsWith(word) } }
        }.sortedWith(compareByDescending<Triple<File, Long, Long>> { it.first.lastModified() }.thenBy { it.first.name })
        val offset = query.offset.toIntOrNull() ?: 0
        val page = hits.drop(offset).take(query.limit.coerceAtLeast(1))
        val messages = page.map { (file, chatId, messageId) ->
            val mimeType = VIDEO_TYPES[file.extension.lowercase()]
            val tdFile = fileObject(fileId(file)) as TdApi.File
            val caption = TdApi.FormattedText(file.nameWithoutExtension)
            val content = if (mimeType != null) {
                TdApi.MessageVideo(TdApi.Video(file.name, mimeType, tdFile), caption)
            } else {
                TdApi.MessageDocument(TdApi.Document(file.name, "application/octet-stream", tdFile), caption)
            }
            TdApi.Message(messageId, chatId, content)
        }
        val next = offset + page.size
        return TdApi.FoundMessages(messages.toTypedArray(), if (next < hits.size) next.toString() else "")
    }

    private fun fileId(file: File): Int {
        val index = files.indexOf(file)
        if (index >= 0) return index + 1
        files += file
        return files.size
    }

    private fun localFile(id: Int) = File(downloads, "$id-${files[id - 1].name}")

    private fun fileObject(id: Int): TdApi.Object {
        val remote = files.getOrNull(id - 1) ?: return TdApi.Error(404, "FILE_NOT_FOUND")
        val size = remote.length()
        val ranges = downloaded[id].orEmpty()
        val complete = ranges.any { it.first <= 0L && it.last >= size - 1 }
        return TdApi.File(id, size, TdApi.LocalFile(if (ranges.isEmpty()) "" else localFile(id).path, complete))
    }

    /** Copies the asked part of the file into its local copy (synchronously: the answer comes when it is there). */
    private fun download(query: TdApi.DownloadFile): TdApi.Object {
        // Priority and synchronous are ignored, so the copy is always made before the answer.
        // TDLib instead answers at once when synchronous is false and reports progress through
        // updateFile updates.
        val remote = files.getOrNull(query.fileId - 1) ?: return TdApi.Error(404, "FILE_NOT_FOUND")
        val size = remote.length()
        val start = query.offset.coerceIn(0L, size)
        val end = if (query.limit <= 0L) size else minOf(size, start + query.limit)
        if (end > start) {
            val bytes = ByteArray((end - start).toInt())
            RandomAccessFile(remote, "r").use { it.seek(start); it.readFully(bytes) }
            downloads.mkdirs()
            RandomAccessFile(localFile(query.fileId), "rw").use { it.seek(start); it.write(bytes) }
            val merged = ArrayList<LongRange>()
            for (range in (downloaded[query.fileId].orEmpty() + listOf(start until end)).sortedBy { it.first }) {
                val last = merged.lastOrNull()
                if (last != null && range.first <= last.last + 1) {
                    merged[merged.size - 1] = last.first..maxOf(last.last, range.last)
                } else {
                    merged += range
                }
            }
            downloaded[query.fileId] = merged
        }
        return fileObject(query.fileId)
    }

    /** Reads a part of the local copy; the part must have been downloaded. */
    private fun readPart(query: TdApi.ReadFilePart): TdApi.Object {
        val remote = files.getOrNull(query.fileId - 1) ?: return TdApi.Error(404, "FILE_NOT_FOUND")
        val end = if (query.count <= 0L) remote.length() else minOf(remote.length(), query.offset + query.count)
        if (query.offset < 0L || end <= query.offset) return TdApi.FilePart(ByteArray(0))
        if (downloaded[query.fileId].orEmpty().none { it.first <= query.offset && it.last >= end - 1 }) {
            return TdApi.Error(400, "FILE_PART_NOT_DOWNLOADED")
        }
        val bytes = ByteArray((end - query.offset).toInt())
        RandomAccessFile(localFile(query.fileId), "r").use { it.seek(query.offset); it.readFully(bytes) }
        return TdApi.FilePart(bytes)
    }

    companion object {
        const val SERVICE_FOLDER = "telegram-service"
        const val CODE_FILE = "login-code"
        const val PASSWORD_FILE = "password"
        private const val SESSION_FILE = "session"
        private val VIDEO_TYPES = mapOf(
            "mp4" to "video/mp4", "m4v" to "video/mp4", "mkv" to "video/x-matroska", "webm" to "video/webm",
            "avi" to "video/x-msvideo", "mov" to "video/quicktime", "ts" to "video/mp2t"
        )
        private val random = SecureRandom()

        /** Starts a client; its first update asks for the TDLib parameters. */
        @JvmStatic
        fun create(
            updateHandler: ResultHandler?,
            updateExceptionHandler: ExceptionHandler?,
            defaultExceptionHandler: ExceptionHandler?
        ): Client = Client(updateHandler, updateExceptionHandler, defaultExceptionHandler).also { client ->
            client.executor.execute { client.setState(client.state) }
        }
    }
}
