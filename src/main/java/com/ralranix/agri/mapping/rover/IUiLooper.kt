/*
 * Declares a paired start and stop lifecycle with no arguments or results.
 */
package com.ralranix.agri.mapping.rover

interface IUiLooper {
    fun start()
    fun stop()
}
