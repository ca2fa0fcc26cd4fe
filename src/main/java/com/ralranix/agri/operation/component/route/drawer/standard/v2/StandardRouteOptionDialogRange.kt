/*
 * Shows a panel for choosing which part of a standard route is flown: a range over the land's
 * reference lines, a range over supplied round boundary points, both, or neither. The chosen mode
 * is kept as bit flags in option.paths. updateTabs reads those flags, shows the matching tab
 * buttons and swaps a content fragment into ctr_range_content. Each content fragment writes its
 * start, end and reverse values back into the shared option or its round sub-option, then reports
 * through onChangedListener. The lateinit fields option, project and land must be assigned before
 * initListener and onResume run, while map is looked up in onCreate.
 */
package com.ralranix.agri.operation.component.route.drawer.standard.v2

import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.ILandProgress
import com.ralranix.agri.operation.base.map.interfaces.IThumbOverlay
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.drawer.standard.RouteItem
import com.ralranix.agri.operation.component.route.drawer.standard.StandardRouteRangeOptionContentNone
import com.ralranix.agri.operation.component.route.drawer.standard.StandardRouteRangeOptionContentRound
import com.ralranix.agri.operation.component.route.drawer.standard.StandardRouteRangeOptionContentStandard
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.view.IRouteItem
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.dorravia.support.geo.LatLng

class StandardRouteOptionDialogRange : BaseFragment() {

    /**
     * Called by onChanged after each user edit that should be applied; it is lateinit, so it must
     * be assigned before the first edit or access throws.
     */
    lateinit var onChangedListener: () -> Unit
    /**
     * Mutated in place rather than copied, both by the mode menu here and by the listeners of the
     * content fragments.
     */
    lateinit var option: StandardRoute.Option
    lateinit var project: RouteProject
    lateinit var land: ILand
    lateinit var map: IMap
    /**
     * Boundary handed to the round content; when empty, onRound shows an error toast and does not
     * replace the content.
     */
    var roundPoints: List<LatLng> = ArrayList()
    /**
     * When false, initView hides the mode button and the menu offers only the standard item.
     */
    var isRoundEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is looked up from the activity's components under the key "map"; the lambda
        // supplies the message used when it is absent.
        map =
            Components.of(requireActivity()).require("map") { "No Map" }
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_standard_range
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        if (!isRoundEnabled) {
            requireView().findViewById<ImageButton>(R.id.btn_option).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_option).visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        // The local captures the current option instance, so menu clicks write into that object
        // even if the field is reassigned later.
        val option = option
        requireView().findViewById<TextView>(R.id.btn_standard).setOnClickListener {
            onStandard()
        }
        requireView().findViewById<TextView>(R.id.btn_round).setOnClickListener {
            onRound()
        }
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            // The thumbnail overlay is removed by its class simple name as the key before the
            // panel closes.
            map.overlayManager.remove(IThumbOverlay::class.java.simpleName)
            close()
        }
        requireView().findViewById<ImageButton>(R.id.btn_option).setOnClickListener {
            val menu = BottomSheet.ofMenu(it.context)
            menu.addItem(
                TextBottomSheetItem(it.context, 1, Res.getString(R.string.main_uav_task_mode_normal))
            )
            if (isRoundEnabled) {
                menu.addItem(
                    TextBottomSheetItem(it.context, 2, Res.getString(R.string.main_uav_task_mode_round))
                )
                menu.addItem(
                    TextBottomSheetItem(
                        it.context,
                        3,
                        Res.getString(R.string.main_uav_task_mode_normal) + " + " + Res.getString(R.string.main_uav_task_mode_round)
                    )
                )
            }
            menu.setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                override fun onClick(item: BottomSheetItem) {
                    // Ids 1, 2 and 3 map to standard, round and both flags combined. Each case
                    // writes paths first, because updateTabs reads it to pick the tabs and
                    // content, and only then notifies.
                    when (item.id) {
                        1 -> {
                            option.paths = StandardRoute.Option.PATH_STANDARD
                            updateTabs()
                            onChanged()
                        }
                        2 -> {
                            option.paths = StandardRoute.Option.PATH_ROUND
                            updateTabs()
                            onChanged()
                        }
                        3 -> {
                            option.paths =
                                StandardRoute.Option.PATH_STANDARD or StandardRoute.Option.PATH_ROUND
                            updateTabs()
                            onChanged()
                        }
                    }
                }

            })
            menu.show()
        }
    }

    override fun onResume() {
        super.onResume()
        updateTabs()
    }

    /**
     * Both tabs are hidden first, so only the branch that matches makes any visible. Since
     * onResume calls this, the content fragment is rebuilt on each resume.
     */
    private fun updateTabs() {
        requireView().findViewById<TextView>(R.id.btn_standard).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_round).visibility = View.GONE
        if (option.paths == StandardRoute.Option.PATH_STANDARD) {
            requireView().findViewById<TextView>(R.id.btn_standard).visibility = View.VISIBLE
            onStandard()
        } else if (option.paths == StandardRoute.Option.PATH_ROUND) {
            requireView().findViewById<TextView>(R.id.btn_round).visibility = View.VISIBLE
            onRound()
        } else if (option.paths == StandardRoute.Option.PATH_STANDARD or StandardRoute.Option.PATH_ROUND) {
            requireView().findViewById<TextView>(R.id.btn_standard).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_round).visibility = View.VISIBLE
            onStandard()
        } else {
            requireView().findViewById<TextView>(R.id.btn_standard).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_round).visibility = View.GONE
            onNone()
        }
    }

    /**
     * Highlights the standard tab and builds one RouteItem per reference-line segment, then
     * installs standard range content seeded from the option.
     */
    private fun onStandard() {
        requireView().findViewById<TextView>(R.id.btn_standard).isSelected = true
        requireView().findViewById<TextView>(R.id.btn_round).isSelected = false
        checkRoutePlanContext()
        val option = option
        val progress: ILandProgress = land.progress
        val data =
            mutableListOf<RouteItem>().apply {
                val completed = SparseIntArray()
                land.refLine.forEachIndexed { index, segment ->
                    val route =
                        RouteItem().apply {
                            this.index = index
                            // Progress decides the base state: a completed item starts as
                            // STATE_DONE, any other item as STATE_IDLE.
                            var state =
                                if (progress.isItemCompleted(index)) IRouteItem.STATE_DONE else IRouteItem.STATE_IDLE
                            if (completed[index, -1] >= 0) {
                                state = state or IRouteItem.STATE_LOCK
                            }
                            this.state = state
                        }
                    add(route)
                }
            }
        val f =
            StandardRouteRangeOptionContentStandard().apply {
                this.min = 0
                // The slider bounds are the segment indices, so 10 reference lines give 0 to 9. An
                // empty refLine gives a max of -1.
                this.max = this@StandardRouteOptionDialogRange.land.refLine.size - 1
                this.data = data
                this.land = this@StandardRouteOptionDialogRange.land
                this.option = option
                this.uav = project.uav
                isReverseVertical = option.reverse
                // Start and end are seeded from the saved option, so reopening shows the range
                // chosen before.
                start = option.startIndex
                end = option.endIndex
                setOnReverseVerticalListener(object :
                    StandardRouteRangeOptionContentStandard.OnReverseVerticalListener {
                    override fun onReverseVertical(reverseVertical: Boolean) {
                        option.reverse = reverseVertical
                        onChanged()
                    }

                })
                // Each intermediate range is stored silently. Only onRangeChangedStop triggers
                // onChanged, so listeners are not called for every step of a drag.
                setListener(
                    object :
                        StandardRouteRangeOptionContentStandard.OnRangeChangedListener {
                        override fun onRangeChanged(start: Int, end: Int) {
                            option.startIndex = start
                            option.endIndex = end
                        }

                        override fun onRangeChangedStop() {
                            onChanged()
                        }
                    }
                )
            }
        // replace keeps a single content fragment in the container. The transaction goes through
        // the parent's fragment manager, not this fragment's child manager.
        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.ctr_range_content, f)
        transaction.commit()
    }

    /**
     * Highlights the round tab and installs round range content built from project and
     * roundPoints.
     */
    private fun onRound() {
        requireView().findViewById<TextView>(R.id.btn_standard).isSelected = false
        requireView().findViewById<TextView>(R.id.btn_round).isSelected = true
        checkRoutePlanContext()
        val points = roundPoints
        // Returns before any transaction, so the content fragment already in the container stays.
        if (points.isEmpty()) {
            KitUtil.showErrorToast("No Round Points")
            return
        }

        // Round settings live in their own sub-option, so the round range is stored apart from the
        // standard startIndex and endIndex.
        val roundOption = option.round
        val f =
            StandardRouteRangeOptionContentRound().apply {
                buildContext = project
                bufferedBoundary = points
                setOnRangeChangedListener(
                    object :
                        StandardRouteRangeOptionContentRound.OnRangeChangedListener {
                        // Unlike the standard content, every change here is written together with
                        // reverse and notified at once.
                        override fun onRangeChanged(start: Int, end: Int, reverse: Boolean) {
                            roundOption.startIndex = start
                            roundOption.endIndex = end
                            roundOption.reverse = reverse
                            this@StandardRouteOptionDialogRange.onChanged()
                        }

                    }
                )
            }
        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.ctr_range_content, f)
        transaction.commit()
    }

    /**
     * Placeholder content used when paths matches none of the three known flag values.
     */
    private fun onNone() {
        val f = StandardRouteRangeOptionContentNone()
        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.ctr_range_content, f)
        transaction.commit()
    }

    private fun checkRoutePlanContext() {
        // Checks the type of project.option, not the option field, and throws a RuntimeException
        // before any content is built.
        if (project.option !is StandardRoute.Option) throw RuntimeException("option is not a standard option")
    }

    private fun onChanged() {
        // Single point through which every edit is reported.
        onChangedListener.invoke()
    }
}
