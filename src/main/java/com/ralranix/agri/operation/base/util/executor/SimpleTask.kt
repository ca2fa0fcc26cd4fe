/*
 * An abstract AbstractTask subclass with no members, marked deprecated.
 */
package com.ralranix.agri.operation.base.util.executor

@Deprecated(message = "准备弃用")
abstract class SimpleTask<RESULT> : AbstractTask<RESULT>()
