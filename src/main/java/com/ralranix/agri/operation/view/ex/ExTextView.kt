/*
 * TextView extensions that colour and underline text with spans, either one target inside a
 * message or the whole string. The colour is resolved through OperationRes.getColor.
 */
package com.ralranix.agri.operation.view.ex

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.ralranix.agri.operation.base.util.OperationRes

fun TextView.setUnderline(message: String, target: String, color: Int) {
    SpannableStringBuilder().apply {
        append(message)
        // Only the first occurrence of target is styled. The spans are EXCLUSIVE_INCLUSIVE, so
        // text inserted right after the target also takes the colour and underline.
        val start = message.indexOf(target)
        val end = start + target.length
        setSpan(ForegroundColorSpan(OperationRes.getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        text = this
    }
}

fun TextView.setUnderline(target: String, color: Int) {
    SpannableStringBuilder().apply {
        append(target)
        // Both spans cover the whole string.
        setSpan(ForegroundColorSpan(OperationRes.getColor(color)), 0, 0 + target.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        setSpan(UnderlineSpan(), 0, 0 + target.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        text = this
    }
}
