/*
 * Immutable latitude and longitude pair, listed in GoHomeOption's assist_point.
 */
package com.ralranix.agri.operation.record.model

data class AssistPoint(val lat: Double, val lng: Double)
