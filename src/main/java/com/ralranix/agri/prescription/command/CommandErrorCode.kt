/*
 * Turns exceptions from the command layer into integer codes and readable messages.
 * getErrorCode(Exception) is the single classifier, and the two string builders call it. Each
 * builder formats the title and the code, and getErrorReason also adds a fixed reason text for
 * that code.
 */
package com.ralranix.agri.prescription.command

import java.util.concurrent.TimeoutException

object CommandErrorCode {


    const val ERROR_SESSION_UNOPEN = 0 //session 没有打开

    const val ERROR_SESSION_UNINIT = 1 //session 没有初始化

    const val ERROR_ENDPOINT_UNINIT = 2 //endpoint 没有初始化

    const val ERROR_RESULT_FAIL = 3 //结果为失败

    const val TIME_OUT = 4 //请求超时

    const val FAILURE=5 //获取数据失败

    const val UNKOWN = 7 //未知异常

    const val NNULLPOINTER = 8 //空指针

    /**
     * @param e 异常
     * @param title 异常前描述
     */
    fun getErrorCode(e: Exception,title:String):String{
        // The result is the title, a separator label and then the code; for example, a
        // TimeoutException gives the title followed by 4.
        val errorStringBuilder = StringBuilder()
        errorStringBuilder.append(title).append("，错误码:").append(getErrorCode(e))
        return errorStringBuilder.toString()
    }

    /**
     * @param e 异常
     * @param title 异常前描述
     */
    fun getErrorReason(e: Exception,title: String):String{
        val errorReasonStringBuilder = StringBuilder()
        val errorCode = getErrorCode(e)
        errorReasonStringBuilder.append(title).append("，错误码:").append(errorCode).append("，原因:")
        // ERROR_RESULT_FAIL and FAILURE share one reason text, while UNKOWN (7) and any other code
        // fall through to the else branch.
        val errorReason = when (getErrorCode(e)) {
            ERROR_SESSION_UNOPEN -> "session 没有打开"
            ERROR_SESSION_UNINIT -> "session 没有初始化"
            ERROR_ENDPOINT_UNINIT -> "endpoint 没有初始化"
            ERROR_RESULT_FAIL -> "获取数据失败"
            FAILURE -> "获取数据失败"
            TIME_OUT -> "获取数据超时"
            NNULLPOINTER ->"空指针 异常"
            else -> "未知"
        }
        errorReasonStringBuilder.append(errorReason)
        return errorReasonStringBuilder.toString()
    }



    fun getErrorCode(e: Exception): Int {
        // CommandException is grouped with TimeoutException and reported as TIME_OUT.
        return if(e is TimeoutException || e is CommandException){
            TIME_OUT
        }else if (e is SeesionUnOPenException) {
            ERROR_SESSION_UNOPEN
        } else if (e is ResultFailException) {
            ERROR_RESULT_FAIL
        }  else if (e is SessionNullPointerException) {
            ERROR_SESSION_UNINIT
        } else if (e is EndPointNullPointerException) {
            ERROR_ENDPOINT_UNINIT
        }else if (e is NullPointerException) {
            NNULLPOINTER
        } else {
            UNKOWN
        }
    }

}
