/*
 * Process-wide registry from string keys to providers; re-registering a key replaces its provider,
 * and unknown keys return null.
 */
package com.xa.xdk.util

object LocalData {

    interface Provider

    interface TextProvider : Provider {
        val text: String
    }

    private val hash = mutableMapOf<String, Provider>()

    fun registerProvider(key: String, provider: Provider) {
        hash[key] = provider
    }

    fun getProvider(key: String): Provider? {
        return hash[key]
    }
}
