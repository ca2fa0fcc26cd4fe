package com.ralranix.agri.operation.session.rover.annotations

import com.ralranix.agri.operation.session.rover.ICommandFactory
import kotlin.reflect.KClass

/**
 * The factory that builds the commands of an interface's methods.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class CommandClass(val value: KClass<out ICommandFactory>)
