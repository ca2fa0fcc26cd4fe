package com.ralranix.agri.prescription.usage

/**
 * How a prescription map's weights are applied to the spray: a name and a line that explains it.
 */
abstract class PrescriptionUsage(val name: String, val description: String) {
    override fun toString(): String = "${javaClass.simpleName}(name='$name', description='$description')"
}
