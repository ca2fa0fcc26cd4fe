/*
 * Read-only holder of six properties; being a plain class, two instances with identical values
 * still compare unequal.
 */
package com.ralranix.agri.operation.record.model

class SprayOption(
    val dosage: Double,
    val spray_width: Double,
    val atomlevel: Int,
    val strategy: Int,
    val open_all: Boolean,
    val enabled: Boolean
)
