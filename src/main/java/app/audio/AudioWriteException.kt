package app.audio

import media.AudioConfig

/**
 * Exceção lançada quando a escrita no AudioTrack falha.
 */
class AudioWriteException(
    val errorCode: Int,
    val config: AudioConfig,
    val recoverable: Boolean
) : Exception("AudioTrack write failed: $errorCode")
