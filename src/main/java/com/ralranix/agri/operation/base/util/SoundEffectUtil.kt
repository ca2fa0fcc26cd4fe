/*
 * Plays short sound effects from raw resources through one SoundPool. init must run first: it
 * creates the pool, loads five sounds and maps each constant to its pool sound id, which play then
 * looks up. Calling play or tuneVolume before init fails, on the !! or on the uninitialized
 * lateinit property. tuneVolume only raises the music stream when it is muted.
 */
package com.ralranix.agri.operation.base.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.SparseIntArray

import com.ralranix.agri.operation.R

/**
 * [声音提示]
 */
object SoundEffectUtil {
    /**
     * These constants are the keys of mArray and the arguments that play accepts.
     */
    const val SUCCESS = 1
    const val FAILURE = 2
    const val NOTIFY = 3
    const val WARNING = 4
    const val DANGEROUS = 5

    private lateinit var audioManager: AudioManager
    private var mPool: SoundPool? = null

    private val mArray: SparseIntArray = SparseIntArray()

    fun init(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The builder path allows two simultaneous streams and the older constructor allows five;
        // both use the music stream.
        mPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().also { builder ->
                builder.setMaxStreams(2)
                AudioAttributes.Builder().also { attrBuilder ->
                    attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                }.run {
                    builder.setAudioAttributes(build())
                }
            }.run {
                build()
            }
        } else {
            SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        }

        val resArray = SparseIntArray()
        resArray.put(SUCCESS,R.raw.se_success)
        resArray.put(FAILURE,R.raw.se_failure)
        resArray.put(NOTIFY,R.raw.se_notify)
        resArray.put(WARNING,R.raw.se_warning)
        resArray.put(DANGEROUS,R.raw.se_dangerous)

        // Skips negative keys and zero resource ids. load returns at once while the sound keeps
        // decoding in the background.
        for (i in 0 until resArray.size()) {
            resArray.keyAt(i).takeIf { it >= 0 }?.let { key ->
                resArray.get(key).takeIf { res -> res != 0 }?.let { res ->
                    mPool!!.load(context, res, 1).let { loadId ->
                        mArray.put(key, loadId)
                    }
                }
            }
        }
    }

    fun play(soundEffectId: Int) {
        val soundId = mArray.get(soundEffectId)
        // SparseIntArray returns 0 for an unknown key, so an unregistered id plays nothing.
        if (soundId == 0) return
        mPool!!.play(soundId, 1F, 1F, 1, 0, 1f)
    }

    fun tuneVolume() {
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // Only a muted stream is raised, straight to its maximum and with no UI flag; any other
        // level is left alone.
        if (current == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,max,0)
        }
    }


}
