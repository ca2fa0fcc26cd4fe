/*
 * Turns any Throwable, or null, into a single user-facing message string. handleException checks
 * the type in a fixed order and uses getHttpExceptionCode for retrofit HTTP failures. When no
 * branch matches, it falls back to the throwable's own message or a fixed default text.
 */
package com.ralranix.agri.operation.base.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.ralranix.agri.operation.session.exception.LinkIOException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

object ExceptionHandle {
    fun handleException(e : Throwable?) : String {
        // The stack trace of every non-null throwable is printed before mapping, whichever branch
        // returns.
        e?.printStackTrace()

        if (e is HttpException) {
            val originCode = getHttpExceptionCode(e)
            // Only 401, 403, 404, 408, 500 and 504 have their own text. For example, 502 and 503
            // fall to the else branch and get the generic network text.
            val message: String = when (originCode) {
                ErrorCode.Http.UNAUTHORIZED -> "请先登录账号"
                ErrorCode.Http.REQUEST_TIMEOUT,
                ErrorCode.Http.INTERNAL_SERVER_ERROR,
                ErrorCode.Http.GATEWAY_TIMEOUT -> "服务器异常"
                ErrorCode.Http.FORBIDDEN -> "您没有权限使用该功能"
                ErrorCode.Http.NOT_FOUND -> "没有找到资源"
                else -> "网络连接不稳定, 请稍后重试"
            }
            return message
        } else if (e is RequestException) {
            // Code 4303 has the same value as ErrorCode.Request.ERROR_LOGIN and gets fixed text;
            // any other code returns the server's msg unchanged.
            return when (e.code) {
                4303 -> "账号或密码错误"
                else -> e.msg
            }
        } else if (e is JsonParseException || e is JSONException || e is ParseException) {
            return "数据解析异常"
        } else if (e is ConnectException) {
            return "网络连接超时, 请稍后重试"
        } else if (e is SSLHandshakeException) {
            return "SSL证书异常"
        } else if (e is SocketTimeoutException) {
            return "网络连接超时, 请稍后重试"
        } else if (e is NullPointerException) {
            return "空指针异常: ${e.message}"
        } else if (e is LinkIOException) {
            // Any code other than 4004 uses the exception's message, or the default text when that
            // message is null.
            return when (e.errorCode) {
                // no USB device attached
                4004 -> "没有连接USB背夹, 请检查设备连接"
                else -> e.message ?: "未知错误"
            }
        }
        // This line handles null input and types that no branch matches, such as
        // HttpServerException. Null input or a null message gives the default text.
        return e?.message ?: "未知错误"
    }

    /**
     * Returns the HTTP status for a retrofit HttpException and 0 for anything else.
     */
    fun getHttpExceptionCode(e: Throwable): Int {
        var errorCode = 0
        if (e is HttpException) {
            errorCode = e.code()
        }
        return errorCode
    }
}
