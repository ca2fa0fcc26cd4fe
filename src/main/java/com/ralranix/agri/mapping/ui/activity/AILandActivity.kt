/*
 * Hosts an osmdroid map with a board container for the AI land task fragment, and lends map and
 * board control to that fragment through the two delegate interfaces. initView builds the map, its
 * my-location overlay and the MapHelper. onResume and onPause drive the MapHelper, and onStart and
 * onStop start and stop location updates. The camera follows the last known location only on
 * start, at build time and when the my-location button is pressed. showMainBoard and hideMainBoard
 * share one busy flag, so a second slide request is dropped while one is still running.
 */
package com.ralranix.agri.mapping.ui.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.util.StatusBarUtil
import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.ralranix.agri.map.osmdroid.location.IOrientationProvider
import com.ralranix.agri.map.osmdroid.location.OrientationProvider
import com.ralranix.agri.map.osmdroid.overlay.OsmMyLocationOverlay
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMapDelegate
import com.ralranix.agri.mapping.delegae.IMapHomeDelegate
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.fragment.AiLandTaskFragment
import com.ralranix.nofly.NoFlyMapLayerHelper
import com.dorravia.support.geo.LatLng

class AILandActivity : BaseActivity(), IMapDelegate, IMapHomeDelegate {
    private lateinit var backBtn: ImageButton
    private lateinit var myLocationBtn: ImageButton
    private lateinit var mapContainerVg: FrameLayout
    private lateinit var boardContainerVg: FrameLayout
    private lateinit var mapTileBtn: ImageButton
    /**
     * Assigned in initMapView and read by onResume, onStart and the delegate getters, so initView
     * must have run before any of them or the lateinit access throws.
     */
    private lateinit var map: IMap
    private lateinit var orientationProvider: IOrientationProvider
    private lateinit var mapHelper: MapHelper
    private lateinit var secondBoardContainerVg: FrameLayout
    private lateinit var titleTv: TextView
    /**
     * Set to true when a board slide starts and cleared in that animation's end listener; while it
     * is true, both show and hide return at once.
     */
    private var isTransformMappingContent = false

    private val locationManager: ILocationManager by lazy { ServerRegistry.getInstance().locationManager }
    /**
     * The overlay pulls the position through this object, so each query reads the manager's
     * current lastLocation rather than a stored copy.
     */
    private val locationProvider = object : ILocationProvider {
        override fun getLocation(): LatLng {
            val location = locationManager.lastLocation
            return LatLng(location.lat, location.lng)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.base_color_background))
        StatusBarUtil.setStatusBarStyle(this, true)
        super.onCreate(savedInstanceState)
    }

    override fun getMap(): IMap {
        return map
    }

    override fun getBoardContainer(): ViewGroup {
        return boardContainerVg
    }

    /**
     * Height of the map container's parent, or 0 when the parent is not a ViewGroup; before
     * layout, the parent's height is also 0.
     */
    override val rootViewHeight: Int
        get() = (mapContainerVg.parent as? ViewGroup)?.height ?: 0

    /**
     * Writing layoutParams back through the setter requests a relayout, which changing the height
     * field alone would not do.
     */
    override fun setBoardContainerHeight(height: Int) {
        val params = boardContainerVg.layoutParams
        params.height = height
        boardContainerVg.layoutParams = params
    }

    override fun onResume() {
        super.onResume()
        mapHelper.onResume()
        mapHelper.setLayer()
    }

    override fun onPause() {
        super.onPause()
        mapHelper.onPause()
    }


    /**
     * Slides the board up by its own height from wherever it sits, over 300 ms after a 100 ms
     * delay; with a height of 400 and a translationY of 400, the board moves 400 to 0.
     */
    override fun showMainBoard() {
        if (isTransformMappingContent) return
        isTransformMappingContent = true
        val boardContainerVgTranslationHeight = boardContainerVg.height.toFloat()
        val boardContainerVgPreTranslationY = boardContainerVg.translationY
        ObjectAnimator.ofFloat(0f, -boardContainerVgTranslationHeight).apply {
            duration = 300
            addUpdateListener {
                boardContainerVg.translationY =
                    boardContainerVgPreTranslationY + it.animatedValue as Float
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Snapping to 0 leaves the board at its laid-out position; if it started at 0,
                    // it would otherwise rest at -400.
                    boardContainerVg.translationY = 0f
                    isTransformMappingContent = false
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {}

                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
            startDelay = 100
            start()
        }

    }

    /**
     * Slides the board down by its height, from its current offset; with a height of 400 and a
     * translationY of 0, it ends at 400.
     */
    override fun hideMainBoard() {
        if (isTransformMappingContent) return
        isTransformMappingContent = true
        val boardContainerVgTranslationHeight = boardContainerVg.height.toFloat()
        val boardContainerVgPreTranslationY = boardContainerVg.translationY
        ObjectAnimator.ofFloat(0f, boardContainerVgTranslationHeight).apply {
            duration = 300
            addUpdateListener {
                boardContainerVg.translationY =
                    boardContainerVgPreTranslationY + it.animatedValue as Float
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}

                // Unlike the show path, translationY keeps the value the animation reached, so
                // each later hide starts from that offset.
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    isTransformMappingContent = false
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {}

                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
            startDelay = 100
            start()
        }


    }

    override fun setTitle(title: String) {
        titleTv.text = title
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_activity_ai_land_task
    }

    override fun initView(savedInstanceState: Bundle?) {
        backBtn = findViewById(R.id.mapping_btn_ai_land_task_back)
        myLocationBtn = findViewById(R.id.mapping_btn_ai_land_task_my_location)
        mapContainerVg = findViewById(R.id.mapping_vg_map_container)
        boardContainerVg = findViewById(R.id.mapping_vg_ai_land_task_container)
        secondBoardContainerVg =
            findViewById(R.id.mapping_vg_ai_land_task_second_board_container)
        mapTileBtn = findViewById(R.id.mapping_btn_ai_land_task_tile)
        titleTv = findViewById(R.id.mapping_tv_ai_land_task_title)
        initMapView(mapContainerVg)
    }

    private fun initMapView(mapContainerVg: FrameLayout) {
        val mapAlphaLayer = OsmMapImpl(mapContainerVg.context)
        // The map must be assigned before setMyLocation below, which reads map.camera.
        map = mapAlphaLayer
        mapContainerVg.addView(mapAlphaLayer.view)
        orientationProvider = OrientationProvider(mapAlphaLayer)
        val myLocationOverlay = OsmMyLocationOverlay(
            mapAlphaLayer,
            locationProvider,
            orientationProvider
        )
        // The overlay takes its position from locationProvider and its heading from the
        // orientation provider built on the same map.
        mapAlphaLayer.overlayManager.add(myLocationOverlay)
        setMyLocation()
        mapHelper = MapHelper(mapAlphaLayer)
        // The no-fly layer helper is bound to the same map instance and handed to MapHelper, which
        // setLayer in onResume then drives.
        mapHelper.setNoflyHelper(NoFlyMapLayerHelper(mapAlphaLayer))
    }


    override fun initListener(savedInstanceState: Bundle?) {
        // Pops one fragment back-stack entry per press and finishes the activity only when the
        // stack is empty.
        backBtn.setOnClickListener {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
        }
        myLocationBtn.setOnClickListener {
            setMyLocation()
        }
        mapTileBtn.setOnClickListener {
            mapHelper.getMapToolDialog().show(supportFragmentManager)
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        val aiLandTaskFragment = AiLandTaskFragment()
        // The task fragment fills the board container, the same view that show, hide and
        // setBoardContainerHeight act on.
        fragmentKit.replaceFragment(
            R.id.mapping_vg_ai_land_task_container,
            aiLandTaskFragment
        )
    }

    override fun setMapHeight(height: Int) {
        val params = mapContainerVg.layoutParams
        params.height = height
        mapContainerVg.layoutParams = params
    }


    /**
     * Centers the camera once on the manager's lastLocation snapshot; later position changes do
     * not move the camera.
     */
    private fun setMyLocation() {
        val location = locationManager.lastLocation
        map.camera.setCenter(LatLng(location.lat, location.lng))
    }

    override fun onStart() {
        super.onStart()
        // Location updates run only between onStart and onStop.
        locationManager.startLocation()
        // Each start re-centers the camera on the last known location.
        setMyLocation()
    }

    override fun onStop() {
        // Updates are stopped before the base class handles onStop, mirroring the start in
        // onStart, which comes after super.onStart.
        locationManager.stopLocation()
        super.onStop()
    }

}
