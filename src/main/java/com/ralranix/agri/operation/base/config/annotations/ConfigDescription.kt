/*
 * Marks a config field with description text; a nonzero resId is looked up through Res.getString
 * instead of value.
 */
package com.ralranix.agri.operation.base.config.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ConfigDescription(val value: String = "", val resId: Int = 0)
