/*
 * Adds nothing to StandardRoute; it keeps that type, option defaults and progress logic.
 */
package com.ralranix.agri.operation.component.route.model

class StandardCombineRout : StandardRoute()
