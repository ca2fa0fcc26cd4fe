/*
 * Runtime field annotation holding an integer group number, which defaults to zero.
 */
package com.ralranix.agri.operation.base.config.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ConfigGroup(val value: Int = 0)
