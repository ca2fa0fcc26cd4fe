/*
 * Shows the user's AI land-recognition tasks as a pull-to-refresh list inside a draggable bottom
 * board, draws the same tasks on the map through an overlay, and lets the user create, inspect and
 * delete tasks. initView builds the list, the refresh header and the overlay. initListener wires
 * the row clicks, the new-task button, and the board drag and tap. initData obtains the view model
 * and starts a refresh, which runs updateAiTasks and fills the adapter, the overlay and the title
 * from one sorted list. Between onStart and onStop the overlay sits on the map and the fragment is
 * registered on EventBus, so UiEvent posts trigger silent reloads at most once per 10 seconds.
 * Dragging or tapping the board animates contentCtn.translationY between 0 (expanded) and the
 * max-minus-min board height (collapsed), resizing the map to match.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.vividsolutions.jts.geom.Coordinate
import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.DraggableFrameLayout
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMapDelegate
import com.ralranix.agri.mapping.delegae.IMapHomeDelegate
import com.ralranix.agri.mapping.map.osm.overlay.AiTaskOverlay
import com.ralranix.agri.mapping.model.AiTask
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.rover.UiLooper
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.ui.adapter.AiTaskAdapter
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment
import com.ralranix.agri.mapping.ui.viewmodel.AiTaskViewModel
import com.ralranix.cloud.util.RequestState
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng
import com.dorravia.support.math.jts.JtsHelper
import java.util.Comparator
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The host activity must implement both IMapDelegate and IMapHomeDelegate, because onCreate casts
 * it to each with `as`, which throws ClassCastException otherwise.
 */
class AiLandTaskFragment : BaseFragment() {

    /**
     * Taken from the activity's delegate in onCreate and shared by the overlay, the camera zoom on
     * row clicks and every invalidate call.
     */
    private lateinit var map: IMap

    private lateinit var mapDelegate: IMapDelegate

    private lateinit var mapHomeDelegate: IMapHomeDelegate

    private lateinit var aiTaskViewModel: AiTaskViewModel

    private lateinit var refreshVg: BGARefreshLayout

    private lateinit var dragToolbarVg: DraggableFrameLayout

    private lateinit var aiTaskAdapter: AiTaskAdapter

    private lateinit var aiTaskRcv: RecyclerView

    private lateinit var titleTv: TextView

    /**
     * Created in initView, added to the map's overlay manager in onStart and removed in onStop.
     * Its data is replaced on every successful list load, and selectedAiTask holds the selected
     * row's uuid or "" for no highlight.
     */
    private lateinit var aiTaskOverlay: AiTaskOverlay

    /**
     * Comes from the home delegate, not from this fragment's layout. Its translationY is what the
     * drag and tap handlers move, and its height is subtracted from the root height to size the
     * map.
     */
    private lateinit var contentCtn: ViewGroup

    private lateinit var newAiTaskBtn: Button

    private val uiLooper = UiLooper()

    /**
     * Time of the last background reload triggered by a UiEvent. It starts at construction, so no
     * event-driven reload happens in the first 10 seconds of the fragment's life.
     */
    private var startTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both delegates are the same activity object, seen through two interfaces.
        mapDelegate = activity as IMapDelegate
        mapHomeDelegate = activity as IMapHomeDelegate
        map = mapDelegate.getMap()
    }

    override fun getLayoutId(): Int = R.layout.mapping_fragment_ai_land_task

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        refreshVg = container.findViewById(R.id.mapping_vg_ai_land_task_refresh)
        aiTaskRcv = container.findViewById(R.id.mapping_rcv_ai_land_task)
        titleTv = container.findViewById(R.id.mapping_tv_ai_land_task_title)
        dragToolbarVg = container.findViewById(R.id.mapping_vg_ai_land_task_drag_toolbar)

        newAiTaskBtn = container.findViewById(R.id.mapping_btn_ai_land_task_new)


        // The board container and title belong to the host screen, so this fragment changes them
        // on the shared home delegate.
        contentCtn = mapHomeDelegate.getBoardContainer()
        val title = getString(R.string.mapping_dialog_title_ai_land_task)
        mapHomeDelegate.setTitle(title)


        // setting refresh view
        val bgaNormalRefreshViewHolder = BGANormalRefreshViewHolder(context, false)
        bgaNormalRefreshViewHolder.apply {
            setRefreshingText(getString(R.string.mapping_common_refreshing))
            setReleaseRefreshText(getString(R.string.mapping_common_release_refresh))
            setPullDownRefreshText(getString(R.string.mapping_common_pull_down_refresh))
            setRefreshViewBackgroundColorRes(R.color.base_color_background_dark)
        }

        // Pulling down on this layout calls the delegate set in initListener, which reloads tasks
        // in the foreground.
        refreshVg.setRefreshViewHolder(bgaNormalRefreshViewHolder)

        // init task list
        aiTaskAdapter = AiTaskAdapter()
        aiTaskRcv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        aiTaskRcv.adapter = aiTaskAdapter


        val divider = getUiHelper().getDimens(R.dimen.mapping_item_divider_3x).toInt()
        val itemSpaceDecoration = ItemSpaceDecoration(divider)
        aiTaskRcv.addItemDecoration(itemSpaceDecoration)

        aiTaskOverlay = AiTaskOverlay(map)

        // Reads contentCtn.height 100 ms later, after a layout pass has had time to run, then
        // gives the map the remaining space. For example, a root of 1920 px and a board of 600 px
        // give a map 1320 px tall.
        contentCtn.postDelayed({
            val h = mapHomeDelegate.rootViewHeight - contentCtn.height
            mapDelegate.setMapHeight(h)
        }, 100)


    }


    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        newAiTaskBtn.setOnClickListener {

            enterCreateAiTaskMode()
        }

        // Pull-to-refresh reloads with toasts on failure. Returning false from the load-more
        // callback means paging is not offered.
        refreshVg.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                updateAiTasks(isBackground = false)
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                return false
            }
        })


        aiTaskAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {

                // A null item, for example at a position no longer in the adapter, makes the click
                // do nothing.
                val aiTask = aiTaskAdapter.getItem(position)
                if (aiTask != null) {


                    val singleSelector = aiTaskAdapter.selector
                    // Tapping a row toggles its selection. The overlay highlight follows the
                    // selection, and the camera zooms to the task either way with 80 dp padding.
                    singleSelector.setSelected(position, !singleSelector.isSelected(position))

                    // Rebinds every row so the changed selection state is drawn.
                    aiTaskAdapter.notifyDataSetChanged()

                    if (singleSelector.isSelected(position)) {
                        // A task with no uuid clears the highlight, as if nothing were selected.
                        aiTaskOverlay.selectedAiTask = aiTask?.taskUuid ?: ""
                    } else {
                        aiTaskOverlay.selectedAiTask = ""
                    }


                    map.getCamera()
                            .zoomToBounds(aiTask.getBound(), getUiHelper().dp2px(80F))


                }
            }

            override fun onItemChildClick(view: View, position: Int) {
                val aiTask = aiTaskAdapter.getItem(position)
                if (aiTask != null) {

                    // Only the row's "more" button opens the menu; other child clicks are ignored.
                    if (view.id == R.id.mapping_btn_ai_task_more) {
                        showAiTaskMenu(aiTask)
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {

                return false
            }
        })


        dragToolbarVg.onActionListener = object : DraggableFrameLayout.OnActionListener {

            // Board translation when the drag began; a value above 0 means the board started
            // collapsed.
            var startTranslationY = 0F

            // Translation of the fully collapsed board, recomputed at each drag start and each
            // tap.
            var maxTranslationY: Float = 0F

            var offsetY = 0F

            // Hides the new-task button and gives the map full height while the finger is down.
            // onAnimationEnd later decides whether they come back.
            override fun onStartDrag() {
                startTranslationY = contentCtn.translationY

                newAiTaskBtn.visibility = View.GONE


                // For example, a max board height of 600 px and a min of 120 px put the collapsed
                // board at translationY 480.
                maxTranslationY = getMaxBoardHeight() - getMinBoardHeight()

                mapDelegate.setMapHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }

            override fun onDragging(startX: Float, endX: Float, startY: Float, endY: Float) {

                // 如果错位超出了第二个children的宽高，则不做移动处理，避免界面超出第二个空间
                offsetY = endY - startY
                if (startTranslationY > 0) {
                    if (offsetY < 0) {
                        if (abs(offsetY) <= maxTranslationY) {
                            contentCtn.translationY = startTranslationY + offsetY
                        }
                    }
                } else {
                    if (offsetY > 0) {
                        if (abs(offsetY) <= maxTranslationY) {
                            contentCtn.translationY = startTranslationY + offsetY
                        }
                    }
                }


            }

            override fun onEndDrag() {
                // Snaps to the nearest state using the min board height as threshold. With max 480
                // and min 120: a collapsed start released at 300 gives 480-300=180>120, so it
                // expands to 0, while a release at 400 gives 80 and it returns to 480. An expanded
                // start released at 150 (≥120) collapses; at 100 it springs back to 0.
                val currentTranslationY = contentCtn.translationY
                val threshold = getMinBoardHeight()

                val endValue = if (startTranslationY > 0) {
                    if (maxTranslationY - currentTranslationY > threshold) {
                        0F
                    } else {
                        maxTranslationY
                    }
                } else {
                    if (currentTranslationY >= threshold) maxTranslationY
                    else 0F
                }

                // Runs a value animator from the current position to endValue with the default
                // duration. The update listener writes each frame to contentCtn.translationY.
                val moveAnimator = ObjectAnimator.ofFloat(currentTranslationY, endValue)
                moveAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val newValue = animation.animatedValue as Float
                        contentCtn.translationY = newValue
                    }
                })

                moveAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    // Collapsed state hides the title and the button and lets the map fill the
                    // screen. Expanded state shows both again and shrinks the map to the space
                    // above the board.
                    override fun onAnimationEnd(animation: Animator) {

                        if (endValue > 0) {
                            newAiTaskBtn.visibility = View.GONE
                            titleTv.visibility = View.GONE
                            mapDelegate.setMapHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        } else {
                            newAiTaskBtn.visibility = View.VISIBLE
                            titleTv.visibility = View.VISIBLE
                            val mapHeight = mapHomeDelegate.rootViewHeight - contentCtn.height
                            mapDelegate.setMapHeight(mapHeight)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                })
                moveAnimator.start()

            }

            // Toggles the board state. maxTranslationY is computed here as well, so a tap works
            // before any drag.
            override fun onClick(): Boolean {
                maxTranslationY = getMaxBoardHeight() - getMinBoardHeight()
                val currentTranslationY = contentCtn.translationY
                // Any positive translation counts as collapsed, so a board left halfway also
                // expands on tap.
                val endValue = if (contentCtn.translationY > 0) {
                    0F
                } else {
                    maxTranslationY
                }

                val moveAnimator = ObjectAnimator.ofFloat(currentTranslationY, endValue)
                moveAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val newValue = animation.animatedValue as Float
                        contentCtn.translationY = newValue
                    }
                })

                moveAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (endValue > 0) {
                            newAiTaskBtn.visibility = View.GONE
                            titleTv.visibility = View.GONE
                            mapDelegate.setMapHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        } else {
                            newAiTaskBtn.visibility = View.VISIBLE
                            titleTv.visibility = View.VISIBLE
                            val mapHeight = mapHomeDelegate.rootViewHeight - contentCtn.height
                            mapDelegate.setMapHeight(mapHeight)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                })
                moveAnimator.start()

                return true
            }


        }

    }


    /**
     * Full board height from resources; the collapsed offset is this minus getMinBoardHeight.
     */
    fun getMaxBoardHeight(): Float {
        return getUiHelper().getDimens(R.dimen.mapping_main_ai_land_content_height)
    }


    /**
     * Visible height of the collapsed board. It is also the snap threshold in onEndDrag.
     */
    fun getMinBoardHeight(): Float {
        return getUiHelper().getDimens(R.dimen.mapping_lands_content_height_close)
    }


    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        // Scoped to this fragment, so the instance survives configuration changes of the fragment.
        aiTaskViewModel = ViewModelProviders.of(this).get(AiTaskViewModel::class.java)

        // The refresh delegate set in initListener then calls updateAiTasks, which uses
        // aiTaskViewModel, so the assignment above must come first.
        refreshVg.beginRefreshing()

    }


    private fun enterCreateAiTaskMode() {


        // Pushed into the second board container with slide animations. The callback set below
        // passes the recognition type and drawn points to createAiTask.
        val f = NewAILandTaskFragment()

        getFragmentKit().addFragmentToStack(
            R.id.mapping_vg_ai_land_task_second_board_container, f,
            R.anim.base_anim_push_bottom_in, R.anim.base_anim_push_buttom_out
        )

        f.onNewAILandTaskCallback = object : NewAILandTaskFragment.OnNewAILandTaskCallback {

            override fun onCreate(recognitionType: String, points: MutableList<LatLng>) {

                createAiTask(recognitionType, points)
            }
        }


    }

    private fun showDeleteAiTaskDialog(taskName: String) {

        val confirmDialogFragment = ConfirmDialogFragment()
        // The task name is formatted into the confirmation text. onYes starts the delete before
        // dismissing.
        confirmDialogFragment.setMessage(
            uiHelper.getString(R.string.mappping_ai_land_task_confirm_to_delete_task, taskName))
        confirmDialogFragment.callback = object : DialogActionCallback {
            override fun onYes(dialog: XDialogFragment?) {
                deleteAiTask(taskName)

                dialog?.dismiss()
            }

            override fun onNo(dialog: XDialogFragment?) {
                dialog?.dismiss()
            }
        }

        confirmDialogFragment.show(parentFragmentManager, "")
    }

    /**
     * Deletes by task name, not uuid. On success it starts a foreground reload and hands the
     * overlay the adapter's current list.
     */
    private fun deleteAiTask(taskName: String) {

        aiTaskViewModel.deleteAiTaskLand(taskName).observe(this, Observer {
            // A null response and every state other than SUCCESS and FAIL are ignored.
            when (it?.state) {

                RequestState.SUCCESS -> {
                    updateAiTasks(isBackground = false)
                    aiTaskOverlay.setData(aiTaskAdapter.data)
                    map.invalidate()
                }
                RequestState.FAIL -> {
                    val msg = ExceptionMessage.getMessage(it.throwable!!)
                    getKit().showToast(msg)
                }

                else -> {}
            }
        })


    }

    private fun showAiTaskMenu(aiTask: AiTask) {

        val menuDialogFragment = MenuDialogFragment()
        menuDialogFragment.apply {
            addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, aiTask.status == 4, this@AiLandTaskFragment.getString(R.string.mapping_ai_land_task_check_result)))
            addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, this@AiLandTaskFragment.getString(R.string.mappping_ai_land_task_delete_task)))
            onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                    val title = menuItem.title


                    // Items are told apart by comparing titles with the same string resources used
                    // to build them. The two strings must stay distinct, or delete would open the
                    // result screen.
                    if (title == this@AiLandTaskFragment.getString(R.string.mapping_ai_land_task_check_result)) {

                        // The result screen receives the task name and recognition type and goes
                        // onto the same container as the create screen.
                        val f = AITaskLandFragment()
                        f.taskName = aiTask.taskName
                        f.recognitionType = aiTask.recognitionType
                        this@AiLandTaskFragment.getFragmentKit().addFragmentToStack(
                            R.id.mapping_vg_ai_land_task_second_board_container, f,
                            R.anim.base_anim_push_bottom_in, R.anim.base_anim_push_buttom_out
                        )
                    } else if (title == this@AiLandTaskFragment.getString(R.string.mappping_ai_land_task_delete_task)) {
                        showDeleteAiTaskDialog(aiTask.taskName)
                    }
                }
            }

        }

        menuDialogFragment.show(parentFragmentManager, "")
    }

    /**
     * isBackground true means a silent reload from onUiChange. The refresh header is not ended and
     * failures show no toast. With false, both happen.
     */
    private fun updateAiTasks(isBackground: Boolean) {

        aiTaskViewModel.getAiTasks().observe(this, Observer {

            when (it?.state) {
                RequestState.SUCCESS -> {

                    if (!isBackground) {
                        refreshVg.endRefreshing()
                    }


                    // Cleared before the data is checked, so a success with null data leaves an
                    // empty list while the overlay and title keep their old values.
                    aiTaskAdapter.clear()

                    val acs = it.data




                    // Copies the data into a mutable list and sorts it. The same sorted list goes
                    // to the adapter and the overlay, and the title shows its count before the
                    // label, e.g. "3 <label>".
                    acs?.toMutableList()?.apply {

                        // newest task first
                        sortWith(object : Comparator<AiTask> {
                            override fun compare(o1: AiTask, o2: AiTask): Int {
                                // Descending by createTime: times 5, 9, 7 become 9, 7, 5. Equal
                                // times compare as 0 and keep their incoming order.
                                return if (o1.createTime > o2.createTime) -1 else if (o1.createTime == o2.createTime) 0 else 1
                            }
                        })

                        aiTaskAdapter.setData(this)
                        aiTaskOverlay.setData(this)
                        titleTv.text = "${this.size} ${Res.getString(R.string.mappping_fragment_title_ai_land_task)}"
                    }
                }

                RequestState.FAIL -> {
                    if (!isBackground) {
                        refreshVg.endRefreshing()
                        val msg = ExceptionMessage.getMessage(it.throwable!!)
                        getKit().showToast(msg)
                    }
                }
                else -> {}
            }
        })

    }


    /**
     * Builds a closed polygon from the drawn points and sends it as WKT text with the recognition
     * type. Three points give four coordinates, the last a copy of the first.
     */
    private fun createAiTask(recognitionType: String, points: List<LatLng>) {

        val size = points.size


        val gf = JtsHelper.getGeometryFactory()

        // closed ring: the last coordinate repeats the first
        val cs = arrayOfNulls<Coordinate>(size + 1)
        for (i in 0 until size) {
            val latLng = points[i]
            // JTS uses x for longitude and y for latitude, so the WKT comes out in
            // longitude-latitude order.
            val c = Coordinate(latLng.longitude, latLng.latitude)
            cs[i] = c
        }
        cs[size] = cs[0]
        val geometry = gf.createPolygon(cs).toText()

        // Shown before the request and dismissed on success or failure, but only while still
        // added, so a dialog already gone is not dismissed twice.
        val dialog = Dialogs.loading(R.string.mapping_ai_land_task_creating_task)
        dialog.show(parentFragmentManager)
        aiTaskViewModel.createAiTask(
            geometry,
            recognitionType
        ).observe(this, Observer {
            when (it?.state) {

                RequestState.SUCCESS -> {
                    getKit().showToast(getString(R.string.mapping_ai_land_task_create_success))



                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }

                    // Reloads through the refresh delegate so the new task appears in the list and
                    // on the overlay.
                    refreshVg.beginRefreshing()
                    map.invalidate()


                }
                RequestState.FAIL -> {

                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }

                    // Falls back to the generic failure string when no message can be derived from
                    // the error.
                    val msg = ExceptionMessage.getMessage(it.throwable!!)
                    if (msg != null) {
                        getKit().showToast(msg)
                    } else {
                        getKit().showToast(getString(R.string.mapping_ai_land_task_create_fail))
                    }
                }

                else -> {}
            }
        })
    }

    /**
     * Adds the overlay under its simple class name and registers for UiEvent. onStop undoes both
     * in the same order and calls super.onStop last.
     */
    override fun onStart() {
        super.onStart()
        uiLooper.start()
        LogUtil.d("DEBUG", "onStart")



        map.getOverlayManager().add(aiTaskOverlay, AiTaskOverlay::class.java.simpleName)
        EventBus.getDefault().register(this)

        map.invalidate()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("DEBUG", "onResume")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("DEBUG", "onPause")
    }

    override fun onStop() {
        LogUtil.d("DEBUG", "onStop")
        uiLooper.stop()


        map.getOverlayManager().remove(aiTaskOverlay)


        EventBus.getDefault().unregister(this)

        map.invalidate()
        super.onStop()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        if (System.currentTimeMillis() - startTime > 10000) {

            startTime = System.currentTimeMillis()
            updateAiTasks(isBackground = true)
        }
    }

}
