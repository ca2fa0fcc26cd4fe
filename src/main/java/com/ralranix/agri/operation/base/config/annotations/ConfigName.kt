/*
 * Marks config fields that ConfigHelper lists as options; a nonzero resId takes priority over
 * value.
 */
package com.ralranix.agri.operation.base.config.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ConfigName(val value: String = "", val resId: Int = 0)
