package com.ralranix.agri.mapping.rover.model

/**
 * The tick that UiLooper posts on the EventBus: subscribers then read the rover's latest status
 * from DeviceDataRepo and redraw.
 */
class UiEvent
