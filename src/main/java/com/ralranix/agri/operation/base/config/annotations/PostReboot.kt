/*
 * Marker on a config field; ConfigHelper.getList then sets OptionItem.reboot to true.
 */
package com.ralranix.agri.operation.base.config.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PostReboot
