/*
 * Stand-in for the TdApi classes of Telegram's client library (TDLib's Java API, org.drinkless.tdlib),
 * which no registry serves. Only the objects and functions that TelegramRepository sends or reads,
 * with only the fields it uses. The stand-in's service that answers them is in Client.kt.
 */
package org.drinkless.tdlib

class TdApi {
    /**
     * TDLib's TdApi.Object declares a getConstructor method and a toString override, but this one
     * has neither, so objects here print as a class name and hash code.
     */
    abstract class Object
    abstract class Function<R : Object> : Object()

    class Ok : Object()
    class Error(@JvmField val code: Int, @JvmField val message: String) : Object()

    abstract class Update : Object()
    class UpdateAuthorizationState(@JvmField val authorizationState: AuthorizationState) : Update()

    abstract class AuthorizationState : Object()
    class AuthorizationStateWaitTdlibParameters : AuthorizationState()
    class AuthorizationStateWaitPhoneNumber : AuthorizationState()
    class AuthorizationStateWaitCode(@JvmField val codeInfo: AuthenticationCodeInfo) : AuthorizationState()
    class AuthorizationStateWaitPassword : AuthorizationState()
    class AuthorizationStateReady : AuthorizationState()
    class AuthorizationStateClosed : AuthorizationState()
    class AuthenticationCodeInfo(@JvmField val phoneNumber: String) : Object()

    /**
     * This takes only the two directories, while TDLib's SetTdlibParameters also carries the API
     * id and hash, device and language details, and database options.
     */
    class SetTdlibParameters(@JvmField val databaseDirectory: String, @JvmField val filesDirectory: String) : Function<Ok>()
    class SetAuthenticationPhoneNumber(@JvmField val phoneNumber: String) : Function<Ok>()
    class CheckAuthenticationCode(@JvmField val code: String) : Function<Ok>()
    class CheckAuthenticationPassword(@JvmField val password: String) : Function<Ok>()
    class LogOut : Function<Ok>()

    class GetMe : Function<User>()
    class User(@JvmField val id: Long, @JvmField val phoneNumber: String) : Object()

    abstract class SearchMessagesFilter : Object()
    class SearchMessagesFilterEmpty : SearchMessagesFilter()
    class SearchMessagesFilterVideo : SearchMessagesFilter()
    class SearchMessagesFilterDocument : SearchMessagesFilter()
    class SearchMessages(
        @JvmField val query: String,
        @JvmField val offset: String,
        @JvmField val limit: Int,
        @JvmField val filter: SearchMessagesFilter
    ) : Function<FoundMessages>()
    class FoundMessages(@JvmField val messages: Array<Message>, @JvmField val nextOffset: String) : Object()

    class Message(@JvmField val id: Long, @JvmField val chatId: Long, @JvmField val content: MessageContent) : Object()
    abstract class MessageContent : Object()
    class MessageVideo(@JvmField val video: Video, @JvmField val caption: FormattedText) : MessageContent()
    class MessageDocument(@JvmField val document: Document, @JvmField val caption: FormattedText) : MessageContent()
    class Video(@JvmField val fileName: String, @JvmField val mimeType: String, @JvmField val video: File) : Object()
    class Document(@JvmField val fileName: String, @JvmField val mimeType: String, @JvmField val document: File) : Object()
    class FormattedText(@JvmField val text: String) : Object()

    class GetChat(@JvmField val chatId: Long) : Function<Chat>()
    class Chat(@JvmField val id: Long, @JvmField val title: String) : Object()

    class GetFile(@JvmField val fileId: Int) : Function<File>()
    class DownloadFile(
        @JvmField val fileId: Int,
        @JvmField val priority: Int,
        @JvmField val offset: Long,
        @JvmField val limit: Long,
        @JvmField val synchronous: Boolean
    ) : Function<File>()
    class ReadFilePart(@JvmField val fileId: Int, @JvmField val offset: Long, @JvmField val count: Long) : Function<FilePart>()
    class File(@JvmField val id: Int, @JvmField val size: Long, @JvmField val local: LocalFile) : Object()
    class LocalFile(@JvmField val path: String, @JvmField val isDownloadingCompleted: Boolean) : Object()
    class FilePart(@JvmField val data: ByteArray) : Object()
}
