/*
 * Names the private file that ConfigHelper loads and saves an annotated config class from and to.
 */
package com.ralranix.agri.operation.base.config.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.TYPE, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigFile(val value: String)
