/*
 * Exception that carries only a message string, with no cause.
 */
package com.zenvaria.tv.music

class MusicServerException(message: String) : Exception(message)
