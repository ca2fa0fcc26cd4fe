package com.ralranix.agri.rtkbasesetting.map

/**
 * The map provider that the base-station pages draw their overlays for, chosen once at module start.
 */
object MapFactory {
    const val OSMDROID = 1

    var type = OSMDROID
        private set

    fun init(type: Int) {
        this.type = type
    }
}
