/*
 * Builds display strings for terrain-following settings and shows two bottom-sheet pickers that
 * edit a RouteOption's terrain block in place, then pass the same object to a callback. Both
 * pickers put a BottomSeekItem list into a BottomSeekAdapter inside a RecyclerView built in code.
 * Each picker removes its click listener and dismisses itself on the first tap. The label helpers
 * map known codes to resource strings and fall back to showing the raw number in parentheses.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.route.drawer.BottomSeekAdapter
import com.ralranix.agri.operation.component.route.drawer.BottomSeekItem
import com.ralranix.agri.operation.component.route.model.RouteOption

object TerrainRes {

    /**
     * Levels 1 to 4 append a named level label in parentheses to the terrain title; any other
     * value, such as 7, gives the title followed by "(7)".
     */
    fun getRadarLevelString(level1234: Int): String {
        return when (level1234) {
            1 -> Res.getString(R.string.route_option_terrain) +"(" + Res.getString(R.string.route_option_terrain_level_1) + ")"
            2 -> Res.getString(R.string.route_option_terrain) +"(" + Res.getString(R.string.route_option_terrain_level_2) + ")"
            3 -> Res.getString(R.string.route_option_terrain) +"(" + Res.getString(R.string.route_option_terrain_level_3) + ")"
            4 -> Res.getString(R.string.route_option_terrain) +"(" + Res.getString(R.string.route_option_terrain_level_4) + ")"
            else ->  Res.getString(R.string.route_option_terrain) +"(" + level1234.toString() + ")"
        }
    }

    /**
     * 获取地形数据等级
     * @param climbSpeed 最大爬升速度
     * @return
     *  > 1.5 高
     *  in (1.0, 1.5] 中
     *  <= 1.0 低
     */
    fun getTerrainDsmLevelString(climbSpeed: Double): String {
        // The thresholds are checked from the top down, so boundary values fall into the lower
        // band: 1.6 reads 高, 1.5 reads 中 and 1.0 reads 低, each followed by the formatted speed.
        return when {
            climbSpeed > 1.5 -> "高(${FloatFormat.f1(climbSpeed)})"
            climbSpeed > 1.0 -> "中(${FloatFormat.f1(climbSpeed)})"
            else -> "低(${FloatFormat.f1(climbSpeed)})"
        }
    }

    /**
     * 获取仿地模式文字
     * @param type 仿地模式 0, 1, 2
     * @return 其他值返回 "(type)"
     */
    fun getTerrainModeString(type: Int): String {
        // Any type that is not one of the three RouteOption constants, such as 5, yields "(5)".
        return when (type) {
            RouteOption.TERRAIN_MODE_NONE -> OperationRes.getDisableString()
            RouteOption.TERRAIN_MODE_RADAR -> OperationRes.TFString
            RouteOption.TERRAIN_MODE_DSM -> Res.getString(R.string.operation_0228_279)
            else -> "($type)"
        }
    }

    /**
     * 获取仿地模式文字，模式 0 返回空字符串
     * @param type 仿地模式 0, 1, 2
     * @return "" or OperationRes.TFString or Res.getString(R.string.operation_0228_279) or "(type)"
     */
    fun getTerrainModeStringOrEmpty(type: Int): String {
        // Differs from getTerrainModeString only for TERRAIN_MODE_NONE.
        return when (type) {
            RouteOption.TERRAIN_MODE_NONE -> ""
            RouteOption.TERRAIN_MODE_RADAR -> OperationRes.TFString
            RouteOption.TERRAIN_MODE_DSM -> Res.getString(R.string.operation_0228_279)
            else -> "($type)"
        }
    }


    /**
     * Rows carry ids 1 to 3 and the click handler reads the id, not the position, because hiding
     * the radar or DSM row shifts positions; with showRadar false, position 1 is the DSM row with
     * id 3.
     */
    fun showTerrainModeDialog(context: Context, option: RouteOption, showRadar: Boolean = true, showDsm: Boolean = true, valueChangedListener: (RouteOption) -> Unit) {
        val dialog = BottomSheetDialog(context)
        val list = mutableListOf<BottomSeekItem>()
        list.add(BottomSeekItem(1, Res.getString(R.string.operation_dissable), Res.getString(R.string.operation_rtk_height), 0))
        if (showRadar) {
            list.add(BottomSeekItem(2, Res.getString(R.string.operation_terrain_following), Res.getString(R.string.operation_terrain_following_des), 0))
        }
        if (showDsm) {
            list.add(BottomSeekItem(3, Res.getString(R.string.operation_0228_130), Res.getString(R.string.operation_terrain_following_number_des), 0))

        }
        val seekAdapter = BottomSeekAdapter()
        seekAdapter.setOnItemClickListener { _, _, position ->
            seekAdapter.setOnItemClickListener(null)
            dialog.dismiss()
            // If no item exists at that position, the dialog still closes but the option is left
            // alone and the callback is skipped.
            val item = seekAdapter.getItem(position) ?: return@setOnItemClickListener
            // No comparison with the current mode is made here, so picking the mode already set
            // still reaches the callback.
            when (item.id) {
                1 -> option.terrain.mode = RouteOption.TERRAIN_MODE_NONE
                2 -> option.terrain.mode = RouteOption.TERRAIN_MODE_RADAR
                3 -> option.terrain.mode = RouteOption.TERRAIN_MODE_DSM
            }
            // The callback receives the same option instance that was just changed in place.
            valueChangedListener.invoke(option)
        }
        seekAdapter.setNewData(list)
        val view = RecyclerView(context)
        view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutManager = LinearLayoutManager(context)
        // Without an item animator, list updates are drawn without change animations.
        view.itemAnimator = null
        view.adapter = seekAdapter
        dialog.setContentView(view)
        dialog.show()
    }
    
    /**
     * 显示地形数据爬升速度等级选择框
     * @param context 上下文环境
     * @param option 航线选项
     * @param valueChangedListener 值改变监听
     */
    fun showTerrainDsmClimbLevelDialog(context: Context, option: RouteOption, valueChangedListener: (RouteOption) -> Unit) {
        val dialog = BottomSheetDialog(context)
        // All three rows share id 0, so the click handler goes by position; the mid and high rows
        // use the same icon.
        val list = arrayListOf(
                BottomSeekItem(0, Res.getString(R.string.low), "", R.mipmap.ic_figure_sonar_level_1),
                BottomSeekItem(0, Res.getString(R.string.mid), "", R.mipmap.ic_figure_sonar_level_2),
                BottomSeekItem(0, Res.getString(R.string.high), "", R.mipmap.ic_figure_sonar_level_2)
        )
        val seekAdapter = BottomSeekAdapter()
        seekAdapter.setOnItemClickListener { _, _, i ->
            seekAdapter.setOnItemClickListener(null)
            dialog.dismiss()
            // Positions map to speeds that sit on the label thresholds above: 0 gives 1.0 (低), 1
            // gives 1.5 (中) and 2 gives 2.0 (高).
            val value = when(i) {
                0 -> 1.0
                1 -> 1.5
                2 -> 2.0
                else -> 1.5
            }
            // The callback fires only when the speed actually changes; choosing the current level
            // just closes the sheet.
            if (option.terrain.dsmClimbSpeed != value) {
                option.terrain.dsmClimbSpeed = value
                valueChangedListener.invoke(option)
            }
        }
        seekAdapter.setNewData(list)
        val view = RecyclerView(context)
        view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutManager = LinearLayoutManager(context)
        view.itemAnimator = null
        view.adapter = seekAdapter
        dialog.setContentView(view)
        dialog.show()
    }
}
