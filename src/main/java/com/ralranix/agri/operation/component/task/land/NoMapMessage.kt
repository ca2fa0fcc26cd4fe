/*
 * A singleton supplier that always returns the fixed text "No Map".
 */
package com.ralranix.agri.operation.component.task.land

internal object NoMapMessage : () -> String {

    override fun invoke(): String {
        return "No Map"
    }

}
