/*
 * A fragment for choosing a span of reference-line indexes for a standard route, kept in step
 * across three views: a range bar with start and end handles, a thumbnail bar that picks which
 * window of the range bar is visible, and a thumb overlay on the map. initView wires the two bars
 * to each other and forwards range edits to the outer OnRangeChangedListener, while the overlay
 * reads and writes the indexes held in option. The next button builds a recommended range from the
 * land's last route or from cached profile values, trims it to the drone's battery flight time
 * through a route builder, and applies it. map is fetched in onCreate, and land and option must be
 * assigned before the view is created because onViewCreated adds the overlay using them.
 */
package com.ralranix.agri.operation.component.route.drawer.standard

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IThumbOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.builder.StandardRouteBuilderForFlightTimeComputing
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.route.BatteryOfFlightTime
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.view.IRouteItem
import com.ralranix.agri.operation.view.StandardRouteRangeBar
import com.ralranix.agri.operation.view.StandardRouteThumbnailBar

class StandardRouteRangeOptionContentStandard : BaseFragment() {

    companion object {
        /**
         * When data holds more items than this, the thumbnail bar is shown and the range bar draws
         * only a window of this many items. Otherwise the thumbnail bar is hidden.
         */
        const val SHOW_NUMBER = 30  //显示穿透条的航带数
    }

    // ---------------------- 定义部分 ----------------------
    private var onRangeChangedListener: OnRangeChangedListener? = null
    /**
     * Receives the new state each time the reverse-forward control is clicked.
     */
    private var onReverseVerticalListener: OnReverseVerticalListener? = null

    /**
     * Assigned in onCreate from the activity's components. land and option are lateinit and must
     * be set by the caller before onViewCreated, or addStandardThumbOverlay throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map: IMap
    lateinit var land: ILand
    lateinit var option: StandardRoute.Option
    /**
     * Sets the direction of the arrow buttons. When true, a left arrow lowers the index by one;
     * when false, the same button raises it.
     */
    private var isLeftToRight = true

    /**
     * A locked start disables both start arrows, locks the range bar's start handle, hides next
     * and disables capture. A locked end disables the end arrows and hides next and disables
     * capture in the same way.
     */
    var isLockStart = false
    private var isLockEnd = false

    /**
     * data, start and end are read once in initView to seed both bars. Later edits made through
     * the bars are not written back to these fields.
     */
    var data: List<IRouteItem> = ArrayList()
    var min = 0
    var max = 0
    var start = 0
    var end = 0
    var isReverseVertical = false

    /**
     * Used by smartIntervalV2 for the available flight time and the takeoff position, so it must
     * be set before next is clicked.
     */
    lateinit var uav:Uav
    // ---------------------- 生命周期部分 ----------------------

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_standard_range_of_standard_bak
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is looked up here, before any view exists, so the overlay helpers can use it in
        // onViewCreated and onDestroyView.
        map = Components.of(activity as Activity).require("map") { "No Map" } as IMap
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The overlay is added with the view and removed in onDestroyView, so its lifetime matches
        // the view's.
        addStandardThumbOverlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeStandardThumbOverlay()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //内部参数初始化
        updateRangeText(start, end)

        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).isMoveThumbFromTouchTrack = false
        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).maxVisualNumber = SHOW_NUMBER
        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).data = data
        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).rangeStart = start
        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).rangeEnd = end
        // The visible window starts two items before the range start. For example, start 10 opens
        // the window at 8.
        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).thumbStart = start - 2


        // Moving the thumbnail thumb moves the range bar's visible window.
        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).setOnThumbChangedListener(object : StandardRouteThumbnailBar.OnThumbChangedListener {
            override fun onThumbChanged(begin: Int, end: Int) {
                requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setVisualWindow(begin, end)
            }

        })

        requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).isVisible = data.size > SHOW_NUMBER

        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).thumbDrawableStart = ResourcesCompat.getDrawable(resources, R.mipmap.ic_route_range_thumb_start, null)
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).thumbDrawableEnd = ResourcesCompat.getDrawable(resources, R.mipmap.ic_route_range_thumb_end, null)
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setLeftToRight(isLeftToRight)
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setData(data)
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).isLockRangeStart = isLockStart
        // This must come after the thumbnail setup above, so the range bar opens on the same
        // window the thumbnail shows.
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setVisualWindow(requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).thumbStart, requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).thumbEnd)
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeStart(start)
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeEnd(end)
        // Dragging the range bar's track moves the thumbnail thumb to match, and invalidate
        // redraws the thumbnail.
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setOnTrackDragListener(object : StandardRouteRangeBar.OnTrackDragListener {
            override fun onTrackDrag(begin: Int, end: Int) {
                requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).thumbStart = begin
                requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).invalidate()
            }

        })

        // During a drag, the thumbnail's highlighted range follows the handles and the outer
        // listener is told at once. updateOverlay copies option's indexes, not begin and end.
        requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setOnRangeChangedListener(object : StandardRouteRangeBar.OnRangeChangedListener {
            override fun onRangeChanged(view: StandardRouteRangeBar, begin: Int, end: Int) {
                requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).rangeStart = begin
                requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).rangeEnd = end
                onRangeChangedListener?.onRangeChanged(begin, end)
                updateRangeText(begin, end)
                updateOverlay()
            }

            // Fires when the touch is released and marks the edit as finished for the outer
            // listener.
            override fun onStopTrackingTouch(view: StandardRouteRangeBar?) {
                onRangeChangedListener?.onRangeChangedStop()
                updateOverlay()
            }

        })
    }

    override fun initListener() {
        // Each arrow click moves one handle by a single index and then reports onRangeChangedStop.
        // For example, with isLeftToRight true and start 5, btn_start_left sets start to 4 and
        // btn_start_right sets it to 6.
        requireView().findViewById<View>(R.id.btn_start_left).isEnabled = !isLockStart
        requireView().findViewById<View>(R.id.btn_start_left).setOnClickListener {
            if (isLockStart) {
            } else {
                requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeStart(requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).getRangeStart() + if (isLeftToRight) -1 else 1)
                onRangeChangedListener?.onRangeChangedStop()
            }
        }

        requireView().findViewById<View>(R.id.btn_start_right).isEnabled = !isLockStart
        requireView().findViewById<View>(R.id.btn_start_right).setOnClickListener {
            if (isLockStart) {
            } else {
                requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeStart(requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).getRangeStart() + if (isLeftToRight) 1 else -1)
                onRangeChangedListener?.onRangeChangedStop()
            }
        }

        requireView().findViewById<View>(R.id.btn_end_left).isEnabled = !isLockEnd
        requireView().findViewById<View>(R.id.btn_end_left).setOnClickListener {
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeEnd(requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).getRangeEnd() + if (isLeftToRight) -1 else 1)
            onRangeChangedListener?.onRangeChangedStop()
        }

        requireView().findViewById<View>(R.id.btn_end_right).isEnabled = !isLockEnd
        requireView().findViewById<View>(R.id.btn_end_right).setOnClickListener {
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeEnd(requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).getRangeEnd() + if (isLeftToRight) 1 else -1)
            onRangeChangedListener?.onRangeChangedStop()
        }

        // Next is hidden whenever either end is locked, because it replaces both indexes.
        requireView().findViewById<View>(R.id.btn_next).isVisible = !(isLockStart || isLockEnd)

        requireView().findViewById<View>(R.id.btn_next).setOnClickListener {
            // This runs synchronously before onNext, so the listener already sees the recommended
            // range applied.
            smartIntervalV2()

            // 确保发射回调
            listener?.onNext()
        }

        requireView().findViewById<View>(R.id.cb_reverse_forward).setOnClickListener {
            isReverseVertical = !isReverseVertical
            onReverseVerticalListener?.onReverseVertical(isReverseVertical)
        }

        // Swapping the handles turns a range such as 3..9 into 9..3. A start above the end is a
        // valid, descending range, and smartIntervalV2 can produce one too.
        requireView().findViewById<View>(R.id.cb_reverse_left).setOnClickListener {
            val start = requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).getRangeStart()
            val end = requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).getRangeEnd()

            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeStart(end)
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeEnd(start)
            onRangeChangedListener?.onRangeChangedStop()
        }

        requireView().findViewById<View>(R.id.btn_capture).isEnabled = !(isLockStart || isLockEnd)
        // Captures the visible window as the range. For example, a thumbnail window showing 20..49
        // becomes range 20..49.
        requireView().findViewById<View>(R.id.btn_capture).setOnClickListener {
            val start = requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).thumbStart
            val end = requireView().findViewById<StandardRouteThumbnailBar>(R.id.sb_thumbnail).thumbEnd

            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeStart(start)
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeEnd(end)
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setVisualWindow(start, end)

            onRangeChangedListener?.onRangeChangedStop()
        }
    }

    /**
     * 直接使用电池剩余量进行推荐
     */
    private fun smartIntervalV2() {
        // size is the number of reference lines in the land. Every index computed below is clamped
        // to 0..size-1.
        val size = land.refLine.size
        var start: Int = -1
        var end: Int = -1
        var status: Boolean = false

        try {

            // Only a StandardRoute from the land's last route is used. Any other result, or any
            // exception, leaves status false so the cached values are read instead.
            val route = LandUtil.getLastRoute(land.contractUid, land.guid)
            if (route is StandardRoute) {
                val refIndex = LandUtil.getCompletedRefIndexes(route)
                Log.d("DEBUG","已完成的参考线indexes: ${refIndex.contentToString()}")

                // These start at the extremes. If no reference line has been completed, minRef
                // stays Int.MAX_VALUE and maxRef stays -1.
                var minRef = Int.MAX_VALUE
                var maxRef = -1
                run {
                    refIndex.forEach {
                        if (it <= minRef) {
                            minRef = it
                        }
                        if (it >= maxRef) {
                            maxRef = it
                        }

                    }
                }

                val routeRecord = RouteRecordDatabase.getInstance().routRecordM().findByRouteGuid(route.guid)
                // A completed route has its own range reused. An unfinished route keeps its start
                // and ends at the completed extreme opposite that start. For example, start 2 with
                // completed [2,3,4] gives end 4, and start 9 with completed [7,8,9] gives end 7.
                // With nothing completed, end becomes Int.MAX_VALUE and is later clamped to
                // maxIndex.
                if (routeRecord.routeState == RouteState.COMPLETED) {
                    start = route.option.startIndex
                    end = route.option.endIndex
                    Log.d("DEBUG","航线已完成: start=${start}, end=${end}")
                } else {
                    start = route.option.startIndex
                    end = if (start == minRef) maxRef else minRef
                    Log.d("DEBUG","航线未完成: start=${start}, end=${end}")
                }
                status = true
            } else {
                start = -1
                end = -1
            }

        } catch (e: Exception) {
            e.printStackTrace()
            start = -1
            end = -1
            status = false
        }

        if (!status) {
            // Fallback: the last range stored in the profile for this land's guid, with -1 when
            // nothing has been stored.
            start = ProfileUtil.getInt("Land", land.guid, "lastRangeStart", -1)
            end = ProfileUtil.getInt("Land", land.guid, "lastRangeEnd", -1)
            Log.d("DEBUG","读取上次航线失败, 加载缓存配置: start=${start}, end=${end}")
        }

        val maxIndex = size - 1

        // 计算推荐范围
        val recommendedStart: Int
        val recommendedEnd: Int


        // If either index is unknown, the whole land is recommended.
        if (start == -1 || end == -1) {
            recommendedStart = 0
            recommendedEnd = maxIndex
        } else {
            start = Math.min(Math.max(start, 0), maxIndex)
            end = Math.min(Math.max(end, 0), maxIndex)

            // An ascending last range continues from the line after its end to the last line. For
            // example, size 20 and last 0..7 gives 8..19, while a last range ending at 19 wraps to
            // 0..19. A descending range mirrors this, so 15..6 gives 5..0, while one ending at 0
            // gives 0..maxIndex.
            if (start <= end) {
                // 从上次结束的下一条向右推到末尾，到边界则从头开始
                val nextEnd = end + 1
                if (nextEnd < size) {
                    recommendedStart = nextEnd
                    recommendedEnd = maxIndex
                } else {
                    recommendedStart = 0
                    recommendedEnd = maxIndex
                }
            } else {
                // 从上次结束的前一条向左推到开头，到边界则从头开始
                val nextEnd = end - 1
                if (nextEnd >= 0) {
                    recommendedStart = nextEnd
                    recommendedEnd = 0
                } else {
                    recommendedStart = 0
                    recommendedEnd = maxIndex
                }
            }
        }

        // 确保索引在有效范围内
        val safeStart = Math.min(Math.max(recommendedStart, 0), maxIndex)
        val safeEnd = Math.min(Math.max(recommendedEnd, 0), maxIndex)

        Log.d("DEBUG","生成新配置: start=${start}, end=${end}")
        val builder = StandardRouteBuilderForFlightTimeComputing()
        // The builder gets 95% of the drone's available flight time as its budget. For example,
        // 1000 becomes 950 after toLong truncation.
        val config = BatteryOfFlightTime.getAvailableFlightTime(uav)
        val rate = 0.95
        builder.setMaxFlightTime((config * rate).toLong())
        builder.setLand(land)
        builder.setOption(option)
        builder.startIndex = safeStart
        builder.endIndex = safeEnd
        // The route is costed from the drone's current latitude and longitude, at altitude 0.0.
        builder.setTakeOffPoint(uav.fcData.latitude, uav.fcData.longitude,0.0)
        val computeRange = builder.computeRange()

        // The battery-trimmed range is written into option before setRange, so the overlay and any
        // reader of option see the corrected indexes.
        option.startIndex = computeRange.start
        option.endIndex = computeRange.end

        Log.d("DEBUG","电量纠正后: start=${start}, end=${end}")

        setRange(computeRange.start, computeRange.end)
    }

    interface OnNextListener {
        fun onNext()
    }

    /**
     * Moves the range bar's start and then its end, and reports a finished edit. It does not
     * update option, so callers that need option in sync set it themselves.
     */
    fun setRange(start: Int, end: Int) {
        safeUI {
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeStart(start)
            requireView().findViewById<StandardRouteRangeBar>(R.id.sb_range).setRangeEnd(end)
            onRangeChangedListener?.onRangeChangedStop()
        }
    }

    fun setListener(listener: OnRangeChangedListener) {
        this.onRangeChangedListener = listener
    }

    /**
     * Stores the callback that next invokes after the recommendation is applied.
     */
    fun setSmartListener(listener: OnNextListener) {
        this.listener = listener
    }

    /**
     * onRangeChanged arrives continuously while a handle is dragged. onRangeChangedStop follows
     * each finished edit: touch release, an arrow click, a swap, a capture, or setRange.
     */
    interface OnRangeChangedListener {
        fun onRangeChanged(start: Int, end: Int)

        fun onRangeChangedStop()
    }

    /**
     * Set through setSmartListener and called by the next button.
     */
    private var listener: OnNextListener? = null

    fun setOnReverseVerticalListener(listener: OnReverseVerticalListener) {
        this.onReverseVerticalListener = listener
    }

    interface OnReverseVerticalListener {
        fun onReverseVertical(reverseVertical: Boolean)
    }

    private fun addStandardThumbOverlay() {
        val land = land
        val map = map
        val overlayManager = map.getOverlayManager()
        val key = IThumbOverlay::class.java.simpleName
        // The overlay is stored under the interface's simple name. It is reused if one already
        // exists and created through MapFactory only when absent.
        var overlay = overlayManager.getOverlay(key) as IThumbOverlay?
        if (overlay == null) {
            overlay = MapFactory.getInstance().createOverlay(
                map,
                IThumbOverlay::class.java
            )
            map.getOverlayManager().add(overlay as IMapOverlay, key)
            Log.d("XX", "addStandardThumbOverlay()")
        }
        // The overlay is bound to the land and seeded with option's current range.
        overlay.setLand(land)
        overlay.rangeStart = option.startIndex
        overlay.rangeEnd = option.endIndex
        overlay.setOnRangeChangedListener(object : IThumbOverlay.OnRangeChangedListener {
            override fun onRangeChanging(start: Int, end: Int) {
            }

            // An edit made on the map is written into option and pushed to the range bar through
            // setRange, which also notifies the outer listener.
            override fun onRangeChanged(start: Int, end: Int) {
                option.startIndex = start
                option.endIndex = end
                setRange(start, end)
            }
        })
    }

    private fun updateOverlay() {
        val map = map
        val overlayManager = map.getOverlayManager()
        val key = IThumbOverlay::class.java.simpleName

        // Does nothing if no overlay is registered under the key.
        val overlay = overlayManager.getOverlay(key) as IThumbOverlay?
        if (overlay != null) {
            overlay.rangeStart = option.startIndex
            overlay.rangeEnd = option.endIndex
        }
    }

    private fun removeStandardThumbOverlay() {
        val map = map
        val overlayManager = map.getOverlayManager()
        val key = IThumbOverlay::class.java.simpleName

        // Uses the same key as addStandardThumbOverlay, so it removes the overlay that method
        // registered.
        overlayManager.remove(key)
    }

    private fun updateRangeText(start: Int, end: Int) {

    }

}
