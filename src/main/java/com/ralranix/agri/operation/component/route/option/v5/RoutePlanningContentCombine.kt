/*
 * Drives the screen that plans one route across several lands at once, for a standard, vector or
 * spiral route picked by project.type. On creation it loads saved route options, gives each land
 * its own clone of them in project.fieldOptions, and lists the lands in a horizontal RecyclerView.
 * Reordering, removing or adding lands and changing options in the dialogs all end in buildRoute.
 * The build runs on a background task through the builder that matches the route type, and the
 * result fills the summary and turns the upload button on or off. On pause the options are saved
 * back to the profile store, so the next initOption call can load them again.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.common.Res
import com.xa.xdk.util.GuideCheckList
import com.xa.xdk.widget.hint.XHint
import com.xa.xdk.widget.hint.XHintBuilder
import com.xa.xdk.widget.hint.XHintDialog
import com.xa.xdk.widget.hint.XHintPage
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.interfaces.ISpiralRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.interfaces.IVectorRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.RouteDesignerOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.spread.SpreadUtil
import com.ralranix.agri.operation.component.map.view.RoutePlanningManager
import com.ralranix.agri.operation.component.route.CombineLandAdapter
import com.ralranix.agri.operation.component.route.OnRouteBuildListener
import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionViewCombine
import com.ralranix.agri.operation.component.route.builder.SpiralCombineRouteBuilder
import com.ralranix.agri.operation.component.route.builder.StandardCombineRouteBuilder
import com.ralranix.agri.operation.component.route.builder.VectorCombineRouteBuilder
import com.ralranix.agri.operation.component.route.drawer.spiral.v2.SpiralRangeOptionDialog
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogRange
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogSpray
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogSpread
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteRangeOptionDialog
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteSprayOptionDialog
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteSpreadOptionDialog
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.build.RequestBuildCallback
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.component.route.upload.v5.RouteStarterConfirmDialog
import com.ralranix.agri.operation.view.NumberNamedView
import com.ralranix.agri.operation.view.RouteOptionItemView
import com.ralranix.agri.operation.view.TextNamedView
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Also registered as a drag listener. Its own onDrag accepts every drag action, so drags that pass
 * over this fragment keep delivering events.
 */
class RoutePlanningContentCombine : RoutePlanningContentBase(), View.OnDragListener {

    /**
     * Overlay that shows the lands on the map. It is internal so helper listeners in the same
     * module can reach it, and it must be assigned before initListener registers its click
     * listener on it.
     */
    internal lateinit var multiLandOverlay: IMultiLandOverlay

    /**
     * Route designer overlay taken from the map's overlay manager. It is required at creation, and
     * a missing overlay throws at once.
     */
    private lateinit var routeDesignOverlay: RouteDesignerOverlay

    /**
     * Start and go-home option bar. It is attached to vg_range_bar in initView, wired to a
     * listener in initListener and refreshed from the project in updateOptionViews.
     */
    private val rangeBar = RouteStartAndGoHomeOptionViewCombine()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Both overlays are looked up by interface simple name before super.onViewCreated runs, so
        // the lateinit fields are already set when the inherited setup continues. A null result
        // throws a RuntimeException instead of failing later.
        routeDesignOverlay = map.overlayManager.getOverlay(IRouteDesignerOverlay::class.java.simpleName) as RouteDesignerOverlay?
            ?: throw RuntimeException("overlay is null")

        multiLandOverlay = map.overlayManager.getOverlay(IMultiLandOverlay::class.java.simpleName) as IMultiLandOverlay?
            ?: throw RuntimeException("overlay is null")

        super.onViewCreated(view, savedInstanceState)

        // Any touch listener left on the root view is cleared here. The three panels below then
        // get listeners that return true, so they consume every touch on them and do not pass it
        // on to other handlers.
        view.setOnTouchListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.ly_topbar).setOnTouchListener { _, _ -> true }
        requireView().findViewById<LinearLayout>(R.id.ly_summary)
            .setOnTouchListener { _, _ -> true }
        requireView().findViewById<LinearLayout>(R.id.ly_option).setOnTouchListener { _, _ -> true }

        // The delete drop zone starts hidden. It appears only while a land row is being dragged
        // out (see startDragItem).
        requireView().findViewById<ConstraintLayout>(R.id.ly_delete).apply {
            visibility = View.GONE
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_route_planning_content_combine
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Both dosage fields show whole numbers without grouping separators. With the default
        // rounding, for example, 1234.6 appears as "1235" and not "1,234.6".
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setNumberFormat(
            DecimalFormat().apply {
                isGroupingUsed = false
                maximumFractionDigits = 0
            },
        )
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setNumberFormat(
            DecimalFormat().apply {
                isGroupingUsed = false
                maximumFractionDigits = 0
            },
        )
        // initOption must run before the loop below, so that each land's clone carries the loaded
        // and corrected settings and not the defaults.
        initOption()

        // Each land gets its own copy of the shared option, keyed by guid. showRangePanel later
        // casts these entries to the route's option type, so every land in project.lands needs an
        // entry before its range panel can open.
        project.lands.forEach {
            project.fieldOptions[it.guid] = project.option.clone()
        }


        // Upload stays disabled until a build succeeds with a valid route (see
        // onRouteBuildCompleted and onRouteBuildFailure).
        requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
        rangeBar.attachTo(requireView().findViewById<LinearLayout>(R.id.vg_range_bar))

        initUnit()

        requireView().findViewById<RecyclerView>(R.id.rc_land).apply {
            layoutManager = LinearLayoutManager(this@RoutePlanningContentCombine.context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rc_land).adapter = adapter

        // The spray width summary appears for standard and vector routes and is hidden for spiral
        // routes. Spiral summaries in onRouteBuildCompleted also never set a width.
        when (routeType) {
            Route.TYPE_STANDARD -> {
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).visibility =
                    View.VISIBLE
            }

            Route.TYPE_VECTOR -> {
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).visibility =
                    View.VISIBLE
            }

            Route.TYPE_SPIRAL -> {
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).visibility =
                    View.GONE
            }
        }

    }

    override fun initListener() {
        super.initListener()
        val uav = project.uav

        val btnClose = requireView().findViewById<ImageButton>(R.id.btn_back)
        btnClose.setOnClickListener {
            onCloseListener?.onClose()
        }

        // The range bar reports its changes to a separate listener object that gets this fragment.
        rangeBar.setOnRangeOptionListener(CombineRangeOptionListener(this))


        requireView().findViewById<Button>(R.id.btn_upload).setOnClickListener {
            gotoUploadPage(uav)
        }

        // Any request to rebuild that comes through the project runs the same buildRoute path as
        // the changes made on screen.
        project.requestBuildCallback = object : RequestBuildCallback {
            override fun onRequestBuild(routeContext: RouteProject) {
                buildRoute()
            }
        }

        // Speed and height items open separate listener objects that get this fragment and the
        // aircraft.
        requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setOnClickListener(RouteTypeClickListener(this, uav))

        requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setOnClickListener(SecondRouteTypeClickListener(this, uav))

        // The dosage item opens the spread dialogs when the aircraft has a spreader, and the spray
        // dialogs otherwise. The same check decides the dosage summary and units elsewhere.
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOnClickListener {
            if (SpreadUtil.hasSpread(uav)) {
                showSpreadOptions()
            } else {
                showSprayOptions()
            }
        }

        // The more button is hidden on this screen.
        requireView().findViewById<ImageButton>(R.id.btn_more).apply {
            visibility = View.GONE
        }

        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            // Single selection: every field row is cleared, then only the clicked row is marked,
            // and the range panel for its land opens. Rows that are not FieldItem are ignored.
            override fun onItemClick(view: View, position: Int) {
                val item = adapter.data[position] as? CombineLandAdapter.FieldItem ?: return
                adapter.data.filterIsInstance<CombineLandAdapter.FieldItem>().forEach { it.isSelector = false }
                item.isSelector = true
                adapter.notifyDataSetChanged()
                showRangePanel(item.land)
            }

            // Long presses and the transfer button are handled as in RoutePlanningContentCombineItemListener.
            private val rows = RoutePlanningContentCombineItemListener(this@RoutePlanningContentCombine)
            // Child clicks and long presses go to a helper that shares this fragment. The
            // dragOutHelper item and position it needs before a drag can start are read in the
            // touch listener below.
            override fun onItemChildClick(view: View, position: Int) = rows.onItemChildClick(view, position)
            override fun onItemLongClick(view: View, position: Int) = rows.onItemLongClick(view, position)
        })


        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ): Int {
                // Rows can be dragged left or right to reorder them. The swipe flags are 0.
                val flags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(flags, 0)
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return project.lands.size > 1
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                // The adapter list and project.lands are swapped at the same two positions, so
                // both lists must stay index-aligned with one FieldItem per land. For example,
                // moving the first row onto the second turns lands [A, B, C] into [B, A, C], and
                // the route is rebuilt at once in that new order.
                Collections.swap(adapter.data, viewHolder.adapterPosition, target.adapterPosition)
                adapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                adapter.notifyItemChanged(viewHolder.adapterPosition)
                adapter.notifyItemChanged(target.adapterPosition)
                Collections.swap(project.lands,
                    viewHolder.adapterPosition,
                    target.adapterPosition)

                buildRoute()
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ) {
                super.clearView(recyclerView, viewHolder)
            }

            // Reordering starts with a long press on a row.
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })


        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rc_land))


        requireView().findViewById<RecyclerView>(R.id.rc_land)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    if (event != null) {
                        Log.d("xyq", "rv touch: $event")

                        // Lifting the finger always hides the delete zone and resets its icon,
                        // whether or not a drag started.
                        if (event.action == MotionEvent.ACTION_UP) {
                            requireView().findViewById<ImageView>(R.id.iv_delete)
                                .setImageResource(R.drawable.img_merging_field_delete_before)
                            requireView().findViewById<ConstraintLayout>(R.id.ly_delete).apply {
                                visibility = View.GONE
                            }
                        }

                        // While a finger moves and no drag has started yet, the delete zone is
                        // hit-tested in screen coordinates. The raw y is moved up by 32 dp first,
                        // so the drag starts a little before the finger reaches the zone.
                        if (event.action == MotionEvent.ACTION_MOVE && !dragOutHelper.isDrag) {

                            if (dragOutHelper.hitTest(
                                    requireView().findViewById<ConstraintLayout>(R.id.ly_delete),
                                    event.rawX.toInt(),
                                    event.rawY.toInt() - KitUtil.dp2px(32f),
                                    true
                                )
                            ) { // 触发删除

                                // A system drag starts only if a land and a row position were
                                // stored in dragOutHelper beforehand, and that position still has
                                // a visible view holder. isDrag is set first, so later move events
                                // skip this block, and returning true consumes the event.
                                dragOutHelper.item?.let { item ->
                                    dragOutHelper.apply {
                                        isDrag = true
                                        if (position > -1) {
                                            requireView().findViewById<RecyclerView>(R.id.rc_land)
                                                .findViewHolderForAdapterPosition(position)?.let {
                                                    startDragItem(it.itemView, item)
                                                    return true
                                                }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // All other events fall through, so the ItemTouchHelper and the RecyclerView
                    // still handle scrolling and reordering.
                    return false
                }
            })

        // Clicks on lands in the map overlay and drags dropped on the map view are handled by
        // separate listener classes.
        multiLandOverlay.setOnClickListener(MultiLandClickListener())

        //listener for Land dragging
        map.view.setOnDragListener(LandDragListener(this))

    }


    /**
     * Shows the delete zone, installs a drag listener on it, then starts a platform drag that
     * carries the land as local state with no clip data. The listener decides on drop whether the
     * land leaves the project.
     */
    private fun startDragItem(view: View, item: ILand) {

        requireView().findViewById<ConstraintLayout>(R.id.ly_delete).apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<ConstraintLayout>(R.id.ly_delete)
            .setOnDragListener(object : View.OnDragListener {
                override fun onDrag(v: View?, event: DragEvent): Boolean {
                    val action = event.action
                    val x = event.x
                    val y = event.y
                    Log.d("XYQ", event.toString())
                    // Drag event coordinates here are local to ly_delete. Subtracting
                    // iv_delete.top moves y into the icon's frame, but x is not moved, so the test
                    // assumes the icon starts at the zone's left edge. For example, with
                    // iv_delete.top at 40, an event y of 60 is tested as 20.
                    when (action) {
                        // Returning true for DRAG_STARTED is what makes the zone receive the later
                        // events of this drag.
                        DragEvent.ACTION_DRAG_STARTED -> return true

                        DragEvent.ACTION_DRAG_LOCATION -> {
                            requireView().findViewById<ImageView>(R.id.iv_delete)
                                .apply {

                                    Log.d("xyq",
                                        "delete top:${requireView().findViewById<ImageView>(R.id.iv_delete).top}")
                                    if (dragOutHelper.hitTest(this,
                                            x.toInt(),
                                            y.toInt() - requireView().findViewById<ImageView>(R.id.iv_delete).top,
                                            false)
                                    ) {
                                        setImageResource(R.drawable.img_merging_field_delete_current)
                                    } else {
                                        setImageResource(R.drawable.img_merging_field_delete_before)
                                    }

                                }
                            // The platform ignores the return value for location events; only the
                            // icon highlight matters here.
                            return false
                        }

                        DragEvent.ACTION_DROP -> {
                            val x = event.x
                            val y = event.y
                            if (dragOutHelper.hitTest(requireView().findViewById<ImageView>(R.id.iv_delete),
                                    x.toInt(),
                                    y.toInt() - requireView().findViewById<ImageView>(R.id.iv_delete).top,
                                    false)
                            ) { // 该地块从项目中移除
                                // The land is removed only when the drop lands inside the icon.
                                // Drops elsewhere in the zone do nothing but still return true.
                                removeProjectLand(item)
                            }
                            return true
                        }

                        DragEvent.ACTION_DRAG_ENDED -> {
                            // The zone is hidden and reset whenever the drag ends, whether it was
                            // dropped, cancelled or dropped elsewhere.
                            hideLandDeleteZone()
                            return true
                        }

                        DragEvent.ACTION_DRAG_ENTERED -> return true

                        // Leaving the zone resets the icon to its idle image.
                        DragEvent.ACTION_DRAG_EXITED -> {
                            requireView().findViewById<ImageView>(R.id.iv_delete)
                                .apply {
                                    setImageResource(R.drawable.img_merging_field_delete_before)
                                }
                            return true
                        }
                    }
                    return false
                }

            })


        ViewCompat.startDragAndDrop(view, null, View.DragShadowBuilder(view), item, 0)
    }

    /**
     * Restores the idle state of the delete zone and drops the drag listener from the icon.
     */
    private fun hideLandDeleteZone() {
        requireView().findViewById<ConstraintLayout>(R.id.ly_delete).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.iv_delete)
            .setImageResource(R.drawable.img_merging_field_delete_before)
        requireView().findViewById<ImageView>(R.id.iv_delete).setOnDragListener(null)
    }


    /**
     * Removes a land and decides whether combining still makes sense. If one land is left, this
     * screen closes and planning for that single land opens through RoutePlanningManager.
     * Otherwise the list is rebuilt, the camera zooms to fit every bound point of the remaining
     * lands with 45 dp of padding, and the route is rebuilt.
     */
    private fun removeProjectLand(item: ILand) {
        project.lands.remove(item)
        if (project.lands.size == 1) {
            onCloseListener?.onClose()
            RoutePlanningManager.requestOpen(project.uav, project.lands.single().guid)
        } else {
            // The rows are made again from project.lands, so the adapter order always matches the
            // land order after a removal.
            val data = project.lands.map { CombineLandAdapter.FieldItem(it) }
            adapter.setData(data)
            val latlngs = ArrayList<LatLng>()
            data.forEach {
                it.land.bounds.forEach { bound ->
                    bound.points.forEach {
                        latlngs.add(LatLng(it.latitude, it.longitude))
                    }
                }
            }
            map.camera.zoomToBounds(latlngs, KitUtil.dp2px(45f))
            buildRoute()
        }
    }


    /**
     * Reference lines of the first land whose type is 1. They are taken again on every resume.
     */
    private var taskLines: List<IRefLine>? = null
    /**
     * One builder per route type. Each one gets the project on resume and again right before each
     * build in onBuildRoute.
     */
    private val standardBuilder = StandardCombineRouteBuilder()
    private val vectorBuilder = VectorCombineRouteBuilder()
    private val spiralBuilder = SpiralCombineRouteBuilder()

    override fun onResume() {
        super.onResume()
        // project.lands.first() throws if the project has no lands, so at least one land is
        // required here and in the selection code below.
        taskLines = cloneLines(project.lands.first().refLine)
        standardBuilder.setRouteProject(project)
        vectorBuilder.setRouteProject(project)
        spiralBuilder.setRouteProject(project)
        // The project's builder matches the route type. An unknown type throws here, and it also
        // throws in onBuildRoute.
        project.builder =
            when (routeType) {
                Route.TYPE_STANDARD -> standardBuilder
                Route.TYPE_VECTOR -> vectorBuilder
                Route.TYPE_SPIRAL -> spiralBuilder
                else -> throw RuntimeException("get Route Type error")
            }


        // Inside postUI the option views are refreshed, a build starts, and a layout event goes
        // out with 1, the topbar plus summary height, and the option panel height, so the map can
        // adjust to the panels around it.
        postUI {
            updateOptionViews()
            buildRoute()
            Bus.post(ChangeMapLayoutEvent(1,
                requireView().findViewById<ConstraintLayout>(R.id.ly_topbar).height + requireView().findViewById<LinearLayout>(
                    R.id.ly_summary).height,
                requireView().findViewById<LinearLayout>(R.id.ly_option).height))
        }


        // The list is rebuilt on each resume with the first land preselected.
        val data = project.lands.map { CombineLandAdapter.FieldItem(it) }
        data.first().isSelector = true
        adapter.setData(data)

        // The swap and remove hint is shown only while its guide key is unchecked, one second
        // after resume, so the list has time to lay out its anchor.
        if (GuideCheckList.instance.isNotChecked("HINTS_COMBINE_FIELD")) {
            requireView().findViewById<RecyclerView>(R.id.rc_land).postDelayed({
                showHintsCombineFieldSwapAndRemove()
            }, 1000)
        }
    }

    /**
     * 显示换地、移出地块提示
     */
    private fun showHintsCombineFieldSwapAndRemove() {
        // Builds one hint page with two hints anchored to the land list. An image sits centered at
        // 0.8 and 1.0 relative to the anchor, and an 18 sp white text line sits below it, offset
        // by 12 dp. Dismissing it goes to a separate listener.
        val context: Context = requireContext()
        XHintBuilder()
            .addPage(
                XHintPage()
                    .addHint(
                        XHint().anchorView(requireView().findViewById<RecyclerView>(R.id.rc_land))
                            .hintView(ImageView(context).apply {
                                setImageResource(R.drawable.img_combine_field_swap)
                            })
                            .hintViewGravity(Gravity.CENTER).hintViewToAnchor(0.8f, 1.0f)
                    )
                    .addHint(
                        XHint().anchorView(requireView().findViewById<RecyclerView>(R.id.rc_land))
                            .hintView(TextView(context).apply {
                                text = Res.getString(R.string.operation_hint_combine_swap_land)
                                textSize = 18f
                                setTextColor(Res.getColor(R.color.base_color_white))
                            })
                            .hintViewGravity(Gravity.BOTTOM)
                            .hintViewOffset(0, KitUtil.dp2px(12f))
                    )
            )
            .dialog()
            .setOnDismissOrCancelListener(RoutePlanningContentCombineHintDismissListener())
            .show(parentFragmentManager, "hint")

    }

    override fun onPause() {
        super.onPause()
        postUI {
        }

        // Each type saves its option twice, under "GLOBAL" and under the aircraft's serial number.
        // initOption reads them in that order, so the per-aircraft copy wins next time.
        when (routeType) {
            Route.TYPE_STANDARD -> {
                ProfileUtil.putObject("ROUTE_OPTION",
                    "GLOBAL",
                    "STANDARD_ROUTE_OPTION",
                    project.option as StandardRoute.Option)
                ProfileUtil.putObject("ROUTE_OPTION",
                    project.uav.sn,
                    "STANDARD_ROUTE_OPTION",
                    project.option as StandardRoute.Option)

                // Standard routes also keep the start and end reference-line indexes per land
                // guid. initOption reads them back with defaults of 0 and 3.
                val land = project.getLand()
                ProfileUtil.putInt("ROUTE_OPTION",
                    land.guid, "OPT_START",
                    (project.option as StandardRoute.Option).startIndex)
                ProfileUtil.putInt("ROUTE_OPTION",
                    land.guid,
                    "OPT_END",
                    (project.option as StandardRoute.Option).endIndex)

            }

            Route.TYPE_VECTOR -> {
                ProfileUtil.putObject("ROUTE_OPTION",
                    "GLOBAL",
                    "VECTOR_ROUTE_OPTION",
                    project.option as VectorRoute.Option)
                ProfileUtil.putObject("ROUTE_OPTION",
                    project.uav.sn,
                    "VECTOR_ROUTE_OPTION",
                    project.option as VectorRoute.Option)
                // Vector and spiral planning overlays are removed from the map when the screen
                // pauses.
                map.overlayManager.remove(
                    IVectorRoutePlanningOverlay::class.java.simpleName)
            }

            Route.TYPE_SPIRAL -> {
                ProfileUtil.putObject("ROUTE_OPTION",
                    "GLOBAL", "SPIRAL_ROUTE_OPTION", project.option as SpiralRoute.Option)
                ProfileUtil.putObject("ROUTE_OPTION",
                    project.uav.sn, "SPIRAL_ROUTE_OPTION", project.option as SpiralRoute.Option)
                map.overlayManager.remove(
                    ISpiralRoutePlanningOverlay::class.java.simpleName)
            }
        }

    }

    override fun onBuildRoute() {
        val option = project.option
        val uav = project.uav
        val land = project.getLand()

        // When go-home index 0 is selected, the home point is overwritten with the aircraft's
        // current position from uav.fcData before each build, so the home point follows the
        // aircraft on every rebuild.
        if (option.goHome.index == 0) {
            option.goHome.homePoint.latitude = uav.fcData.latitude
            option.goHome.homePoint.longitude = uav.fcData.longitude
        }
        // The build runs on a background task and holds the lock shared through
        // RoutePlanningContentBase, so builds that use the same lock never run at the same time.
        // checkBefore and checkAfter wrap the work inside the lock.
        Task.singleTask {
            synchronized(RoutePlanningContentBase._syncObject) {
                checkBefore()
                val info = uav.moduleManager.find(1)
                // Section info is written only when module 1 is found and its firmware version is
                // greater than "1.84.0" after Version.toLong. If the module is missing, the flag
                // is false.
                option.writeRouteSectionInfo = info != null && info.firmwareVersion > Version.toLong("1.84.0")
                checkRange()
                val route: Route<*> = when (routeType) {
                    Route.TYPE_STANDARD -> {
                        standardBuilder.setRouteProject(project)
                        // Each builder gets the project again and has obstacle avoidance turned
                        // off only by the debug flag.
                        standardBuilder.params.isObstacleAvoid = !AppConfig.DEBUG.DISABLE_OBSTACLE_AVOID
                        standardBuilder.build()
                    }

                    Route.TYPE_SPIRAL -> {
                        spiralBuilder.setRouteProject(project)
                        spiralBuilder.params.isObstacleAvoid = !AppConfig.DEBUG.DISABLE_OBSTACLE_AVOID
                        spiralBuilder.build()
                    }

                    Route.TYPE_VECTOR -> {
                        vectorBuilder.setRouteProject(project)
                        vectorBuilder.params.isObstacleAvoid = !AppConfig.DEBUG.DISABLE_OBSTACLE_AVOID
                        vectorBuilder.build()
                    }

                    else -> throw RuntimeException("get Route Type error")
                }
                // The route id is the current UTC time. sequence is the highest id stored for this
                // contract and land plus one: for example, a stored maximum of 7 gives 8. This
                // database read runs on the task thread.
                route.id = UnixTime.utcNow()
                route.sequence = PrivateDB.getDatabase().routeDao().getMaxId(land.contractUid, land.guid) + 1
                route.landId = land.id
                route.landUid = land.guid
                route.landFieldId = land.field_id
                route.landFieldUid = land.field_guid
                route.landType = land.type
                route.contractId = land.contractId
                route.contractUid = land.contractUid
                // The DSM data level is written onto the option after the builder has run.
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    option.terrain.dsmDataLevel = DSMUtil.DSM_LEVEL
                }
                // The action value is picked by precedence. The debug NO_SPRAY flag gives 100
                // first, then module 10 gives 101, then module 25 gives 102, and with none of them
                // it falls back to 100.
                if (AppConfig.DEBUG.NO_SPRAY) {
                    route.action = 100
                } else if (uav.moduleManager.contain(10)) {
                    route.action = 101
                } else if (uav.moduleManager.contain(25)) {
                    route.action = 102
                } else {
                    route.action = 100
                }
                checkAfter()
                route
            }
        }
            .success { route ->
                project.route = route
                onRouteBuildCompleted(route)
            }
            .error { t ->
                onRouteBuildFailure(t)
            }.start()
    }

    override fun onDrag(v: View, event: DragEvent): Boolean {
        val action = event.action
        val x = event.x
        val y = event.y
        // Every listed drag action returns true and any other action returns false. Coordinates
        // are read but not used.
        return when (action) {
            DragEvent.ACTION_DRAG_STARTED,
            DragEvent.ACTION_DRAG_LOCATION,
            DragEvent.ACTION_DROP,
            DragEvent.ACTION_DRAG_ENDED,
            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_EXITED -> true

            else -> false
        }
    }

    /**
     * Fills the summary from the route's summary values inside safeUI. The warning and the dosage
     * color are reset first, so a valid build clears what an earlier invalid one set.
     */
    private fun onRouteBuildCompleted(route: Route<*>) {
        safeUI {
            val uav = project.uav
            val option = project.option

            requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.GONE
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setValueTextColor(Res.getColor(R.color.base_color_text))

            // The area comes from the summary key "area_size", converted from the standard unit to
            // the user's default area unit, and it feeds both the size field and the dosage
            // estimate.
            val routeAreaSize = AreaUnits.getDefault()
                .convertFromStandard(route.summary.getDouble("area_size", 0.0))
            when (routeType) {


                Route.TYPE_STANDARD -> {
                    val option = option as StandardRoute.Option
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
                        .setValue(KitUtil.lengthUnit()
                            .convertFromStandard(option.sprayWidth))
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_size)
                        .setValue(routeAreaSize)
                    // estimate_time is read as an int and formatted as seconds.
                    requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText(TimeFormat.formatSeconds(route.summary.getInt("estimate_time").toLong()))
                }

                Route.TYPE_VECTOR -> {
                    val option = (option as VectorRoute.Option)
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
                        .setValue(KitUtil.lengthUnit()
                            .convertFromStandard(option.sprayWidth))
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_size)
                        .setValue(AreaUnits.getDefault()
                            .convertFromStandard(route.summary.getDouble("area_size")))

                    requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText(TimeFormat.formatSeconds(route.summary.getInt("estimate_time").toLong()))
                }

                Route.TYPE_SPIRAL -> {
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_size)
                        .setValue(AreaUnits.getDefault()
                            .convertFromStandard(route.summary.getDouble("area_size")))
                    requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText(TimeFormat.formatSeconds(route.summary.getInt("estimate_time").toLong()))
                }
            }
            // Estimated total equals the per-area dosage divided by the area unit's scale factor,
            // then multiplied by the converted area. For example, dosage 30, scale factor 15 and
            // area 2 give 4. takeIf returns null when spraying is disabled, so the field shows
            // 0.0.
            if (SpreadUtil.hasSpread(uav)) {
                val dosage = option.spread.dosage
                    .let { it / AreaUnits.getDefault().scaleFactor }
                    .let { it * routeAreaSize }
                    .takeIf { option.sprayEnabled } ?: 0.0
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(dosage)
            } else {
                val dosage = option.sprayDosage
                    .let { it / AreaUnits.getDefault().scaleFactor }
                    .let { it * routeAreaSize }
                    .takeIf { option.sprayEnabled } ?: 0.0
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(dosage)
            }

            // For an invalid route, build_state is read as bit flags and bit 2 is checked before
            // bit 1. A state of 3 therefore shows the collision warning, 1 shows the impossible
            // warning, and 0 shows the general invalid text.
            val valid = route.isValid
            if (!valid) {
                val state = route.summary.getInt("build_state")
                requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
                if (state and 2 == 2) {
                    requireView().findViewById<TextView>(R.id.tv_warning)
                        .setText(R.string.main_routeCreator_warning_collision)
                } else if (state and 1 == 1) {
                    requireView().findViewById<TextView>(R.id.tv_warning)
                        .setText(R.string.main_routeCreator_warning_impossible)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_warning)
                        .setText(R.string.main_routeCreator_warning_invalid)
                }

            }


            // Only for spraying: the dosage turns red when the route's estimated dosage is more
            // than the tank capacity in sprayData.
            if (!SpreadUtil.hasSpread(uav)) {
                if (route.summary.getDouble("estimate_dosage") > uav.sprayData.capacity)
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                        .setValueTextColor(Res.getColor(R.color.base_color_red))
                else
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                        .setValueTextColor(Res.getColor(R.color.base_color_text))
            }

            // Upload follows validity, but the listener hears of success even when the route is
            // invalid.
            requireView().findViewById<Button>(R.id.btn_upload).isEnabled = valid
            onRouteBuildListener?.onRouteBuildSuccess(project)

        }


    }

    /**
     * Loads and prepares project.option for the route type in a fixed order: the global saved
     * option, then the per-aircraft one, guide point cleanup, restoring guide points saved for
     * this aircraft and land, then type-specific limits and corrections. Each loaded option has
     * its home reset.
     */
    private fun initOption() {
        val uav = project.uav
        val land = project.getLand()
        val sn = uav.sn
        val guid = land.guid
        when (routeType) {
            Route.TYPE_STANDARD -> {
                ProfileUtil.getObject("ROUTE_OPTION",
                    "GLOBAL",
                    "STANDARD_ROUTE_OPTION",
                    StandardRoute.Option::class.java)
                    ?.let {
                        project.option = it
                        project.option.goHome.resetHome()
                    }
                ProfileUtil.getObject("ROUTE_OPTION",
                    sn,
                    "STANDARD_ROUTE_OPTION",
                    StandardRoute.Option::class.java)
                    ?.let {
                        project.option = it
                        project.option.goHome.resetHome()
                    }
                val option = project.option as StandardRoute.Option
                // Saved guide points and field transfer options are cleared, so only a fresh
                // GuidePointUpdateInfo below can put guide points back.
                project.option.start.guidePoints.clear()
                project.option.goHome.guidePoints.clear()
                project.option.fieldTransfer.options.clear()
                val key = "${sn}_$guid"
                val info = ProfileUtil.getObject("ROUTE_OPTION", key,
                    "GUIDEPOINT_UPDATE_INFO",
                    GuidePointUpdateInfo::class.java)
                // checkExpired is given the aircraft's current position. -2 and -1 each show their
                // own warning toast, 1 copies the saved start guide points and the go-home
                // settings, and any other result leaves the cleared state.
                if (info != null) {
                    val valid =
                        info.checkExpired(LatLng(uav.fcData.latitude,
                            uav.fcData.longitude))
                    if (valid == -2) {
                        KitUtil.showToast(R.string.guide_point_warning_1)
                    } else if (valid == -1) {
                        KitUtil.showToast(R.string.guide_point_warning_2)
                    } else if (valid == 1) {
                        val startOption = info.startOption
                        val goHomeOption = info.goHomeOption
                        if (startOption != null) {
                            option.start.guidePoints = startOption.guidePoints
                        }
                        if (goHomeOption != null) {
                            option.goHome.index = goHomeOption.index
                            option.goHome.guidePoints = goHomeOption.guidePoints
                            option.goHome.homeName = goHomeOption.homeName
                            option.goHome.homePoint = goHomeOption.homePoint
                        }
                    }
                }
                // Auto obstacle avoidance stays on only if it was saved on and UavParams reports
                // it available for this aircraft.
                option.autoObstacleAvoid =
                    UavParams.isAutoObstacleAvoidAvailable(uav) and option.autoObstacleAvoid
                option.paths = StandardRoute.Option.PATH_STANDARD

                if (land.type == ILand.LAND_STANDARD) {

                    option.sprayWidth = land.sprayWidth
                    // Saved indexes outside the land's reference lines fall back to 0. For
                    // example, with 3 reference lines, a saved end of 3 fails 3 < 3 and becomes 0,
                    // while a start of 2 is kept. A land with no reference lines uses 0 for both.
                    val start = ProfileUtil.getInt("ROUTE_OPTION", land.guid, "OPT_START", 0)
                    val end = ProfileUtil.getInt("ROUTE_OPTION", land.guid, "OPT_END", 3)
                    if (land.refLine.isNotEmpty()) {
                        option.startIndex = if (start < land.refLine.size) start else 0
                        option.endIndex = if (end < land.refLine.size) end else 0
                    } else {
                        option.startIndex = 0
                        option.endIndex = 0
                    }


                    // When resuming from a break point with a valid waypoint index, the range
                    // comes from the broken route. The scan from the break index stops at the
                    // first task waypoint. A round waypoint switches to PATH_ROUND and starts the
                    // round at that point's index, and any other task waypoint copies the old
                    // paths and starts at its ref_index.
                    if (project.isRecovery()) {
                        val breakPoint = project.breakPoint
                        if (breakPoint != null) {
                            val route = breakPoint.route
                            if (route != null) {
                                if (breakPoint.pointIndex > -1 && breakPoint.pointIndex < route.wayPoints.size) { // 当前补片区域按照断点航线来
                                    option.startIndex =
                                        (
                                            route.option as StandardRoute.Option
                                            ).startIndex
                                    option.endIndex =
                                        (route.option as StandardRoute.Option).endIndex
                                    for (i in breakPoint.pointIndex until route.wayPoints.size) {
                                        val point = route.wayPoints[i]
                                        if (point.isRefType(WayPoint.REF_TYPE_TASK)) {
                                            if (point.isRefType(WayPoint.REF_TYPE_ROUND)) {
                                                // 环绕路径，起点从环绕路线起点出发
                                                option.paths = StandardRoute.Option.PATH_ROUND
                                                option.round.startIndex = point.index
                                            } else {
                                                val opt = route.option as StandardRoute.Option
                                                option.paths = opt.paths
                                                option.startIndex = point.ref_index
                                            }
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Standard options then go through correctOptions, which corrects speed, dosage
                // range, dosage and height against the aircraft and project limit.
                correctOptions()
            }

            Route.TYPE_VECTOR -> {
                ProfileUtil.getObject("ROUTE_OPTION",
                    "GLOBAL",
                    "VECTOR_ROUTE_OPTION",
                    VectorRoute.Option::class.java)
                    ?.let {
                        project.option = it
                        project.option.goHome.resetHome()
                    }
                ProfileUtil.getObject("ROUTE_OPTION",
                    uav.sn,
                    "VECTOR_ROUTE_OPTION",
                    VectorRoute.Option::class.java)
                    ?.let {
                        project.option = it
                        project.option.goHome.resetHome()
                    }

                val option = project.option as VectorRoute.Option
                // Radar terrain mode is turned off when the vector option uses altitude.
                if (option.useAltitude && option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR) {
                    option.terrain.mode = RouteOption.TERRAIN_MODE_NONE
                }
                option.start.guidePoints.clear()
                option.goHome.guidePoints.clear()
                val info = ProfileUtil.getObject("ROUTE_OPTION",
                    "${uav.sn}_${
                        project.getLand().guid
                    }",
                    "GUIDEPOINT_UPDATE_INFO",
                    GuidePointUpdateInfo::class.java)
                if (info != null) {
                    val valid = info.checkExpired(LatLng(uav.fcData.latitude, uav.fcData.longitude))
                    if (valid == -2) {
                        KitUtil.showToast(R.string.guide_point_warning_1)
                    } else if (valid == -1) {
                        KitUtil.showToast(R.string.guide_point_warning_2)
                    } else if (valid == 1) {
                        val startOption = info.startOption
                        val goHomeOption = info.goHomeOption
                        if (startOption != null) {
                            option.start.guidePoints = startOption.guidePoints
                        }
                        if (goHomeOption != null) {
                            option.goHome.index = goHomeOption.index
                            option.goHome.guidePoints = goHomeOption.guidePoints
                            option.goHome.homeName = goHomeOption.homeName
                            option.goHome.homePoint = goHomeOption.homePoint
                        }
                    }
                }

                // Vector selection starts empty each time, and the spray width is held at 0.5 or
                // more even if the land reports less.
                option.selectedIndexes = ArrayList()
                option.sprayWidth = max(0.5,
                    project.getLand().sprayWidth)

                val breakPoint = project.breakPoint
                // On resume from a break point, the selected indexes become the tail of the old
                // selection, starting at the break waypoint's ref_index. For example, an old
                // selection [4, 7, 9, 12] with ref_index 9 gives [9, 12]. A ref_index of -1 or one
                // not in the list leaves the selection empty.
                if (breakPoint?.route != null) { // 判断是否有路径
                    val route = breakPoint.route
                    if (route != null) {
                        if (breakPoint.pointIndex > -1 && breakPoint.pointIndex < route.wayPoints.size) {
                            route.wayPoints[breakPoint.pointIndex].let { breakWayPoint ->
                                if (breakWayPoint.ref_index > -1) {
                                    val breakIndex = breakWayPoint.ref_index
                                    val breakOption = route.option as VectorRoute.Option
                                    val index = breakOption.selectedIndexes.indexOf(breakIndex)
                                    if (index > -1) { // 地块补片跳过已喷区域
                                        val selectedIndexes = breakOption.selectedIndexes.subList(index, breakOption.selectedIndexes.size)
                                        option.selectedIndexes.addAll(selectedIndexes)
                                    }
                                }
                            }
                        }
                    }

                }
                // Height is corrected without the project limit, then speed with it.
                // correctMaxDosage and correctOptions then run on the corrected speed, and
                // correctOptions corrects speed a second time.
                RouteOptionCorrector.correctHeight(uav, option, null)
                RouteOptionCorrector.correctSpeed(uav, option, project.limit)
                correctMaxDosage()
                correctOptions()
            }

            Route.TYPE_SPIRAL -> {
                ProfileUtil.getObject("ROUTE_OPTION",
                    "GLOBAL", "SPIRAL_ROUTE_OPTION", SpiralRoute.Option::class.java)
                    ?.let {
                        project.option = it
                        project.option.goHome.resetHome()
                    }
                ProfileUtil.getObject("ROUTE_OPTION",
                    uav.sn, "SPIRAL_ROUTE_OPTION", SpiralRoute.Option::class.java)
                    ?.let {
                        project.option = it
                        project.option.goHome.resetHome()
                    }
                val option = project.option as SpiralRoute.Option
                option.start.guidePoints.clear()
                option.goHome.guidePoints.clear()

                val key = "${sn}_$guid"
                val info = ProfileUtil.getObject("ROUTE_OPTION", key,
                    "GUIDEPOINT_UPDATE_INFO",
                    GuidePointUpdateInfo::class.java)
                if (info != null) {
                    val valid =
                        info.checkExpired(LatLng(project.uav.fcData.latitude,
                            project.uav.fcData.longitude))
                    if (valid == -2) {
                        KitUtil.showToast(R.string.guide_point_warning_1)
                    } else if (valid == -1) {
                        KitUtil.showToast(R.string.guide_point_warning_2)
                    } else if (valid == 1) {
                        val startOption = info.startOption
                        val goHomeOption = info.goHomeOption
                        if (startOption != null) {
                            option.start.guidePoints = startOption.guidePoints
                        }
                        if (goHomeOption != null) {
                            option.goHome.index = goHomeOption.index
                            option.goHome.guidePoints = goHomeOption.guidePoints
                            option.goHome.homeName = goHomeOption.homeName
                            option.goHome.homePoint = goHomeOption.homePoint
                        }
                    }
                }
                // Spiral routes never keep radar terrain mode. With no terrain mode, terrain
                // following is also turned off for the start and go-home legs.
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR) {
                    option.terrain.mode = RouteOption.TERRAIN_MODE_NONE
                }
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_NONE) {
                    option.start.terrainEnabled = false
                    option.goHome.terrainEnabled = false
                }
                // Spiral point indexes are reset and auto obstacle avoidance is turned off.
                // Pass-through stays on only if it was saved on and the SPIRAL_MOVE_SPRAY labs
                // flag is set. No further correction runs for spiral.
                option.spiralPointIndexes = ArrayList()
                option.autoObstacleAvoid = false
                option.sprayDosage = option.sprayDosage
                option.passThrough =
                    option.passThrough and AppConfig.LABS.SPIRAL_MOVE_SPRAY
            }
        }
    }

    /**
     * Stores the allowed dosage range in project.dosageRange from the aircraft's spray profile.
     * The first argument is 4 when sprayOpenAll is set and 2 otherwise, and the range depends on
     * the current width and speed, so speed must be corrected before this runs. Spiral routes
     * leave the range unchanged.
     */
    private fun correctMaxDosage() {
        val profile = project.uav.sprayData.profile
        when (routeType) {
            Route.TYPE_STANDARD -> {
                val option = project.option as StandardRoute.Option

                var maxDosage = profile.getMaxDosagePerArea(if (option.sprayOpenAll) 4 else 2,
                    option.sprayWidth,
                    option.speed)
                var minDosage = profile.getMinDosagePerArea(if (option.sprayOpenAll) 4 else 2,
                    option.sprayWidth,
                    option.speed)

                // An enabled project limit can only narrow the profile range. Each positive limit
                // is multiplied by 0.0015 first: for example, a sprayLimitMax of 1000 caps the
                // maximum at 1.5 if the profile allows more.
                val limit = project.limit
                if (limit != null && limit.isEnabled) {
                    if (limit.sprayLimitMax > 0.0) {
                        maxDosage =
                            min(limit.sprayLimitMax * 0.0015, maxDosage)
                    }
                    if (limit.sprayLimitMin > 0.0) {
                        minDosage = max(limit.sprayLimitMin * 0.0015, minDosage)
                    }
                }
                project.dosageRange.maxDosage = maxDosage
                project.dosageRange.minDosage = minDosage
                Log.d("DEBUG", "sprayWidth: ${option.sprayWidth}, speed: ${option.speed}, max: ${maxDosage}, min: $minDosage")
            }

            Route.TYPE_VECTOR -> {
                val option = (
                    project.option as VectorRoute.Option
                    )

                // Vector routes set only the maximum; the minimum keeps whatever value it already
                // had.
                val maxDosage =
                    project.uav.sprayData.profile.getMaxDosagePerArea(if (option.sprayOpenAll) 4 else 2,
                        option.sprayWidth,
                        option.speed)

                project.dosageRange.maxDosage = maxDosage
            }
        }
    }

    /**
     * 修正喷洒、速度、高度参数
     */
    fun correctOptions() {
        val uav = project.uav
        val profile = uav.sprayData.profile
        when (routeType) {
            Route.TYPE_STANDARD -> {
                // Standard order: speed first, then the dosage range, then either spread or spray
                // dosage, and height last with the project limit. Spread mode also sets the spray
                // strategy to 0 and the jet volume to 100.
                val option = project.option as StandardRoute.Option
                RouteOptionCorrector.correctSpeed(uav, option, project.limit)
                correctMaxDosage()
                if (SpreadUtil.hasSpread(uav)) {
                    correctSpreadDosage(uav, option)
                    option.sprayStrategy = 0
                    option.spread.jetVolume = 100.0
                } else {
                    RouteOptionCorrector.correctDosage(profile, option)
                    // The atom level is capped at the highest level the profile allows for the
                    // corrected dosage, width and speed. A lower saved level is kept.
                    option.sprayAtomLevel = min(profile.getMaxAtomLevel(option.sprayDosage, if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed), option.sprayAtomLevel)
                }
                RouteOptionCorrector.correctHeight(uav, option, project.limit)
            }

            Route.TYPE_VECTOR -> {
                val option = ((project.option as VectorRoute.Option))
                // Speed is corrected first, so the dosage limits and atom level use the corrected
                // speed.
                RouteOptionCorrector.correctSpeed(uav, option, project.limit)
                correctMaxDosage()
                // Vector routes run both the spread correction and the spray dosage correction,
                // whatever type of aircraft it is.
                correctSpreadDosage(uav, option)
                RouteOptionCorrector.correctDosage(profile, option)
                option.sprayAtomLevel = min(profile.getMaxAtomLevel(option.sprayDosage, if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed), option.sprayAtomLevel)
            }
        }

    }

    /**
     * 更新路径参数UI
     */
    fun updateOptionViews() {
        // Writes the current option values into the three option items. The standard branch
        // formats speed and height with their unit symbols. The vector branch passes raw values
        // and shows terrain mode as tf, DSM, empty, or the mode number in parentheses.
        when (routeType) {
            Route.TYPE_STANDARD -> {
                val option = project.option as StandardRoute.Option
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setName("${Res.getString(R.string.route_option_speed)} (${Units.speed.symbol()})")
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setValue(Units.speed.format(option.speed).toString())
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setOtherText(if (option.autoObstacleAvoid) Res.getString(R.string.operation_0228_277) else null)
                requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setName("${Res.getString(R.string.route_option_height)} (${Units.height.symbol()})")
                requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setValue(Units.height.format(option.height).toString())
                requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setOtherText(TerrainRes.getTerrainModeStringOrEmpty(option.terrain.mode))
                val uav = project.uav
                if (SpreadUtil.hasSpread(uav)) {
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setName("${Res.getString(R.string.route_option_spray_dosage)} (${Units.spreadDosage.symbol})")
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue(Units.spreadDosage.format(option.spread.dosage).toString())
                } else {
                    val atom = project.uav.sprayData.profile.getAtomInfoByLevel(option.sprayAtomLevel)
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setName("${Res.getString(R.string.route_option_spray_dosage)} (${Units.sprayDosage.symbol()})")
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue(Units.sprayDosage.format(option.sprayDosage).toString())
                    // The extra text shows the atom diameter for the current level in whole
                    // micrometres, and 0 when the profile has no entry for that level.
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOtherText(FloatFormat.f0(atom?.diameter ?: 0.0).toString() + "um")
                }
            }

            Route.TYPE_VECTOR -> {
                val option = project.option as VectorRoute.Option
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setValue(option.speed)
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setOtherText(if (option.autoObstacleAvoid) Res.getString(R.string.operation_0228_277) else null)
                requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setValue(option.height)
                requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setOtherText(when (option.terrain.mode) {
                                          RouteOption.TERRAIN_MODE_RADAR -> Res.getString(R.string.operation_tf)
                                          RouteOption.TERRAIN_MODE_DSM -> Res.getString(R.string.operation_0228_279)
                                          RouteOption.TERRAIN_MODE_NONE -> ""
                                          else -> "(${option.terrain.mode})"
                                      })
                val uav = project.uav
                if (SpreadUtil.hasSpread(uav)) {
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue(Units.spreadDosage.format(option.spread.dosage).toString())
                } else {
                    val atom = project.uav.sprayData.profile.getAtomInfoByLevel(option.sprayAtomLevel)
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setName("${Res.getString(R.string.route_option_spray_dosage)} (${Units.sprayDosage.symbol()})")
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue(Units.sprayDosage.format(option.sprayDosage).toString())
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOtherText(FloatFormat.f0(atom?.diameter ?: 0.0).toString() + "um")
                }
            }
        }
        // The range bar is refreshed from the project for every route type.
        rangeBar.update(project)

        // 监听地块顺序，更新中转点数量
        try {
            val option = project.option
            val data = adapter.data
            // Walks the rows in list order and gives each row the guide point count of the
            // transfer option from the previous land to its own. For example, with the order A, B,
            // C, row B gets the A to B count and row C gets the B to C count. The first row
            // matches itself and is skipped, and rows with no matching option keep their old
            // count.
            var start_land_id =
                (data.first() as CombineLandAdapter.FieldItem).land.id
            data.filterIsInstance<CombineLandAdapter.FieldItem>().forEach { item ->
                if (start_land_id != item.land.id) {
                    val op = option.fieldTransfer.options.find {
                        it.fromFieldId == start_land_id &&
                        it.toFieldId == item.land.id
                    }
                    op?.let { item.guidePointCount = it.guidePoints.size }
                }
                start_land_id = item.land.id
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Spread aircraft get the spread width label and gram units for the estimated dosage. Spray
     * aircraft get the volume unit. Width and area always use the user's length and area units.
     */
    private fun initUnit() {
        if (SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
                .setName(Res.getString(R.string.operation_spread_width))
        }
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
            .setUnit(KitUtil.lengthUnit())
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_size)
            .setUnit(KitUtil.areaUnit())

        if (SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setName(Res.getString(R.string.operation_spread_est_dosage))
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setUnitText("g")
        } else {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setUnit(KitUtil.volumeUnit())
        }
    }


    /**
     * Shared drag state between the row touch handling and the delete zone. isDrag blocks a second
     * drag from starting during the same gesture, and item and position name the row being dragged
     * out.
     */
    class DragOutHelper {
        var isDrag = false
        var item: ILand? = null
        var position = -1
        fun hitTest(
            view: View,
            x: Int,
            y: Int,
            screenCoordinate: Boolean,
        ): Boolean {
            // getDrawingRect gives the view's own box in its local frame. With screenCoordinate
            // set it is moved to the view's on-screen location. For example, a 200 by 120 view at
            // (100, 800) tests against (100, 800, 300, 920). Rect.contains leaves out the right
            // and bottom edges, so x = 300 misses.
            val rect = Rect()
            view.getDrawingRect(rect)
            if (screenCoordinate) {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                rect.offset(location[0], location[1])
            }
            Log.d("xyq", "hittest rect: $rect")
            Log.d("xyq", "hitest  x, y: $x, $y")
            return rect.contains(x, y)
        }
    }

    /**
     * Shared with helpers in this module that set the item and position before a drag-out begins.
     */
    internal val dragOutHelper = DragOutHelper()

    /**
     * 将拖入的地块加入项目
     */
    fun onDragOnField(uav: Uav, land: ILand) {
        // Adds a land dropped onto the screen, but only for the same aircraft. The checks run in
        // this order and stop at the first failure, each with its own toast: already in the
        // project, spray width different by more than 0.1 from the land returned by
        // project.getLand(), then a land type that is not standard.
        if (uav.sn != project.uav.sn) return

        project.lands.filter { it == land }.apply {
            if (isNotEmpty()) {
                KitUtil.showErrorToast(R.string.operation_err_combine_rout_landh_had_exist)
                return
            }
        }

        // Widths count as equal within 0.1. For example, 6.0 and 6.05 combine, while 6.0 and 6.15
        // are rejected.
        if (abs(project.getLand().sprayWidth - land.sprayWidth) > 0.1) {
            KitUtil.showErrorToast(R.string.operation_err_no_same_spray_width)
            return
        }
        if (land.type != ILand.LAND_STANDARD) {
            KitUtil.showErrorToast(R.string.operation_err_no_support_combine_work)
            return
        }
        // The new land gets a clone of the current shared option, so its range panel has an entry.
        // refresh then rebuilds the list and the route.
        project.lands.add(land)
        project.fieldOptions[land.guid] = project.option.clone()

        refresh()
    }

    fun onHandleLandDrag(
        lands: List<ILand>,
        event: DragEvent,
        onSelectedField: (land: ILand) -> Unit,
    ) {
        // A single candidate land is passed on at once. Several candidates open a bottom sheet
        // whose item ids are list indexes, which map the choice back to lands. An empty list does
        // nothing.
        if (lands.size == 1) {
            onSelectedField(lands.single())
            return
        } else if (lands.size > 1) {
            BottomSheet.ofList(context)
                .apply {
                    lands.forEachIndexed { index, item ->
                        addItem(TextBottomSheetItem(this@RoutePlanningContentCombine.context, index)
                            .setTitle("#${item.id}  ${item.name}"))
                    }
                    setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                        override fun onClick(item: BottomSheetItem) {
                            val land = lands[item.id]
                            onSelectedField.invoke(land)
                        }
                    })
                    show()
                }
        }
    }

    /**
     * Opens the range editor for one land with that land's own option from fieldOptions. The cast
     * fails if the land has no entry, which initView and onDragOnField add. The standard editor
     * replaces the vg_route container, while the vector and spiral editors open as child dialogs.
     * Each change refreshes the option views and rebuilds the route.
     */
    fun showRangePanel(land: ILand) {
        when (routeType) {
            Route.TYPE_STANDARD -> {
                StandardRouteOptionDialogRange().also {
                    it.project = project
                    it.land = land
                    it.option = project.fieldOptions[land.guid] as StandardRoute.Option
                    it.isRoundEnabled = false
                    it.onChangedListener = {
                        updateOptionViews()
                        buildRoute()
                    }
                }.let {
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.vg_route, it, "FG_ROUTE_STANDARD_RANGE")
                        .commit()
                }
            }

            Route.TYPE_VECTOR -> {
                VectorRouteRangeOptionDialog().also {
                    it.project = project
                    it.option = project.fieldOptions[land.guid] as VectorRoute.Option
                    it.land = land
                    it.setProgressArray(land.progress.targets)
                    it.onChangeListener = {
                        updateOptionViews()
                        buildRoute()
                    }
                }.show(childFragmentManager)
            }

            Route.TYPE_SPIRAL -> {
                SpiralRangeOptionDialog().also {
                    it.project = project
                    it.option = project.fieldOptions[land.guid] as SpiralRoute.Option
                    it.land = land
                    it.setProgressArray(land.progress.targets)
                    it.onChangedListener = {
                        updateOptionViews()
                        buildRoute()
                    }
                }.show(childFragmentManager)
            }
        }
    }

    fun gotoUploadPage(uav: Uav) {
        // Uploading needs a built route; without one an error toast is shown and nothing opens.
        if (project.route == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_no_route))
            return
        }
        RouteStarterConfirmDialog().also {
            it.project = project
            it.setOnUploadListener(object : RouteStarterConfirmDialog.OnUploadListener {
                override fun onSuccess() {
                    // After a successful upload the screen closes, but only if the fragment is
                    // still attached.
                    if (!isAdded) {
                        return
                    }
                    onCloseListener?.onClose()
                }

                override fun onFailure() {}
            })
        }.show(childFragmentManager)
    }

    /**
     * Only standard and vector routes have a spread dialog; any other route type does nothing.
     * After a change the options are corrected before the views refresh, so the views show the
     * corrected values, and then the route is rebuilt.
     */
    private fun showSpreadOptions() {
        when (routeType) {
            Route.TYPE_STANDARD -> {
                StandardRouteOptionDialogSpread().also {
                    it.routeContext = project
                    it.setOnValueChangedListener(object : OnValueChangedListener<Any> {
                        override fun onValueChangeCompleted(progress: Int, value: Any?) {
                            correctOptions()
                            updateOptionViews()
                            buildRoute()
                        }
                    })
                }.show(childFragmentManager)
            }

            Route.TYPE_VECTOR -> {
                VectorRouteSpreadOptionDialog().also {
                    it.routeContext = project
                    it.setOnValueChangedListener(object : OnValueChangedListener<Any> {
                        override fun onValueChangeCompleted(progress: Int, value: Any?) {
                            correctOptions()
                            updateOptionViews()
                            buildRoute()
                        }
                    })
                }.show(childFragmentManager)
            }
        }
    }

    /**
     * Same flow as the spread dialogs for spray settings, with type 0 passed to both dialogs. Only
     * standard and vector routes have a branch.
     */
    private fun showSprayOptions() {
        when (routeType) {
            Route.TYPE_STANDARD -> {
                StandardRouteOptionDialogSpray().also {
                    it.project = project
                    it.type = 0
                    it.setOnValueChangedListener(object : OnValueChangedListener<Any> {
                        override fun onValueChangeCompleted(progress: Int, value: Any?) {
                            correctOptions()
                            updateOptionViews()
                            buildRoute()
                        }
                    })
                }.show(childFragmentManager)
            }

            Route.TYPE_VECTOR -> {
                VectorRouteSprayOptionDialog().also {
                    it.routeContext = project
                    it.type = 0
                    it.setOnValueChangedListener(object : OnValueChangedListener<Void> {
                        override fun onValueChangeCompleted(progress: Int, value: Void?) {
                            correctOptions()
                            updateOptionViews()
                            buildRoute()
                        }
                    })
                }.show(childFragmentManager)
            }
        }
    }

    /**
     * Returns a new list holding only the lines of type 1. The lines themselves are the same
     * objects as in the input.
     */
    private fun cloneLines(refLine: List<IRefLine>): List<IRefLine> {
        val list = ArrayList<IRefLine>()
        for (line in refLine) {
            if (line.type == 1) {
                list.add(line)
            }
        }
        return list
    }

    /**
     * Rows are made again from project.lands, then the views are updated and a build starts, in
     * that order.
     */
    fun refresh() {
        adapter.setData(project.lands.map { CombineLandAdapter.FieldItem(it) })
        updateOptionViews()
        buildRoute()
    }

    private fun checkRange() {
    }

    /**
     * Two closed integer ranges overlap when the larger start is not past the smaller end. For
     * example, [2, 5] and [5, 8] overlap at 5, while [2, 4] and [5, 8] do not.
     */
    private fun isRangeIntersect(aStart: Int, aEnd: Int, bStart: Int, bEnd: Int): Boolean {
        return max(aStart, bStart) <= min(aEnd, bEnd)
    }

    /**
     * Any failed build disables upload and reports the error with the project to the listener.
     */
    internal fun onRouteBuildFailure(error: Throwable) {
        requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
        onRouteBuildListener?.onRouteBuildFailure(project, error)
    }

    /**
     * Shared with helpers in this module. Its data holds one FieldItem per land, in the same order
     * as project.lands.
     */
    internal val adapter = CombineLandAdapter()

    /**
     * Keeps the spread dosage within what the motor flow limits allow at the current speed and
     * width, with each flow limit divided by 60 and then by speed times width. For example, a flow
     * range of 600 to 6000 at speed 5 and width 4 gives 0.5 to 5, so a dosage of 7 becomes 5 and
     * 0.2 becomes 0.5.
     */
    private fun correctSpreadDosage(uav: Uav, option: StandardRoute.Option) {
        val max_motor_flow = uav.spreadData.motorFlowMax
        val min_motor_flow = uav.spreadData.motorFlowMin
        val widt = option.sprayWidth
        val speed = option.speed

        val max_dosage = max_motor_flow / 60.0 / (speed * widt)
        val min_dosage = min_motor_flow / 60.0 / (speed * widt)
        val dosage = option.spread.dosage
        // 仅在上限不小于下限时把用量限制在电机流量允许的范围内
        option.spread.dosage = if (!(max_dosage < min_dosage)) max(min(dosage, max_dosage), min_dosage) else dosage

    }

    /**
     * Same clamp as the standard version, applied to the vector option's speed, width and spread
     * dosage.
     */
    private fun correctSpreadDosage(uav: Uav, option: VectorRoute.Option) {
        val max_motor_flow = uav.spreadData.motorFlowMax
        val min_motor_flow = uav.spreadData.motorFlowMin
        val widt = option.sprayWidth
        val speed = option.speed

        val max_dosage = max_motor_flow / 60.0 / (speed * widt)
        val min_dosage = min_motor_flow / 60.0 / (speed * widt)
        val dosage = option.spread.dosage
        option.spread.dosage = if (!(max_dosage < min_dosage)) max(min(dosage, max_dosage), min_dosage) else dosage

    }

    // 1: standard, 4: spiral, 8: vector
    val routeType: Int
        get() = project.type
}
