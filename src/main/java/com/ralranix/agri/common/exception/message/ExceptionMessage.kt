package com.ralranix.agri.common.exception.message

/**
 * The text shown for an error. Message sources are asked in the order they were added; the
 * first that knows the error answers, else the error's own message; no error has no text.
 */
object ExceptionMessage {
    private val sources = ArrayList<(Throwable) -> String?>()

    @JvmStatic
    fun add(source: (Throwable) -> String?) {
        synchronized(sources) { sources.add(source) }
    }

    @JvmStatic
    fun getMessage(e: Throwable?): String {
        if (e == null) return ""
        val list = synchronized(sources) { ArrayList(sources) }
        for (source in list) {
            source(e)?.let { return it }
        }
        return e.message ?: e.javaClass.simpleName
    }
}
