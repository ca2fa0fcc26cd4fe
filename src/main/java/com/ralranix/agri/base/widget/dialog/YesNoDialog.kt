/*
 * A yes/no confirm dialog set up through chained setters, which only record values; the values
 * reach the views when onViewCreated runs. onViewCreated turns each non-zero resource id into its
 * string or drawable and hides any title, icon, message, sub-message or option that has nothing to
 * show. It also wires the yes and no buttons to their actions. onResume can disable the yes button
 * during a timer-driven countdown, which onPause stops, and cancelling the dialog runs the same
 * action as the no button.
 */
package com.ralranix.agri.base.widget.dialog

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat

import com.xa.xdk.R
import com.xa.xdk.common.postUI
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask

class YesNoDialog : CommonDialog<YesNoDialog>() {
    /**
     * Text settings come in id and string pairs. In onViewCreated a non-zero id is resolved and
     * overwrites the string, so a set id beats any string. The yes and no string setters are the
     * exception, since they clear their id.
     */
    @StringRes
    private var titleId: Int = 0
    private var title: String = ""

    private var iconDrawable: Drawable? = null

    @DrawableRes
    private var iconId: Int = 0

    @StringRes
    private var messageId: Int = 0
    private var message: String = ""

    @StringRes
    private var subMessageId: Int = 0
    private var subMessage: String = ""

    @StringRes
    private var optionMessageId: Int = 0
    private var optionMessage: String = ""
    private var optionVisible: Boolean = false
    private var optionChecked: Boolean = false
    private var yesText: String = ""

    /**
     * This defaults to a non-zero id, so the yes button shows that resource string unless
     * setYesText(String) sets the id to 0.
     */
    @StringRes
    private var yesTextId: Int = R.string.base_button_yes

    @StringRes
    private var noTextId: Int = R.string.base_button_no
    private var noText: String = ""
    /**
     * Each action receives the dialog itself, so it can call dismiss() or isOptionChecked(). When
     * an action is null, a click only dismisses, subject to dismissAfterClick.
     */
    private var yesClickAction: ((YesNoDialog) -> Unit)? = null
    private var noClickAction: ((YesNoDialog) -> Unit)? = null
    /**
     * When false, a button click only runs its action, and the dialog stays open until something
     * calls dismiss().
     */
    private var dismissAfterClick: Boolean = true
    /**
     * countDown is the working value that the timer decrements. countDownInit is the start value
     * copied into it on each onResume, so a paused and resumed dialog counts again from the start.
     */
    private var countDown: Int = 0
    private var countDownInit: Int = 0
    private var countDownTimer: TimerTask? = null
    private var messageTextAlign: Int = Gravity.CENTER
    private var autoAdjustTextAlign: Boolean = false

    /**
     * This only stores the starting count. A value of 0 or less means no countdown, and nothing
     * starts before onResume.
     */
    fun setCountDown(count: Int): YesNoDialog {
        countDownInit = count
        return this
    }

    fun setTitle(@StringRes titleId: Int): YesNoDialog {
        this.titleId = titleId
        return this
    }

    fun setTitle(title: String): YesNoDialog {
        this.title = title
        return this
    }

    fun setIcon(drawable: Drawable): YesNoDialog {
        this.iconDrawable = drawable
        return this
    }

    fun setIcon(@DrawableRes drawableId: Int): YesNoDialog {
        this.iconId = drawableId
        return this
    }

    fun setMessage(message: String): YesNoDialog {
        this.message = message
        return this
    }

    fun setMessage(@StringRes messageId: Int): YesNoDialog {
        this.messageId = messageId
        return this
    }

    fun setSubMessage(subMessage: String): YesNoDialog {
        this.subMessage = subMessage
        return this
    }

    fun setSubMessage(@StringRes subMessageId: Int): YesNoDialog {
        this.subMessageId = subMessageId
        return this
    }


    fun setOptionChecked(isChecked: Boolean): YesNoDialog {
        this.optionChecked = isChecked
        return this
    }

    /**
     * optionChecked follows the checkbox through its change listener, so this returns the user's
     * current choice, for example from inside a yes or no action.
     */
    fun isOptionChecked() = optionChecked

    fun setOptionVisible(isVisible: Boolean): YesNoDialog {
        this.optionVisible = isVisible
        return this
    }


    fun setDismissAfterClick(dismiss: Boolean): YesNoDialog {
        this.dismissAfterClick = dismiss
        return this
    }

    /**
     * 自动调整文本对齐方式
     */
    fun setAutoAdjustTextAlign(auto: Boolean): YesNoDialog {
        this.autoAdjustTextAlign = auto
        return this
    }

    /**
     * 默认gravity=center
     */
    fun setMessageTextAlign(align: Int): YesNoDialog {
        // This is used only when automatic alignment is off. Gravity.LEFT maps to START and
        // Gravity.RIGHT maps to END; any other value, including the default CENTER, leaves the
        // text centered.
        this.messageTextAlign = align
        return this
    }

    /**
     * Setting yesTextId to 0 stops onViewCreated from replacing this string with the resource. The
     * id overload does not clear yesText, but the id wins while it is non-zero.
     */
    fun setYesText(text: String): YesNoDialog {
        this.yesText = text
        this.yesTextId = 0
        return this
    }

    fun setYesText(@StringRes stringId: Int): YesNoDialog {
        this.yesTextId = stringId
        return this
    }

    fun setNoText(text: String): YesNoDialog {
        this.noText = text
        this.noTextId = 0
        return this
    }

    fun setNoText(@StringRes stringId: Int): YesNoDialog {
        this.noTextId = stringId
        return this
    }


    fun setOptionText(text: String): YesNoDialog {
        this.optionMessage = text
        return this
    }

    fun setOptionText(@StringRes messageId: Int): YesNoDialog {
        this.optionMessageId = messageId
        return this
    }

    fun setOnYesClick(action: ((YesNoDialog) -> Unit)?): YesNoDialog {
        this.yesClickAction = action
        return this
    }

    fun setOnNoClick(action: ((YesNoDialog) -> Unit)?): YesNoDialog {
        this.noClickAction = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_dialog_yesno)
        setDialogPadding(24, 24, 24, 24)
    }

    /**
     * A cancel, such as back or an outside touch, runs the no action with no dismissAfterClick
     * check.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        noClickAction?.invoke(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each section resolves its id first and then shows the view only if the resulting text or
        // drawable is present. With id 0 and an empty string, that part of the layout stays GONE.
        if (titleId != 0) {
            title = getString(titleId)
        }

        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }


        // A non-zero icon id overrides a drawable passed to setIcon(Drawable). If the lookup
        // returns null, the icon is hidden.
        if (iconId != 0) {
            iconDrawable = ResourcesCompat.getDrawable(view.context.resources, iconId, null)
        }


        if (iconDrawable == null) {
            requireView().findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE

        } else {
            requireView().findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(iconDrawable)
        }

        if (messageId != 0) {
            message = getString(messageId)
        }
        if (message.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_message).text = message
            requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER
            requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
        }

        if (subMessageId != 0) {
            subMessage = getString(subMessageId)
        }
        if (subMessage.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_sub_message).text = subMessage
            requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.CENTER
            requireView().findViewById<TextView>(R.id.tv_sub_message).visibility = View.VISIBLE
        }
        // This runs after the message texts are set because it may read their line counts, and it
        // overrides the CENTER gravity assigned just above.
        adjustTextAlign()
        // The visibility set here from optionVisible is set again below from whether optionMessage
        // is empty. The checkbox therefore ends up shown exactly when it has text.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).isChecked = optionChecked
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility =
            if (optionVisible) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_option)
            .setOnCheckedChangeListener { _, isChecked ->
                optionChecked = isChecked
            }
        if (optionMessageId != 0) {
            optionMessage = getString(optionMessageId)
        }
        if (optionMessage.isEmpty()) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).text = optionMessage
            requireView().findViewById<AppCompatCheckBox>(R.id.cb_option).visibility = View.VISIBLE
        }

        if (yesTextId != 0) {
            yesText = getString(yesTextId)
        }
        requireView().findViewById<Button>(R.id.btn_yes).text = yesText
        // The action runs before dismiss(), so it can still read isOptionChecked() and call other
        // methods on the dialog.
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            yesClickAction?.invoke(this@YesNoDialog)
            if (dismissAfterClick) {
                dismiss()
            }
        }

        if (noTextId != 0) {
            noText = getString(noTextId)
        }
        requireView().findViewById<Button>(R.id.btn_no).text = noText
        // This follows the same order as the yes button: the action first, then dismiss only when
        // dismissAfterClick is true.
        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener {
            noClickAction?.invoke(this@YesNoDialog)
            if (dismissAfterClick) {
                dismiss()
            }
        }
    }

    /**
     * A new timer is created on each resume. onPause stops the current one before a later onResume
     * replaces the reference.
     */
    override fun onResume() {
        super.onResume()
        countDown = countDownInit
        // With countDownInit at 0 or below, the yes button keeps its enabled state and no timer is
        // created.
        if (countDown > 0) {
            requireView().findViewById<Button>(R.id.btn_yes).isEnabled = false
            // The timer callback reads countDown, decrements it and posts the value it read. For
            // example, 3 disables "yes", shows a "(n)" suffix that counts down, then at 0 restores
            // yesText, re-enables the button and stops the timer.
            countDownTimer = Task.timerTask(10L, 1000L) { _, _ ->
                val current = countDown--
                this@YesNoDialog.postUI {
                    if (current <= 0) {
                        requireView().findViewById<Button>(R.id.btn_yes).isEnabled = true
                        requireView().findViewById<Button>(R.id.btn_yes).text = yesText
                        countDownTimer?.stop()
                    } else {
                        requireView().findViewById<Button>(R.id.btn_yes).isEnabled = false
                        requireView().findViewById<Button>(R.id.btn_yes).text =
                            yesText + "(${current})"
                    }
                }
            }
            countDownTimer?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        countDownTimer?.stop()
    }

    /**
     * Both texts start at CENTER. Then either START is chosen when any text wraps, or
     * messageTextAlign is applied. The changes run inside safeUI.
     */
    private fun adjustTextAlign() {
        requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER
        requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.CENTER

        if (autoAdjustTextAlign) {
            safeUI {

                // If either the message or the sub-message takes more than one line, both switch
                // to START so they line up together. For example, a one-line message with a
                // three-line sub-message makes both START.
                if (requireView().findViewById<TextView>(R.id.tv_message).lineCount > 1 || requireView().findViewById<TextView>(
                        R.id.tv_sub_message
                    ).lineCount > 1
                ) {
                    requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.START
                    requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.START
                }
            }
        } else {
            // Only LEFT and RIGHT change anything here, so the CENTER set above stays for every
            // other value.
            safeUI {
                if (messageTextAlign == Gravity.LEFT) {
                    requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.START
                    requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.START
                } else if (messageTextAlign == Gravity.RIGHT) {
                    requireView().findViewById<TextView>(R.id.tv_message).gravity = Gravity.END
                    requireView().findViewById<TextView>(R.id.tv_sub_message).gravity = Gravity.END

                }
            }
        }

    }
}
