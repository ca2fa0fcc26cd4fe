/*
 * Immutable bundle that nests start, go-home, terrain, spray, spread and cannon option values
 * beside flat speed, height, protection flags and spiral settings; being a data class, two
 * instances are equal only when every nested value is equal too.
 */
package com.ralranix.agri.operation.record.model

data class Option(
    val start: StartOption,
    val gohome: GoHomeOption,
    val speed: Double,
    val height: Double,
    val collision_protection: Boolean,
    val ground_protection: Boolean,
    val spiral_distance_above_top: Double,
    val spiral_guid: String,
    val spiral_radius: Double,
    val spiral_round: Double,
    val spiral_speed: Double,
    val terrain: TerrainOption,
    val spray: SprayOption,
    val spread: SpreadOption,
    val cannon: CannonOption
)
