/*
 * Turns touches on nine flight buttons into remote-control calls on a UavRemoteControlLogic
 * instance. initView attaches a LongPressTouchListener to each button, and its four callbacks
 * drive the flow. Touch begin locks the panel to that button. A click or a long press sends the
 * matching UavRemoteControlStatus to the logic. Touch end asks the logic to reset the control data
 * and unlocks the panel. controlStatus holds the direction last chosen and goes back to CURRENT
 * when a touch ends, while controlButtons is the list that the enable and disable pass walks.
 */
package com.ralranix.agri.operation.component.uav.remote_control.v1

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment

/**
 * Layout and lifecycle hooks come from BaseFragment; this class only wires the buttons once the
 * view exists and drops its button references on teardown.
 */
class UavRemoteControlFragment : BaseFragment(){

    // 遥控按钮(需要长按与点击事件处理)
    private val controlButtons = ArrayList<Button>()
    // 遥控按钮状态
    private var controlStatus: UavRemoteControlStatus = UavRemoteControlStatus.CURRENT
    // 无人机遥控 Logic
    private val logic = UavRemoteControlLogic()

    override fun getLayoutId(): Int = R.layout.uav_remote_control_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // 初始化遥控按钮
        initControlButton()
        // 设置遥控列表，防止重复点击
        setControlButtonList()
    }

    /**
     * brief: 手松开时，停止遥控
     */
    private fun reSetControlDataInit(){
        // Called from every button's touchEnd callback.
        Log.i("URCF", "reSetControlDataInit")
        // CURRENT is written before the logic call; resetControlButtonEnable below then assigns
        // the same value again.
        controlStatus = UavRemoteControlStatus.CURRENT
        // The success callback is empty and the failure callback only logs, so a failed reset
        // changes nothing on screen beyond the log line.
        logic.resetControlUavData({
            Log.e("URCF", "reSetControlDataInit error ${it.message}")
        },{

        })
        // Re-enabling happens here in the same call, not inside either callback, so the panel
        // unlocks after resetControlUavData returns whichever callback it used.
        resetControlButtonEnable(controlStatus)
    }

    /**
     * brief: 重置按钮的enable状态
     * @param status 不能置灰的按钮
     */
    private fun resetControlButtonEnable(status : UavRemoteControlStatus){
        controlStatus = status
        Log.i("URCF", "resetControlButtonEnable$controlStatus")
        // The posted block reads the controlStatus field when it runs, not the status argument, so
        // if another call changes the field before the block runs, the later value decides which
        // buttons stay enabled.
        postUI {
            // Example: LEFT disables eight buttons and leaves only control_left enabled, while
            // CURRENT enables all nine; with an empty controlButtons every branch does nothing.
            when (controlStatus) {
                UavRemoteControlStatus.CURRENT -> {
                    for (button in controlButtons) {
                        button.isEnabled = true
                    }
                }
                UavRemoteControlStatus.AFTER -> {
                    for (button in controlButtons) {
                        // Each entry is compared with the button looked up by id, so the result
                        // depends on controlButtons holding the same Button objects that the
                        // layout returns; only the matching button stays usable.
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_after)
                    }
                }
                UavRemoteControlStatus.FRONT -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_front)
                    }
                }
                UavRemoteControlStatus.CLIMB -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_climb)
                    }
                }
                UavRemoteControlStatus.DOWN -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_down)
                    }
                }
                UavRemoteControlStatus.HOVER -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_hover)
                    }
                }
                UavRemoteControlStatus.LEFT -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_left)
                    }
                }
                UavRemoteControlStatus.LEFT_SPIN -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_left_spin)
                    }
                }
                UavRemoteControlStatus.RIGHT -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_right)
                    }
                }
                UavRemoteControlStatus.RIGHT_SPIN -> {
                    for (button in controlButtons) {
                        button.isEnabled = button == view!!.findViewById<Button>(R.id.control_right_spin)
                    }
                }
            }
        }
    }

    /**
     * brief: 遥控按钮初始化(长按与点击事件)
     */
    private fun initControlButton(){
        // The nine blocks that follow share one shape and differ only in button id and status;
        // adding a direction needs a block here, an entry in setControlButtonList and a branch in
        // resetControlButtonEnable.
        val controlAfter = view!!.findViewById<Button>(R.id.control_after)
        // touchBegin locks the panel to this button, click and longPress send AFTER to the logic,
        // and touchEnd resets; which of click or longPress fires for a given touch is decided by
        // LongPressTouchListener.
        controlAfter.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.AFTER)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.AFTER)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.AFTER)
            }
        })

        val controlFront = view!!.findViewById<Button>(R.id.control_front)
        controlFront.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.FRONT)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.FRONT)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.FRONT)
            }
        })

        val controlDown = view!!.findViewById<Button>(R.id.control_down)
        controlDown.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.DOWN)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.DOWN)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.DOWN)
            }
        })

        val controlClimb = view!!.findViewById<Button>(R.id.control_climb)
        controlClimb.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.CLIMB)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.CLIMB)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.CLIMB)
            }
        })

        val controlHover = view!!.findViewById<Button>(R.id.control_hover)
        controlHover.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.HOVER)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.HOVER)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.HOVER)
            }
        })

        val controlLeft = view!!.findViewById<Button>(R.id.control_left)
        controlLeft.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.LEFT)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.LEFT)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.LEFT)
            }
        })

        val controlLeftSpin = view!!.findViewById<Button>(R.id.control_left_spin)
        controlLeftSpin.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.LEFT_SPIN)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.LEFT_SPIN)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.LEFT_SPIN)
            }
        })

        val controlRight = view!!.findViewById<Button>(R.id.control_right)
        controlRight.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.RIGHT)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.RIGHT)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.RIGHT)
            }
        })

        val controlRightSpin = view!!.findViewById<Button>(R.id.control_right_spin)
        controlRightSpin.setOnTouchListener(LongPressTouchListener().apply {
            // set 触摸结束
            touchEnd = {
                reSetControlDataInit()
            }
            // set click
            click = {
                clickTouchControlUav(UavRemoteControlStatus.RIGHT_SPIN)
            }
            // set 长按事件
            longPress = {
                longTouchControlUav(UavRemoteControlStatus.RIGHT_SPIN)
            }
            // set begin触摸
            touchBegin = {
                resetControlButtonEnable(UavRemoteControlStatus.RIGHT_SPIN)
            }
        })
    }

    /**
     * brief: 遥控click事件处理
     * @param status 遥控状态
     */
    private fun clickTouchControlUav(status : UavRemoteControlStatus){
        // The status is stored first and then passed through the field, so controlStatus and the
        // command sent to the logic always match.
        controlStatus = status
        Log.i("URCF", "clickTouchControlUav")
        // A failure is only logged; the panel stays locked to this button until touchEnd runs
        // reSetControlDataInit.
        logic.clickTouchcontrolUav(controlStatus, {
            Log.e("URCF", "clickTouchControlUav Error${it.message}")
        })
    }

    /**
     * brief: 遥控长按事件处理
     * @param status 遥控状态
     */
    private fun longTouchControlUav(status : UavRemoteControlStatus){
        // Same path as a click but uses the logic's long-press call, again with a failure callback
        // that only logs.
        controlStatus = status
        Log.i("URCF", "longTouchControlUav")
        logic.longTouchControlUav(controlStatus, {
            Log.e("URCF", "longTouchControlUav Error${it.message}")
        })
    }

    /**
     * The order of the adds does not change the result, because resetControlButtonEnable matches
     * buttons by equality, not by position.
     */
    private fun setControlButtonList(){
        controlButtons.add(view!!.findViewById(R.id.control_hover))
        controlButtons.add(view!!.findViewById(R.id.control_down))
        controlButtons.add(view!!.findViewById(R.id.control_front))
        controlButtons.add(view!!.findViewById(R.id.control_after))
        controlButtons.add(view!!.findViewById(R.id.control_right))
        controlButtons.add(view!!.findViewById(R.id.control_right_spin))
        controlButtons.add(view!!.findViewById(R.id.control_left))
        controlButtons.add(view!!.findViewById(R.id.control_left_spin))
        controlButtons.add(view!!.findViewById(R.id.control_climb))
    }

    override fun onDestroyView() {
        // Clearing here stops the list from holding buttons of a view that is being destroyed.
        controlButtons.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // clear on an already empty list does nothing, so running it in both hooks causes no
        // change on the second call.
        controlButtons.clear()
        super.onDestroy()
    }
}
