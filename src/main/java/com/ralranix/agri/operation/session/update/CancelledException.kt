package com.ralranix.agri.operation.session.update

/**
 * The transfer was stopped by the user.
 */
class CancelledException : Exception("cancelled")
