/*
 * Declares an abstract progress task that adds nothing to its base.
 */
package com.ralranix.agri.operation.base.util.executor

abstract class SimpleProgressTask<PROGRESS, RESULT> : AbstractProgressTask<PROGRESS, RESULT>()
