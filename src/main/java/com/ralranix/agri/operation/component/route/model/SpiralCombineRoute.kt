package com.ralranix.agri.operation.component.route.model

/**
 * Adds nothing to SpiralRoute; it keeps that type, option defaults and progress logic.
 */
class SpiralCombineRoute : SpiralRoute()
