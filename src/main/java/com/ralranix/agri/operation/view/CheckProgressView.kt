/*
 * A ring-shaped check view: startAnima fills a ring from 0 to 360 degrees over 5 seconds and, as
 * the animation begins, runs a background task against the given Uav. The task polls every
 * PeriodChecker in checkers five times, 500 ms apart, marks them completed, then publishes the
 * first failure message (or a default string) and two more messages a second apart, each spoken
 * and toasted. Cancelling the animation cancels the task. status records start, complete or
 * cancel, and a detach after completion reports onFingerUp once and drops the listener.
 */
package com.ralranix.agri.operation.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.upload.v4.Checker
import com.ralranix.agri.operation.component.route.upload.v4.HeadingAccuracyChangeChecker
import com.ralranix.agri.operation.component.route.upload.v4.PeriodChecker
import com.ralranix.agri.operation.component.route.upload.v4.RtkChangeChecker
import com.ralranix.agri.operation.component.route.upload.v4.RtkTimeoutStateChecker
import com.ralranix.agri.operation.component.route.upload.v4.SatellitesChangeChecker
import com.ralranix.agri.operation.component.route.upload.v4.UserChecker

class CheckProgressView : View {

    /**
     * Holds 0 until the first check starts, then one of the STATUS_ constants; the task callbacks
     * set it and onDetachedFromWindow reads it.
     */
    private var status = 0

    /**
     * Pixel sizes. With these defaults the drawing reaches 2 × (100 + 10) = 220 px right and down
     * from the view's top-left corner.
     */
    private var radius = 100f
    private var strokeWidth = 10f
    /**
     * Current arc length in degrees, driven from 0 to 360 by animator.
     */
    private var sweepAngle = 0f
    private var strokePaint = Paint()
    private var bgPaint = Paint()
    /**
     * ARGB values: an opaque ring, and a background of the same hue at alpha 0x33 (about 20
     * percent).
     */
    private var strokeColor = 0xFF00FF00.toInt()
    private var bgColor = 0x3300FF00
    private var animator: ValueAnimator? = null
    private var listener: OnUavCheckViewListener? = null
    /**
     * Kept so that startCheck can skip while a task runs and cancelCheck can reach it.
     */
    private var checkTask: SimpleTask<String, Boolean>? = null

    /**
     * Filled once per instance by addCheckers; only the PeriodChecker entries are polled and
     * inspected.
     */
    private val checkers = ArrayList<Checker>()
    private val userConfirm1 = UserChecker()
    private val userConfirm2 = UserChecker()

    /**
     * All three constructors repeat the same paint setup and call addCheckers, so a change to one
     * has to be copied to the others.
     */
    constructor(context: Context?) : super(context) {
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = strokeColor

        bgPaint.isAntiAlias = true
        // FILL style, so this strokeWidth does not affect the background circle.
        bgPaint.style = Paint.Style.FILL
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor

        addCheckers()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = strokeColor

        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor

        addCheckers()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = strokeColor

        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor

        addCheckers()
    }

    /**
     * The circle is centred at (radius + strokeWidth) on both axes; the arc starts at -90 degrees,
     * the 12 o'clock position, and a positive sweepAngle runs clockwise. With defaults the arc
     * bounds run from 5 to 220 px.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The drawArc overload that takes four float bounds exists only from API 21, so older
        // devices draw nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //画背景
            canvas.drawCircle(radius + strokeWidth, radius + strokeWidth, radius, bgPaint)
            //画圈
            canvas.drawArc(
                strokeWidth / 2,
                strokeWidth / 2,
                (radius + strokeWidth) * 2,
                (radius + strokeWidth) * 2,
                -90f, sweepAngle, false, strokePaint
            )
        }
    }

    companion object {
        const val STATUS_START = 1

        const val STATUS_COMPLETE = 2

        const val STATUS_CANCEL = 3

        /**
         * Set only in onDetachedFromWindow, and only after STATUS_COMPLETE.
         */
        const val STATUS_FINGER_UP = 4
    }

    /**
     * Calls made during a running sweep are ignored; otherwise a new animator is built each time.
     * Below API 21 nothing starts, so no check runs either.
     */
    fun startAnima(uav: Uav) {
        if (animator?.isRunning == true) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = ValueAnimator.ofFloat(0f, 360f)
            animator?.duration = 5000
            animator?.addUpdateListener {
                sweepAngle = it.animatedValue as Float
                invalidate()
            }
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The check begins with the sweep; its own sleeps add up to 2.5 + 1 + 1 = 4.5
                    // s, close to the 5 s animation.
                    startCheck(uav)
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {
                    // A normal end of the sweep does nothing; only a cancel stops the task.
                    cancelCheck()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            animator?.start()
        }
    }

    /**
     * Triggers onAnimationCancel, which cancels the check task.
     */
    fun cancelAnima() {
        animator?.cancel()
    }

    private fun startCheck(uav: Uav) {
        if (checkTask?.isRunning == true) return
        var task = object : SimpleTask<String, Boolean>() {
            override fun run(): Boolean {

                // Five rounds at 500 ms each, so polling lasts about 2.5 s.
                var time = 5
                while (time-- > 0) {
                    if (Thread.currentThread().isInterrupted) {
                        break
                    }
                    try {
                        checkers.forEach {
                            if (it is PeriodChecker) {
                                it.check(uav)
                            }
                        }
                        Thread.sleep(500)
                    } catch (ie: InterruptedException) {
                        // Catching InterruptedException clears the flag; setting it again lets the
                        // next round's check end the loop.
                        Thread.currentThread().interrupt()
                    }
                }
                // Marked completed before isPass is read below.
                checkers.forEach { (it as? PeriodChecker)?.completed = true }
                // Takes the first failing checker in list order; a null or empty message falls
                // back to the default string.
                val noPassStr = getNoPassString()
                publishProgress(
                    if (TextUtils.isEmpty(noPassStr)) Res.getString(R.string.operation_0228_244) else noPassStr
                )
                Thread.sleep(1000)
                publishProgress(Res.getString(R.string.operation_0228_245))
                Thread.sleep(1000)
                publishProgress(Res.getString(R.string.operation_0228_246))
                return true
            }
        }
        checkTask = task
        // onPrepare notifies the listener, sets STATUS_START and speaks; onProgress speaks and
        // toasts each published string.
        checkTask?.onPrepare {
            listener?.onStart()
            status = STATUS_START
            KitUtil.speak(Res.getString(R.string.operation_0228_247))
        }?.onProgress {
            KitUtil.speakAndSound(it, 3)
            KitUtil.showToast(it)
        }?.onSuccess {
            // STATUS_COMPLETE is what later lets onDetachedFromWindow fire onFingerUp.
            listener?.onComplete()
            status = STATUS_COMPLETE
            KitUtil.speakAndSound(Res.getString(R.string.operation_0228_248), 1)
            KitUtil.showSuccessToast(Res.getString(R.string.operation_0228_249))
        }?.onError {

        }?.onCancelled {
            // The listener is kept after a cancel, so another check can still report to it.
            listener?.onCancel()
            status = STATUS_CANCEL
            KitUtil.speakAndSound(Res.getString(R.string.operation_0228_250), 2)
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_251))
        }?.start()

    }

    private fun cancelCheck() {
        checkTask?.cancel()
    }

    /**
     * List order decides which failure message getNoPassString reports first.
     */
    private fun addCheckers() {
        checkers.add(SatellitesChangeChecker())
        checkers.add(RtkChangeChecker())
        checkers.add(RtkTimeoutStateChecker())
        checkers.add(HeadingAccuracyChangeChecker())
        checkers.add(userConfirm1)
        checkers.add(userConfirm2)
    }

    /**
     * Returns null both when every PeriodChecker passes and when the list holds none.
     */
    private fun getNoPassString(): String? {
        checkers.forEach {
            if (it is PeriodChecker) {
                if (!it.isPass) {
                    return it.noPassMessage
                }
            }
        }
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Acts only after a completed check: status moves to STATUS_FINGER_UP so the callback cannot
     * repeat, and the listener is cleared. A detach before start, during a check or after a cancel
     * does nothing.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (status == STATUS_COMPLETE) {
            status = STATUS_FINGER_UP
            listener?.onFingerUp()
            listener = null
        }
    }

    fun setOnUavCheckViewListener(listener: OnUavCheckViewListener?) {
        this.listener = listener
    }

    /**
     * onStart, onCancel and onComplete come from the check task's prepare, cancelled and success
     * callbacks; onFingerUp comes from a detach after completion.
     */
    interface OnUavCheckViewListener {
        fun onStart()

        fun onCancel()

        fun onComplete()

        fun onFingerUp()

    }
}
