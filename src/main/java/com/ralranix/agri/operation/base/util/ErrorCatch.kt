/*
 * Runs a block and turns its exceptions into an AppException whose message is the caller's prefix
 * plus localized text; the original exception is kept as the cause. FailureException maps to 4001,
 * CommandException to 4002 and CommandTimeoutException to 4003. Any other Exception maps to 4004
 * after it is reported through CrashReport. Throwables that are not Exceptions pass through
 * unchanged.
 */
package com.ralranix.agri.operation.base.util

import com.tencent.bugly.crashreport.CrashReport
import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException

class ErrorCatch {
    companion object {
        fun <T> ofCommand(prefix: String, block: () -> T): T {
            try {
                return block()
            } catch (e: FailureException) {
                throw AppException(4001, "$prefix${Res.getString(R.string.operation_0228_47)}", e)
            } catch (e: CommandException) {
                throw AppException(4002, "$prefix${Res.getString(R.string.operation_0228_48)}", e)
            } catch (e: CommandTimeoutException) {
                throw AppException(4003, "$prefix${Res.getString(R.string.operation_0228_49)}", e)
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                throw AppException(4004, "$prefix${Res.getString(R.string.operation_0228_50)}", e)
            }
        }
    }
}
