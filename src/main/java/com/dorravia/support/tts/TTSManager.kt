package com.dorravia.support.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Speaks texts through Android's text-to-speech. start() binds the engine; texts spoken before it
 * is ready are dropped. An immediate text interrupts the queue, any other is queued.
 */
class TTSManager private constructor() {
    private var tts: TextToSpeech? = null
    @Volatile
    private var ready = false

    fun start(context: Context) {
        if (tts != null) return
        tts = TextToSpeech(context.applicationContext) { status ->
            ready = status == TextToSpeech.SUCCESS
            if (ready) {
                tts?.language = Locale.getDefault()
            }
        }
    }

    fun stop(context: Context) {
        ready = false
        tts?.stop()
        tts?.shutdown()
        tts = null
    }

    fun isReady(): Boolean = ready

    @JvmOverloads
    fun speak(message: String, immediately: Boolean = false): Boolean {
        val engine = tts ?: return false
        if (!ready || message.isEmpty()) return false
        val mode = if (immediately) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
        return engine.speak(message, mode, null, message.hashCode().toString()) == TextToSpeech.SUCCESS
    }

    companion object {
        private val instance by lazy { TTSManager() }

        @JvmStatic
        fun getDefault(): TTSManager = instance
    }
}
