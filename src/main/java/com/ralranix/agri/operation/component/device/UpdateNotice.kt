/*
 * Holds a single no-argument showDialog method whose body is empty.
 */
package com.ralranix.agri.operation.component.device

class UpdateNotice {
    fun showDialog() {
    }
}
