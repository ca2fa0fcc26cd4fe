/*
 * Shows the signed-in user's lands on an osmdroid map with a draggable, paged land list below it,
 * and drives search, sync, upload, rename, delete, share and assign actions for them. initView
 * binds views and builds the map, its overlays and the cluster manager; initListener, which needs
 * those objects already built, wires buttons, map events, adapters and clusters; initData binds
 * the paged query and starts a refresh, whose delegate runs syncMyLands. Server work goes through
 * LandViewModel LiveData observed with this activity as owner, and each observer handles SUCCESS
 * and FAIL by dismissing its loading dialog, re-syncing or refreshing, and sending
 * AuthApiException to MappingLoginHelper while other errors become a toast. State shared across
 * methods includes the slide flags, isSearching (which hides clusters and swaps overlays), the
 * land selection kept in both landsAdapter.selector and multiLandOverlay, and callStates, which
 * onStop cancels.
 */
package com.ralranix.agri.mapping.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.xa.xdk.common.Res
import com.xa.xdk.common.postUI
import com.xa.xdk.gis.ui.GisSurveyTaskMapTool
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.util.StatusBarUtil
import com.ralranix.agri.base.widget.DraggableFrameLayout
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.glide.GlideApp
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.location.JZLocationConverter
import com.ralranix.agri.location.Location
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.IMapTouchListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.core.model.CameraPosition
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.SimpleMapWidgets
import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.ralranix.agri.map.osmdroid.location.IOrientationProvider
import com.ralranix.agri.map.osmdroid.location.OrientationProvider
import com.ralranix.agri.map.osmdroid.overlay.OsmMyLocationOverlay
import com.ralranix.agri.map.osmdroid.overlay.OsmTileOverlay
import com.ralranix.agri.map.osmdroid.tilesource.StreetTileSource
import com.ralranix.agri.map.osmdroid.tool.MeasureToolFragment
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.ClusterManager
import com.ralranix.agri.mapcluster.cluster.DefaultClusterItem
import com.ralranix.agri.mapcluster.cluster.OnClusterClickListener
import com.ralranix.agri.mapcluster.cluster.view.IMarker
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.map.osm.cluster.ClusterMapProvider
import com.ralranix.agri.mapping.map.osm.cluster.MarkerFactory
import com.ralranix.agri.mapping.map.osm.overlay.MultiLandOverlay
import com.ralranix.agri.mapping.map.osm.overlay.SearchResultOverlay
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.CallState
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.model.LandFilter
import com.ralranix.agri.mapping.model.SearchPOI
import com.ralranix.agri.mapping.model.SimpleLand
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.adapter.LandAdapter
import com.ralranix.agri.mapping.ui.adapter.SearchAdapter
import com.ralranix.agri.mapping.ui.dialog.AssignToContractDialogFragment
import com.ralranix.agri.mapping.ui.dialog.LandDetailsSheetDialogFragment
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment
import com.ralranix.agri.mapping.ui.dialog.NewLandDialogFragment
import com.ralranix.agri.mapping.ui.fragment.SearchBarFragment
import com.ralranix.agri.mapping.ui.popupwindow.LandFilterPopupWindow
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.ui.widget.LoadingFrameLayout
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.mapping.utils.MappingLoginHelper
import com.ralranix.agri.navigation.ui.SlidingMenuFragment
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.agri.model.SaveLandBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.cloud.util.XARequest
import com.ralranix.nofly.NewNoFlyAreaOverlay
import com.ralranix.nofly.NoFly
import com.ralranix.nofly.NoFlyMapLayerHelper
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.views.MapView

/**
 * sliding is set in each animated list slide's onAnimationStart and cleared in its onAnimationEnd;
 * slideUpLandList and slideDownLandList return at once while it is true, so a tap during a slide
 * is dropped, and showLandList records which way the last finished slide went.
 */
class LandsActivity : BaseActivity() {

    //手势操作执行状态：地块展开 or 收缩

    //①sliding ture-执行中,false-执行完成
    private var sliding = false
    //③showLandList ture-展开，false-收缩
    private var showLandList = false

    /**
     * Becomes true the first time onResume's posted block collapses the list without animation, so
     * later resumes leave the list where the user put it.
     */
    private var firstSlide = false

    //搜索结果重叠视图
    internal lateinit var searchResultOverlay: SearchResultOverlay

    //选中的地块重叠视图
    internal lateinit var multiLandOverlay: MultiLandOverlay

    //禁飞区重叠视图
    private lateinit var newNoFlyAreaOverlay: NewNoFlyAreaOverlay

    //标点聚合管理器
    internal lateinit var clusterManager: ClusterManager<DefaultClusterItem>

    //地块搜索适配器
    internal lateinit var searchAdapter: SearchAdapter

    //地块响应列表适配器
    internal lateinit var landsAdapter: LandAdapter

    //地块响应列表view model
    private lateinit var landViewModel: LandViewModel

    //地图
    internal lateinit var map: IMap

    //地块列表的加载视图
    private lateinit var landsRl: BGARefreshLayout

    //滑动菜单开启按钮
    private lateinit var slidingMenuBtn: ImageView

    //过滤菜单开启按钮
    private lateinit var landsFilterTv: TextView

    //其他调参菜单开启按钮（刷新、多编辑等）
    private lateinit var landsMenuIb: ImageButton

    //多地块模式操作框
    private lateinit var multiModeContextMenuCtn: LinearLayout
    //多地块模式操作框 完成按钮
    private lateinit var landsEditDoneIb: ImageButton

    //⭐地块列表拖拽视图
    private lateinit var draggableVg: DraggableFrameLayout
    //所有地块数量
    internal lateinit var landCountTv: TextView
    //标准地块数量
    internal lateinit var standerLandCountTv: TextView
    //标点地块数量
    internal lateinit var spotLandCountTv: TextView
    //自定义地块数量
    internal lateinit var customLandCountTv: TextView

    //地块列表内容区域
    private lateinit var contentCtn: LinearLayout


    /**
     * Shown whenever the paged list is null or empty; fillData and its observer both set it, and
     * initView starts it hidden.
     */
    private lateinit var noDataIv: ImageView


    /**
     * Current paged query; fillData drops the observers of the previous one before replacing it,
     * so only one query feeds landsAdapter at a time.
     */
    private var queryLand: LiveData<PagedList<Land>>? = null

    /**
     * Kept across queries: the filter popup callbacks set landOrder on this same object and
     * fillData passes it to a new query.
     */
    private val landFilter = LandFilter()

    /**
     * While this is non-null toggleLandsFilter returns at once, so only one popup exists at a time
     * and it must be set back to null before the filter can open again.
     */
    internal var landFilterPopupWindow: LandFilterPopupWindow? = null

    /**
     * One CallState per running sync: syncMyLands adds it, its SUCCESS or FAIL branch removes it,
     * and onStop marks every one left with isCancel before clearing the list.
     */
    private val callStates = ArrayList<CallState>()

    /**
     * Created last in initMapView; supplies the layer tool dialog and is told about onResume and
     * onPause.
     */
    private lateinit var mapHelper: MapHelper

    /**
     * The location manager is built on the first read of locationManager, which happens no later
     * than setMyLocation at the end of initMapView; onStart and onStop start and stop it.
     */
    private val locationManagerDelegate = lazy(LocationManagerProvider)
    private val locationManager: ILocationManager
        get() = locationManagerDelegate.value

    /**
     * Reads the manager's last location on every call rather than keeping one, and hands it to the
     * my-location overlay as a LatLng.
     */
    private val locationProvider = object : ILocationProvider {
        override fun getLocation(): LatLng {
            val location = locationManager.getLastLocation()
            return LatLng(location.lat, location.lng)
        }
    }

    //自身方向提供者
    private lateinit var orientationProvider: IOrientationProvider

    //自身位置
    private lateinit var myLocationOverlay: OsmMyLocationOverlay

    /**
     * ServerRegistry is set up and the status bar coloured and styled before super.onCreate, so
     * both are in place before anything the base class does during creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ServerRegistry.init(applicationContext)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.base_color_background))
        StatusBarUtil.setStatusBarStyle(this, true)

        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.mapping_activity_lands

    /**
     * Binds views and builds adapters first, then the map through initMapView; the cluster manager
     * is created afterwards because ClusterMapProvider and MarkerFactory both take the map that
     * initMapView assigns.
     */
    override fun initView(savedInstanceState: Bundle?) {
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)
        draggableVg = findViewById(R.id.mapping_vg_lands_draggable)
        contentCtn = findViewById(R.id.vg_land_list)
        landsRl = findViewById(R.id.mapping_rl_lands)
        slidingMenuBtn = findViewById(R.id.btn_sliding_menu)
        landsMenuIb = findViewById(R.id.mapping_ib_lands_menu)
        landsFilterTv = findViewById(R.id.mapping_tv_lands_filter)
        multiModeContextMenuCtn = findViewById(R.id.mapping_vg_lands_multi_mode_context_menu)
        landsEditDoneIb = findViewById(R.id.mapping_ib_lands_edit_done)
        landCountTv = findViewById(R.id.mapping_tv_lands_land_count)
        standerLandCountTv = findViewById(R.id.mapping_tv_lands_stander_land_count)
        spotLandCountTv = findViewById(R.id.mapping_tv_lands_spot_land_count)
        customLandCountTv = findViewById(R.id.mapping_tv_lands_custom_land_count)
        noDataIv = findViewById(R.id.mapping_iv_lands_no_data)
        addSlidingMenu()
        // Multi-edit controls and the scan button start hidden; onMultiLandsEditOpen reveals the
        // multi-edit ones and onMultiLandEditClose hides them again.
        multiModeContextMenuCtn.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.mapping_btn_multi_land_actionbar).visibility = View.GONE
        findViewById<ImageButton>(R.id.mapping_btn_land_search_scan).visibility =
            View.GONE
        // The label starts on the creation-time order, the same text onCreateAtSelected writes.
        landsFilterTv.setText(R.string.mapping_land_order_create_at)
        // 初始化地块响应列表
        val bgaRefreshViewHolder = BGANormalRefreshViewHolder(applicationContext, true).apply {
            setRefreshingText(getString(R.string.mapping_lands_refreshing))
            setPullDownRefreshText(getString(R.string.mapping_lands_pull_down_to_refresh))
            setReleaseRefreshText(getString(R.string.mapping_lands_release_refresh))
        }
        // Each pull-down, and each beginRefreshing call, reaches the delegate set in initListener,
        // which shows the loading view and runs syncMyLands.
        landsRl.setRefreshViewHolder(bgaRefreshViewHolder)
        landsAdapter = LandAdapter()
        searchAdapter = SearchAdapter()
        // If the divider drawable comes back null, the !! below throws NullPointerException during
        // initView.
        val decoration = DividerItemDecoration(Res.context, DividerItemDecoration.VERTICAL)
        val shapeDraw = Res.getDrawable(R.drawable.base_shape_divider_item)
        decoration.setDrawable(shapeDraw!!)
        findViewById<RecyclerView>(R.id.rv_lands).layoutManager =
            LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_lands).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.rv_lands).adapter = landsAdapter

        // 初始化地图
        initMapView(findViewById(R.id.mapping_vg_lands_map_container))

        // Provider and marker factory share the one map, so markers are drawn on the same view;
        // updateCluster, searchNew and onClusterClick drive the manager afterwards.
        val clusterProvider = ClusterMapProvider(map)
        clusterManager = ClusterManager(
            clusterProvider, MarkerFactory(
                applicationContext, map
            )
        )

        noDataIv.visibility = View.GONE

        // 更新用户头像
        val user: User = AccountManager.getInstance().user
        // Loads the account avatar into the drawer button with Glide, caching it on disk, showing
        // the default user icon while loading or on failure, and cropping it to a circle.
        GlideApp.with(applicationContext)
            .load(user.avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.mapping_ic_user)
            .placeholder(R.drawable.mapping_ic_user)
            .centerCrop()
            .circleCrop()
            .into(slidingMenuBtn)
    }

    /**
     * Builds the drawer content; its close callback closes the DrawerLayout from the start edge,
     * the same edge slidingMenuBtn opens.
     */
    private fun addSlidingMenu() {
        val slidingMenu: SlidingMenuFragment = SlidingMenuFragment()
        //关闭侧边栏
        slidingMenu.onCloseListener {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawerlayout)
            drawerLayout.closeDrawer(Gravity.START)
        }

        slidingMenu.onSlidingMenuCreate(SlidingMenuSetup)

        // fragmentKit adds the fragment into ctn_drawer_menu inside the drawer.
        fragmentKit.addFragment(R.id.ctn_drawer_menu, slidingMenu)
    }

    /**
     * Creates the map and its overlays in a fixed order: the view is attached, overlays
     * constructed on the map, the street tile layer added only when its stored flag is set, the
     * overlays registered, the no-fly layer's stored visibility applied, the camera moved to the
     * user, and finally mapHelper wired with a no-fly layer helper.
     */
    private fun initMapView(mapCtn: FrameLayout) {
        //添加地图
        map = OsmMapImpl(this@LandsActivity)
        // The osmdroid-specific call below runs only if the view really is a MapView; turning off
        // DPI scaling draws tiles at their native pixel size.
        mapCtn.addView(map.getView())
        (map.getView() as? MapView)?.setTilesScaledToDpi(false)


        newNoFlyAreaOverlay = NewNoFlyAreaOverlay(map)
        multiLandOverlay = MultiLandOverlay(map)
        searchResultOverlay = SearchResultOverlay(map)
        orientationProvider = OrientationProvider(map)
        myLocationOverlay = OsmMyLocationOverlay(
            map, locationProvider,
            orientationProvider
        )
        // 街道瓦片图层
        if (EasyStoreHelper.getEasyStore().getBoolean("street_tile_in_use", false)) {
            // The stored flag defaults to false, so the street tile layer is absent until
            // something has turned it on.
            setTianDiTuOverlay()
        }
        //addOverlays
        map.overlayManager.add(newNoFlyAreaOverlay, NewNoFlyAreaOverlay::class.java.simpleName)
        // The no-fly overlay above is registered under its class simple name as key; the others go
        // in without one.
        map.overlayManager.add(multiLandOverlay)
        //添加自己的位置
        map.overlayManager.add(myLocationOverlay)
        map.overlayManager.add(searchResultOverlay)

        // 判断禁飞区缩放按钮的状态
        val isOpen: Boolean = EasyStoreHelper.getEasyStore().getBoolean("no_fly_zoom_layout_open", false)
        // Visibility comes from a stored flag defaulting to false, so no-fly areas are hidden
        // until it is turned on; updateNoFlyAreaOverlay still fills the areas on each touch-up
        // either way.
        newNoFlyAreaOverlay.setVisible(isOpen)
        // Centres on the last known fix at zoom 18 as soon as the map exists.
        setMyLocation()

        mapHelper = MapHelper(map)
        mapHelper.setNoflyHelper(NoFlyMapLayerHelper(map))
    }

    // 添加街道瓦片图层并记住已启用
    private fun setTianDiTuOverlay() {
        // Writing the flag keeps the layer coming back on later launches, since initMapView only
        // adds it when the flag reads true.
        EasyStoreHelper.getEasyStore().put("street_tile_in_use", true)
        val tileProvider = MapTileProviderBasic(applicationContext, StreetTileSource())
        val tileOverlay = OsmTileOverlay(map, applicationContext, tileProvider)
        // Colour 0 is fully transparent, so tiles still loading show no background or grid lines
        // over the layers below.
        tileOverlay.setLoadingBackgroundColor(0)
        tileOverlay.setLoadingLineColor(0)
        // The overlay id is the tile source's class simple name.
        tileOverlay.setId(StreetTileSource::class.java.simpleName)
        map.overlayManager.addTileOverlay(tileOverlay)
    }

    /**
     * Needs the views and adapters from initView; the no-fly manager gets the user's guid as
     * whitelist access id before the first query and sync run.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val user: User = AccountManager.getInstance().user
        NoFly.getManager().setWhitelistAccessId(user.guid)

        fillData()
        // Starting a refresh calls the refresh delegate, so the first sync begins here.
        landsRl.beginRefreshing()
    }

    /**
     * Wires every listener; it reads map, overlays, clusterManager and both adapters, so initView
     * must have run first.
     */
    override fun initListener(savedInstanceState: Bundle?) {
        findViewById<ConstraintLayout>(R.id.mapping_btn_multi_land_actionbar).setOnTouchListener(
            ConsumeTouchListener
        )

        // 关闭列表
        findViewById<ImageButton>(R.id.btn_collapse).setOnClickListener {
            slideLandList(false)
        }

        // 打开列表
        findViewById<LinearLayout>(R.id.vg_summary).setOnClickListener {
            slideLandList(true)
        }

        // 打开扫描页面
        findViewById<ImageButton>(R.id.mapping_btn_land_search_scan).setOnClickListener(CameraScanClickListener(this))
        //测量
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setOnMeasureClick {
            //打开测量界面
            val fm = supportFragmentManager
            // The measure button toggles: if a MeasureToolFragment with this tag is already added
            // it is removed, otherwise a new one is given this map and a LandMeasureData and added
            // into ctn_map_control_measure under the same tag, so a second tap closes it.
            fm?.let {
                val tag = MeasureToolFragment::class.java.simpleName
                val fragment = it.findFragmentByTag(tag)
                if (fragment != null && fragment.isAdded) {
                    it.beginTransaction().remove(fragment).commit()
                } else {
                    MeasureToolFragment().apply {
                        map = this@LandsActivity.map
                        data = LandMeasureData()
                    }.run {
                        it.beginTransaction().add(R.id.ctn_map_control_measure, this, tag).commit()
                    }
                }
            }
        }
        //layer
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setOnLayerClick {
            //打开图层工具
            val tool = mapHelper.getMapToolDialog()
            // Adds a GIS survey task tool built for this map and dialog, then shows the dialog.
            with(tool) {
                addTool(GisSurveyTaskMapTool.build(this@LandsActivity.map, this, supportFragmentManager))
                show(supportFragmentManager)
            }
        }

        //locate
        findViewById<SimpleMapWidgets>(R.id.map_widgets).setOnLocateClick {
            // The locate button reuses setMyLocation, so it also resets the zoom to 18.
            setMyLocation()
        }

        // 结束编辑
        landsEditDoneIb.setOnClickListener { onMultiLandEditClose() }

        // 打开用户菜单
        slidingMenuBtn.setOnClickListener {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawerlayout)
            drawerLayout.openDrawer(Gravity.START)
        }

        // 地块列表排序
        landsFilterTv.setOnClickListener { toggleLandsFilter() }

        // 地块列表功能菜单
        landsMenuIb.setOnClickListener { openLandsMenu() }

        findViewById<TextView>(R.id.btn_search).setOnClickListener { searchNew() }
        // 新建地块
        findViewById<ImageButton>(R.id.btn_new_land).setOnClickListener(NewLandMenuListener(this))

        // 监听地图事件
        map.setMapTouchListener(object : IMapTouchListener {
            // No-fly areas are looked up again only when a finger lifts, using the map centre at
            // that moment; camera moves made in code do not trigger it.
            override fun onTouchUp(map: IMap) {
                updateNoFlyAreaOverlay()
            }
        })

        map.addMapListener(object : IMapListener {
            // Each scroll event restarts both debounces, the 300 ms land overlay refresh and the
            // 500 ms cluster refresh; returning false leaves the event for other listeners.
            override fun onScroll(event: MapScrollEvent): Boolean {
                updateMultiLandOverlay()
                updateCluster()
                return false
            }

            // Zoom events are ignored here.
            override fun onZoom(event: MapZoomEvent): Boolean { return false }
        })

        // 搜索列表事件
        searchAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            // A tap on a land result zooms to its first boundary with 50 dp padding; a tap on a
            // POI centres on its position at zoom 18.
            override fun onItemClick(view: View, position: Int) {
                val item = searchAdapter.getItem(position)
                item?.let {
                    val data = it.result
                    if (data is Land) {
                        data.gis?.bounds?.let {
                            // Only the first bound is used; an empty bounds list or a null gis
                            // makes the tap do nothing.
                            if (!it.isEmpty()) {
                                val points = it[0].points
                                val list = points.map { LatLng(it.lat, it.lng) }.toMutableList()
                                map.camera.zoomToBounds(list, uiHelper.dp2px(50f))
                            }
                        }
                    } else if (data is SearchPOI) {
                        try {
                            // The position text is split on commas with trailing empty pieces
                            // dropped, and index 0 is read as longitude and index 1 as latitude:
                            // "116.4,39.9" gives lat 39.9, lng 116.4.
                            val center = data.position.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                            // The point is converted from GCJ-02 to WGS-84 before it reaches the
                            // camera.
                            val target = JZLocationConverter.gcj02ToWgs84(JZLocationConverter.LatLng(center[1].toDouble(), center[0].toDouble()))

                            map.camera.zoomTo(18.0)
                            map.camera.setCenter(LatLng(target.latitude, target.longitude))
                        } catch (e: Exception) {
                            // A missing comma or a non-numeric part throws inside the try and is
                            // only printed, leaving the camera unchanged.
                            e.printStackTrace()
                        }

                    } else {}
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean { return false }

            // Only the menu button on a land result reacts; other child views and POI results are
            // ignored.
            override fun onItemChildClick(view: View, position: Int) {
                val searchResult = searchAdapter.getItem(position)
                if (searchResult != null) {
                    val any = searchResult.result
                    if (any is Land && view.id == R.id.mapping_ib_item_search_land_menu) { openLandMenu(any) }
                }
            }
        })

        // 地块OVERLAY事件
        multiLandOverlay.onLandClickListener = object : MultiLandOverlay.OnLandClickListener {
            // Tapping a land polygon opens its detail sheet.
            override fun onClick(land: Land) {
                openLandDetails(land)
            }
        }

        // LandListAdapter 事件
        landsAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            // A land without gis data runs UpdateLandDetailsTask and is not selected; one with gis
            // flips its selection, redraws the row, mirrors the change in multiLandOverlay by
            // fieldGuid and zooms to it.
            override fun onItemClick(view: View, position: Int) {
                val item = landsAdapter.getItemAt(position)
                item?.let {
                    if (it.gis == null) {
                        Task.singleTask(UpdateLandDetailsTask(item)).start()
                    } else {
                        with(landsAdapter) {
                            selector.setSelected(position, !selector.isSelected(position))
                            notifyItemChanged(position)
                            if (selector.isSelected(position)) {
                                multiLandOverlay.addSelected(it.fieldGuid)
                            } else {
                                multiLandOverlay.removeSelected(it.fieldGuid)
                            }
                        }
                        // The zoom happens even when the tap just deselected the land.
                        it.gis?.let { landBean -> zoomToRoute(landBean) }
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean { return false }

            // Any child view of a row opens the land menu.
            override fun onItemChildClick(view: View, position: Int) {
                val item = landsAdapter.getItemAt(position)
                item?.let { openLandMenu(it) }
            }
        })

        clusterManager.setOnClusterClickListener(object : OnClusterClickListener<DefaultClusterItem> {
            // Returning true from both callbacks marks the click as handled.
            override fun onClusterClick(marker: IMarker<DefaultClusterItem>, cluster: Cluster<out DefaultClusterItem>): Boolean {
                onClusterClick(marker)
                return true
            }

            override fun onClusterItemClick(marker: IMarker<DefaultClusterItem>): Boolean {
                this@LandsActivity.onClusterItemClick(marker)
                return true
            }
        })



        // 地块列表同步事件
        landsRl.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            // Shows the loading overlay, which syncMyLands updates and hides when the sync ends.
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                findViewById<LoadingFrameLayout>(R.id.mapping_vg_lands_loading).show()
                syncMyLands()
            }

            // Returning false means the list never loads more from here.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
    }

    /**
     * Opens or closes the land list; both directions are ignored while a slide is running.
     */
    private fun slideLandList(open: Boolean) {
        if (open) {
            slideUpLandList()
        } else {
            slideDownLandList()
        }
    }

    /**
     * Moves the summary bar from the closed-board offset back to 0 over 600 ms, or at once when
     * animate is false, as on the first resume.
     */
    private fun slideUpSummary(animate: Boolean=true) {
        if (animate) {
            val animator = ObjectAnimator.ofFloat(getMinBoardHeight(), 0.0f)
            animator.duration = 600
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                findViewById<LinearLayout>(R.id.vg_summary).translationY = value
            }
            animator.start()
        } else {
            findViewById<LinearLayout>(R.id.vg_summary).translationY = 0f
        }
    }

    /**
     * Pushes the summary bar down by the closed-board offset using the animator's default 300 ms
     * duration.
     */
    private fun slideDownSummary() {
        val animator = ObjectAnimator.ofFloat(0.0f, getMinBoardHeight())
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            findViewById<LinearLayout>(R.id.vg_summary).translationY = value
        }
        animator.start()
    }

    /**
     * The summary goes down while the list content rises from the open-board offset to 0; at the
     * start the summary is hidden, and at the end the action menu is shown and the map resized.
     */
    private fun slideUpLandList() {
        if (sliding) return
        slideDownSummary()
        val start = getMaxBoardHeight()
        val end = 0.0f
        val animator = ObjectAnimator.ofFloat(start, end)
        Log.d("XYQ", "slideUp, start: $start, end: $end")
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            contentCtn.translationY = value
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                sliding = false
                showLandList = true
                // The action menu slot, which searchNew also uses for the search bar, becomes
                // visible only once the list is fully open.
                findViewById<ConstraintLayout>(R.id.mapping_vg_lands_action_menu).visibility = View.VISIBLE
                // Resizing after the animation lets toggleMap measure the list container at its
                // final screen position, so the map stops at the list's top edge.
                toggleMap(false)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                sliding = true
                findViewById<LinearLayout>(R.id.vg_summary).visibility = View.GONE
            }
        })

        animator.start()
    }

    /**
     * The map is enlarged before the animation, the summary bar slid back up, and the list content
     * moved from 0 to the open-board offset; when animate is false the same end position is set at
     * once, without resizing the map or touching the flags.
     */
    private fun slideDownLandList(animate: Boolean = true) {
        if (sliding) {
            return
        }
        if (animate) {
            toggleMap(true)
            slideUpSummary()
            val start = 0.0f
            val end = getMaxBoardHeight()
            val animator = ObjectAnimator.ofFloat(start, end)
            Log.d("XYQ", "slideDown, start: $start, end: $end")
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                contentCtn.translationY = value
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    sliding = false
                    showLandList = false
                    // The summary bar returns only at the end, so it never shows over the list
                    // mid-slide.
                    findViewById<LinearLayout>(R.id.vg_summary).visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {
                    sliding = true
                }
            })

            animator.start()
        } else {
            // Used by onResume's first run to start with the list collapsed.
            contentCtn.translationY = getMaxBoardHeight()
            findViewById<LinearLayout>(R.id.vg_summary).visibility = View.VISIBLE
            slideUpSummary(false)
        }
    }

    // open land details
    private fun openLandDetails(land: Land) {
        // Returns if a detail sheet is already added; otherwise the land is highlighted and the
        // map redrawn before the isShowingLandDetails check, so the highlight is applied even when
        // that flag then stops a second sheet.
        val fragmentKit = fragmentKit
        val simpleName = LandDetailsSheetDialogFragment::class.java.simpleName
        val dialogFragment = fragmentKit.findFragment(simpleName)
        if (dialogFragment != null && dialogFragment.isAdded) {
            return
        }
        multiLandOverlay.addSelected(land.fieldGuid)
        map.invalidate()

        if (isShowingLandDetails)
            return
        // The flag blocks a second sheet between show() and the fragment being added; each
        // callback below clears it.
        isShowingLandDetails = true

        val fragment = LandDetailsSheetDialogFragment()
        fragment.land = land
        fragment.onLandEditAction = object : LandDetailsSheetDialogFragment.OnLandEditAction {
            // Menu and assign close the sheet and hand over to openLandMenu or assignToContract.
            override fun onOpenLandMenu(land: Land) {
                fragment.dismiss()
                isShowingLandDetails = false
                openLandMenu(land)
            }

            override fun onLandAssign(land: Land) {
                fragment.dismiss()
                // The assign dialog takes the container guid, as it does from the land menu.
                assignToContract(arrayListOf(land.containerFieldGuid))
                isShowingLandDetails = false
            }

            // Closing the sheet clears every highlight and every list selection, not just this
            // land's.
            override fun onDismiss() {
                isShowingLandDetails = false
                multiLandOverlay.clearSelected()
                landsAdapter.selector.clearSelections()
            }
        }
        fragment.show(supportFragmentManager, LandDetailsSheetDialogFragment::class.java.simpleName)
    }

    /**
     * One Runnable instance, so removeCallbacks in updateMultiLandOverlay can cancel the pending
     * run.
     */
    private var mapScrollFinishCallback: Runnable = MapScrollFinishRunnable(this)

    // update lands
    private fun updateMultiLandOverlay() {
        // Below zoom 15 nothing is scheduled; from 15 up each call cancels the pending run and
        // schedules a new one 300 ms later, so scroll events at 0, 100 and 200 ms lead to a single
        // run at 500 ms.
        if (map.getZoom() < 15) {
            return
        }
        val handler = uiHelper.handler
        handler.removeCallbacks(mapScrollFinishCallback)
        handler.postDelayed(mapScrollFinishCallback, 300)
    }

    /**
     * Set by the new-land dialog's create callback and consumed by onResume, which clears it and
     * scrolls the list to the top.
     */
    private var isNewLand = false

    /**
     * True from the moment a detail sheet is requested until one of its callbacks runs.
     */
    private var isShowingLandDetails = false

    fun isNewLand() = isNewLand
    fun setNewLand(isNew: Boolean) {
        isNewLand = isNew
    }

    // local data search
    private var isSearching = false
    /**
     * Enters search mode: pull-to-refresh is disabled, the land overlay swapped for the search
     * overlay, isSearching set so updateCluster keeps markers away, current markers removed, and
     * the search bar put in the action menu slot.
     */
    private fun searchNew() {
        landsRl.setPullDownRefreshEnable(false)
        multiLandOverlay.setVisible(false)
        searchResultOverlay.setVisible(true)
        isSearching = true
        // Clearing then clustering removes the markers now on the map.
        clusterManager.clearItems()
        clusterManager.cluster()
        val fragment = SearchBarFragment()
        fragment.onKeywordAction = object : SearchBarFragment.OnKeywordAction {
            override fun onKeywordChange(keyword: String) {}

            override fun onSearchKeyword(keyword: String) {
                searchKeyword(keyword)
            }

            override fun onSearchClose() {
                // Closing restores the normal list: landsAdapter goes back on the RecyclerView,
                // refresh is re-enabled, results are emptied from the adapter and from the overlay
                // (only if its data is a MutableList), and updateCluster brings markers back at
                // cluster zoom levels.
                val view = findViewById<RecyclerView>(R.id.rv_lands)
                with(view) {
                    adapter = landsAdapter
                }
                landsRl.setPullDownRefreshEnable(true)

                searchAdapter.clear()
                multiLandOverlay.setVisible(true)
                searchResultOverlay.setVisible(false)
                (searchResultOverlay.data as? MutableList)?.clear()
                isSearching = false
                updateCluster()
            }
        }
        // The search bar takes the action menu slot through fragmentKit, replacing whatever
        // fragment was there.
        fragmentKit.replaceFragment(R.id.mapping_vg_lands_action_menu, fragment)
        // Reassigning the container's own layout params makes the view request a new layout pass.
        findViewById<FrameLayout>(R.id.mapping_vg_lands_map_container).layoutParams = findViewById<FrameLayout>(
            R.id.mapping_vg_lands_map_container
        ).layoutParams
    }


    /**
     * Wraps the keyword in % on both sides, so "farm" becomes "%farm%", and passes both the
     * wrapped and the raw keyword to SearchKeywordQuery; results go to SearchResultsHandler along
     * with the loading dialog, and a failure shows a toast.
     */
    private fun searchKeyword(key: String) {
        val keyWord = "%$key%"
        val dialog = Dialogs.loading(R.string.mapping_searching).show(supportFragmentManager)
        // Old results are cleared before the query starts so they never mix with new ones.
        searchAdapter.clear()

        Task.singleTask(SearchKeywordQuery(keyWord,key))
            .success(SearchResultsHandler(this,dialog)).error {
                kit.showToast(getString(R.string.mapping_search_fail))
            }.start()


    }

    // 更新禁飞区
    private fun updateNoFlyAreaOverlay() {
        // Finds the no-fly areas at the current map centre and redraws the overlay with them.
        val center = map.getCenter()
        val noFlyAreas =
            NoFly.getManager().findAreas(center.getLatitude(), center.getLongitude())
        newNoFlyAreaOverlay.areas = noFlyAreas
        map.invalidate()
    }

    // 切换地图大小
    private fun toggleMap(expend: Boolean) {
        // Sets the map container's height to the screen-space distance from its top to a reference
        // view: the summary bar when expend is true, the land list container otherwise. With the
        // map top at y=100 and the summary at y=900 the map becomes 800 px tall.
        val mapContainer = findViewById<FrameLayout>(R.id.mapping_vg_lands_map_container)
        val layoutParams = mapContainer.layoutParams
        //父类地图视图距离顶部的起始距离
        val mapTopCoordinate = IntArray(2)
        //子类view距离顶部的视图区域距离
        val viewCoordinate = IntArray(2)
        if (expend) {
            findViewById<FrameLayout>(R.id.mapping_vg_lands_map_container).getLocationOnScreen(mapTopCoordinate)
            findViewById<LinearLayout>(R.id.vg_summary).getLocationOnScreen(viewCoordinate)
            // Both branches use on-screen positions, so the result depends on the views having
            // been laid out.
            layoutParams.height = viewCoordinate[1] - mapTopCoordinate[1]
        } else {
            findViewById<FrameLayout>(R.id.mapping_vg_lands_map_container).getLocationOnScreen(mapTopCoordinate)
            findViewById<LinearLayout>(R.id.vg_land_list).getLocationOnScreen(viewCoordinate)
            layoutParams.height = viewCoordinate[1] - mapTopCoordinate[1]
        }
        // Assigning the params back applies the new height.
        findViewById<FrameLayout>(R.id.mapping_vg_lands_map_container).layoutParams = layoutParams
    }

    /**
     * Open-board height as a float; it is the list content's offset when collapsed.
     */
    private fun getMaxBoardHeight() =
        uiHelper.getDimens(R.dimen.mapping_lands_content_height_open).toFloat()

    /**
     * Closed-board height; it is the summary bar's offset when pushed down.
     */
    private fun getMinBoardHeight() =
        uiHelper.getDimens(R.dimen.mapping_lands_content_height_close)

    /**
     * Takes the current camera position, sets zoom 18 and the last known fix as target, and
     * applies it, so other camera fields carry over.
     */
    private fun setMyLocation() {
        val location: Location = locationManager.getLastLocation()
        val position: CameraPosition = map.getCameraPosition()
        position.setZoom(18.0)
        position.setTarget(LatLng(location.lat, location.lng))
        map.getCamera().newCameraPosition(position)
    }

    //多地块模式退出
    internal fun onMultiLandEditClose() {
        // Switching the adapter back to mode 1 and rebinding every row undoes what
        // onMultiLandsEditOpen set with mode 2.
        with(landsAdapter) {
            setSelectedMode(1)
            notifyDataSetChanged()
        }
        val height = multiModeContextMenuCtn.height
        // Shrinks the action container from its current height to 0; only at the end are the menu
        // button restored and the action bar and container hidden.
        val animator = ObjectAnimator.ofInt(height, 0)
        animator.addUpdateListener { animation ->
            multiModeContextMenuCtn.layoutParams = multiModeContextMenuCtn.layoutParams.apply {
                this.height = animation.animatedValue as? Int ?: 0
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<ImageButton>(R.id.mapping_ib_lands_menu).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.mapping_btn_multi_land_actionbar).visibility = View.GONE
                multiModeContextMenuCtn.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
        animator.start()

    }

    //多地块模式开启
    private fun onMultiLandsEditOpen() {
        //设置地块列表多选模式
        with(landsAdapter) {
            // Mode 2 is reverted by onMultiLandEditClose; notifyDataSetChanged rebinds every row
            // under the new mode.
            setSelectedMode(2)
            notifyDataSetChanged()
        }
        // Height 0 before becoming visible, so the container grows from nothing in the animation
        // below.
        multiModeContextMenuCtn.layoutParams =
            multiModeContextMenuCtn.layoutParams.apply { height = 0 }
        multiModeContextMenuCtn.visibility = View.VISIBLE

        //上传按钮
        multiModeContextMenuCtn.findViewById<Button>(R.id.mapping_btn_land_multi_upload)
            .setOnClickListener(object : View.OnClickListener {
                // Checks every selected land before anything is sent and stops at the first
                // failure with a toast naming the land, so one bad land blocks the whole batch;
                // the checks match uploadLand(Land).
                override fun onClick(v: View) {
                    // With no rows selected nothing is checked or sent.
                    if (landsAdapter.selector.getSelectedCount() <= 0) {
                        kit.showToast(getString(R.string.mapping_lands_upload_error_none_selected))
                        return
                    }

                    val positions = landsAdapter.selector.getSelectedPositions() //选中地块
                    for (i in positions) {
                        val item = landsAdapter.getItemAt(i)
                        // A selected position that no longer has an item rejects the batch with
                        // the missing-gis message.
                        if (item == null) {
                            kit.showToast(getString(R.string.mapping_lands_upload_error_none_gis))
                            return
                        }
                        val gis = item.gis
                        if (gis == null) {
                            kit.showToast(getString(R.string.mapping_lands_upload_error_none_gis))
                            return
                        }
                        val bounds = gis.bounds
                        val landName = gis.name
                        if (bounds == null || bounds.isEmpty()) {
                            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_none_bounds, landName))
                            return
                        }
                        // Here the first bound must have at least 3 points, as for a single
                        // upload.
                        if (bounds.get(0).points.size < 3) {
                            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_less_bounds, landName))
                            return
                        }
                        val landType = item.type
                        // Standard lands need at least one reference line, spot lands need records
                        // each with points, custom lands need records each with points and name
                        // the empty record's id, and any other type is rejected.
                        if (landType == LandEnum.STANDER.type) { // 标准地块
                            val referenceLines = gis.extends.reference_lines
                            if (referenceLines == null || referenceLines.isEmpty()) {
                                kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_lack_reference_line, landName))
                                return
                            }
                        } else if (landType == LandEnum.SPOT.type) { // 标点地块
                            val records = gis.records
                            if (records == null || records.isEmpty()) {
                                kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_lack_spot, landName))
                                return
                            }
                            for (record in records) {
                                if (record.points.isEmpty()) {
                                    kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_empty_spot, landName))
                                    return
                                }
                            }
                        } else if (landType == LandEnum.CUSTOM.type) { // 自定义地块
                            val records = gis.records
                            if (records == null || records.isEmpty()) {
                                kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_lack_segment, landName))
                                return
                            }
                            for (record in records) {
                                if (record.points.isEmpty()) {
                                    kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_empty_segment, landName, record.id))
                                    return
                                }
                            }
                        } else {
                            kit.showToast(getString(R.string.mapping_lands_upload_error_unknown_land_type))
                            return
                        }
                    }
                    //上传地块
                    uploadMultiLand()
                    // Runs after uploadMultiLand has already read the selected positions, so
                    // closing multi-edit does not change which lands are sent.
                    onMultiLandEditClose()
                }
            })

        //删除按钮
        multiModeContextMenuCtn.findViewById<Button>(R.id.mapping_btn_land_multi_delete).setOnClickListener(MultiLandsDeleteClickListener(this))

        // Assigning needs every selected land to have SYNC status. The loop stops at the first
        // that does not, including a position with no item, so with three selected and the second
        // unsynced nothing is assigned and a toast explains why.
        multiModeContextMenuCtn.findViewById<Button>(R.id.mapping_btn_land_multi_assign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (landsAdapter.selector.getSelectedCount() <= 0) {
                    kit.showToast(getString(R.string.mapping_lands_none_selected))
                    return
                }

                val positions = landsAdapter.selector.getSelectedPositions()
                val list = ArrayList<String>()
                var allUploaded = true
                for (i in positions) {
                    val land = landsAdapter.getItemAt(i)
                    allUploaded = allUploaded && land?.status == LandStatusEnum.SYNC.type
                    if (!allUploaded) {
                        break
                    }
                    // A land with a null containerFieldGuid passes the check but is left out of
                    // the list.
                    land?.containerFieldGuid?.let {
                        list.add(it)
                    }
                }
                if (allUploaded) {
                    assignToContract(list)
                    onMultiLandEditClose()
                } else {
                    kit.showToast(getString(R.string.mapping_lands_assign_error_not_uploaded))
                }
            }
        })

        //出现动画
        val height = uiHelper.getDimens(R.dimen.mapping_button_height).toInt()
        // Grows the action container from 0 to one button height, then shows the action bar and
        // hides the lands menu button.
        val animator = ObjectAnimator.ofInt(0, height)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            multiModeContextMenuCtn.layoutParams = multiModeContextMenuCtn.layoutParams.apply { this.height = value }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                findViewById<ConstraintLayout>(R.id.mapping_btn_multi_land_actionbar).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.mapping_ib_lands_menu).visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        })
        animator.start()
    }

    /**
     * 上传多地块
     */
    private fun uploadMultiLand() {
        // Sends the fieldGuids of all selected lands in one call, skipping positions with no item
        // or a null guid.
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_uploading_land)).show(supportFragmentManager)
        val list = ArrayList<String>()
        val positions = landsAdapter.selector.getSelectedPositions()
        for (i in positions) {
            val landBean = landsAdapter.getItemAt(i)
            landBean?.fieldGuid?.let { list.add(it) }
        }
        val data = landViewModel.uploadMultiLand(list)
        data.observe(this@LandsActivity, object : Observer<RequestResult<Any>> {

            override fun onChanged(t: RequestResult<Any>?) {
                // A null result or null state is ignored.
                val state = t?.state ?: return
                when (state) {
                    RequestState.SUCCESS -> {
                        // A successful upload starts a refresh, which re-syncs through the refresh
                        // delegate.
                        landsRl.beginRefreshing()
                        if (dialog.isAdded) {
                            dialog.dismiss()
                        }
                    }
                    RequestState.FAIL -> {
                        if (dialog.isAdded) {
                            dialog.dismiss()
                        }
                        val throwable = t.throwable
                        when(throwable) {
                            is AuthApiException -> MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                            else -> {
                                val error = ExceptionMessage.getMessage(throwable!!)
                                kit.showToast(error)
                            }
                        }
                    }

                    else -> {}
                }
            }
        })
    }

    private fun onClusterItemClick(marker: IMarker<out DefaultClusterItem>) {
        // Only SimpleLand markers react; the land is fetched by ClusterItemClickQuery and, on
        // success, its gis value is parsed into a LandBean with Gson.
        val data = marker.data
        if (data is SimpleLand) {
            Task.singleTask(ClusterItemClickQuery(data))
                .success { landV5Data ->
                    landV5Data?.gis?.let { gis ->
                        try {
                            val bounds = GsonFactory.gson.fromJson(gis, LandBean::class.java).bounds
                            // An empty bounds list leaves the camera unchanged.
                            if(bounds.isNotEmpty()){
                                val bound = bounds[0]
                                // Zooms only when the first bound has at least 3 points, with 50
                                // dp padding; a parse error is printed and the camera stays.
                                if(bound.points.size>=3){
                                    val list = mutableListOf<LatLng>()
                                    for (pot in bound.points) {
                                        list.add(LatLng(pot.lat, pot.lng))
                                    }
                                    map.camera.zoomToBounds(list,uiHelper.dp2px(50f))
                                }
                            }
                        }catch (ex : Exception){
                            ex.printStackTrace()
                        }
                    }
                }.start()
        }
    }

    /**
     * Zooms to fit every item position in the tapped cluster with 80 dp padding, then re-clusters
     * for the new zoom.
     */
    private fun onClusterClick(marker: IMarker<out DefaultClusterItem>) {
        val cluster = marker.cluster
        cluster?.let {
            val items = it.items
            val list = ArrayList<LatLng>()
            for (item in items) {
                val position = item.position
                val latLng = LatLng(position.latitude, position.longitude)
                list.add(latLng)
            }
            map.camera.zoomToBounds(list,uiHelper.dp2px(80f))
            clusterManager.cluster()
        }
    }

    /**
     * Opens the sort popup once; its height is the open-board height less the draggable action bar
     * height, e.g. 600 − 48 = 552 px.
     */
    private fun toggleLandsFilter() {
        if (landFilterPopupWindow != null) {
            return
        }
        landFilterPopupWindow = LandFilterPopupWindow(applicationContext)
        val pwHeight = uiHelper.getDimens(R.dimen.mapping_lands_content_height_open).toInt()-uiHelper.getDimens(R.dimen.mapping_draggable_actionbar_height).toInt()
        landFilterPopupWindow?.setHeight(pwHeight)
        // Each choice sets landOrder and reruns fillData; creation and modification order also
        // update the label, while the distance choice sets the creation order and keeps the
        // current label.
        landFilterPopupWindow?.callBack = object : LandFilterPopupWindow.CallBack {
            override fun onCreateAtSelected() {
                landFilter.landOrder = "create_at"
                landsFilterTv.text = getString(R.string.mapping_land_order_create_at)
                fillData()
            }

            override fun onModifyAtSelected() {
                landFilter.landOrder = "modify_at"
                landsFilterTv.text = getString(R.string.mapping_land_order_update_at)
                fillData()
            }

            override fun onDistanceSelected() {
                landFilter.landOrder = "create_at"
                fillData()
            }
        }
        // LandFilterDismissListener handles the popup's dismissal.
        landFilterPopupWindow?.setOnDismissListener(LandFilterDismissListener(this))

        showAsDropDown(landFilterPopupWindow as PopupWindow, draggableVg, 0, 0)
    }

    /**
     * On API 24 and above the popup height is replaced by the space below the anchor's visible
     * bottom, overriding the height set earlier: a 1920 px screen with the anchor ending at 700
     * gives 1220 px. Below API 24 the earlier height stays.
     */
    private fun showAsDropDown(pw: PopupWindow, anchor: View, xOff: Int, yOff: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // The space below is the display height minus the bottom of the anchor's visible rect.
            val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
            pw.height = h

            pw.showAsDropDown(anchor, xOff, yOff)
        } else {
            pw.showAsDropDown(anchor, xOff, yOff)
        }
    }

    /**
     * Two-item menu; clicks are matched by comparing titles to the same string resources, so the
     * two titles must differ.
     */
    private fun openLandsMenu() {
        val fragment = MenuDialogFragment()
        fragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_multi_select, uiHelper.getString(R.string.mapping_common_multi_edit)))
        fragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_refresh, uiHelper.getString(R.string.mapping_common_refresh)))
        fragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                val title = menuItem.title
                if (title == getString(R.string.mapping_common_multi_edit)) {
                    onMultiLandsEditOpen()
                } else if (title == getString(R.string.mapping_common_refresh)) {
                    landsRl.beginRefreshing()
                }
            }
        }
        fragment.show(supportFragmentManager, "lands")
    }

    internal fun newLand() {
        // The dialog receives the current map centre and zoom as lat, lng and level, and a create
        // marks isNewLand so the next onResume scrolls the list to the top.
        val center = map.getCenter()
        val zoom = map.getCameraPosition().getZoom()
        val fragment = NewLandDialogFragment()
        fragment.onLandCreateListener = object : NewLandDialogFragment.OnLandCreateListener {
            override fun onLandCreate() {

                setNewLand(true)
            }
        }
        val bundle = Bundle()
        bundle.putDouble("lat", center.getLatitude())
        bundle.putDouble("lng", center.getLongitude())
        bundle.putDouble("level", zoom)
        fragment.arguments = bundle
        fragment.show(supportFragmentManager)
    }

    private fun calculateLandSummary() {
        // Each call starts a new plain Thread, so the summary work runs off the main thread and
        // calls can overlap.
        Thread(LandSummaryRunnable(this)).start()
    }


    private fun fillData() {
        // Stops the old query from feeding the adapter before the new one is observed.
        queryLand?.removeObservers(this)

        queryLand = landViewModel.queryLand(landFilter)
        queryLand?.observe(this, object : Observer<PagedList<Land>> {
            override fun onChanged(data: PagedList<Land>?) {
                // Each delivered list decides the empty image and is handed to the adapter.
                noDataIv.visibility = if (data == null || data.isEmpty()) View.VISIBLE else View.GONE
                landsAdapter.submitList(data)
            }
        })
        // This check runs before the new query delivers, so it reflects the adapter's current
        // list, and the observer above corrects it once data arrives.
        val list = landsAdapter.getCurrentList()
        noDataIv.visibility = if (list == null || list.isEmpty()) View.VISIBLE else View.GONE
        // Each new order starts the list at the top.
        findViewById<RecyclerView>(R.id.rv_lands).scrollToPosition(0)
    }

    //监听用户返回建 两次返回 退出app
    private var TOUCH_TIME = (0).toLong()
    /**
     * A second back press within 2000 ms finishes; a press at t shows a toast, a press at t+1500
     * exits, one at t+2500 only shows the toast again and restarts the window. TOUCH_TIME starts
     * at 0, so the first press always just toasts.
     */
    private val WAIT_TIME = 2000.toLong()

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Only a gap strictly under WAIT_TIME exits.
        if (currentTime - TOUCH_TIME < WAIT_TIME) {
            super.onBackPressed()
        } else {
            TOUCH_TIME = currentTime
            kit.showToast(getString(R.string.mapping_one_more_press_to_exit_app))
        }
    }

    /**
     * The dialog receives container field guids, not field guids.
     */
    private fun assignToContract(containerFieldGuids: List<String>) {
        val fragment = AssignToContractDialogFragment()
        fragment.landGuids.addAll(containerFieldGuids)
        fragment.show(supportFragmentManager)
    }

    private fun onOpenRenameLandDialog(land: Land) {
        val dialog = EditTextDialog()
        // The message is a single space, and the text starts as the current name; applying renames
        // by fieldGuid.
        dialog.message = " "
        dialog.title = getString(R.string.mapping_dialog_title_rename_land)
        dialog.text = land.name
        dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                renameLand(land.fieldGuid, text)
            }
        })
        dialog.show(supportFragmentManager)
    }

    private fun syncMyLands() {
        // A fresh CallState is registered so onStop can cancel this sync.
        val state = CallState()
        callStates.add(state)
        // The LiveData is observed with this activity as owner, so updates stop reaching it once
        // the activity is destroyed.
        landViewModel.syncLands(state).observe(this, object : Observer<RequestResult<Boolean>> {
            override fun onChanged(data: RequestResult<Boolean>?) {
                // A null result or state is skipped without touching the loading view.
                val resutlState = data?.state ?: return
                when (resutlState) {
                    RequestState.LOADING -> {
                        // While loading, the overlay message shows state.remain from the CallState
                        // passed to syncLands.
                        val message =
                            uiHelper.getString(R.string.mapping_lands_remain_to_load, state.remain)
                        findViewById<LoadingFrameLayout>(R.id.mapping_vg_lands_loading).setMessage(message)
                    }

                    RequestState.SUCCESS -> {
                        landsRl.endRefreshing()
                        // A finished sync reschedules the land overlay refresh (only from zoom 15
                        // up) and recomputes the summary counts.
                        updateMultiLandOverlay()
                        findViewById<LoadingFrameLayout>(R.id.mapping_vg_lands_loading).hide()
                        // Removing the state here keeps callStates to the syncs still running.
                        callStates.remove(state)

                        calculateLandSummary()
                    }

                    // Failure also ends refreshing and unregisters the state, then routes auth
                    // errors to re-login and shows other errors as a toast.
                    RequestState.FAIL -> {
                        landsRl.endRefreshing()
                        callStates.remove(state)
                        findViewById<LoadingFrameLayout>(R.id.mapping_vg_lands_loading).hide()
                        val throwable = data.throwable
                        if (throwable is AuthApiException) {
                            MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                        } else {
                            val message = ExceptionMessage.getMessage(data.throwable!!)
                            kit.showToast(message)
                        }
                    }
                }
            }
        })
    }

    private fun renameLand(landGuid: String, name: String) {
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_updating_land)).show(supportFragmentManager)

        // On success the lands are synced again so the list shows the new name.
        landViewModel.renameLand(landGuid, name).observe(this, object : Observer<RequestResult<Any>> {
            override fun onChanged(data: RequestResult<Any>?) {
                val state = data?.state ?: return
                when (state) {
                    RequestState.LOADING -> {
                    }
                    RequestState.SUCCESS -> {
                        if (dialog.isAdded) dialog.dismiss()
                        syncMyLands()
                    }
                    RequestState.FAIL -> {
                        if (dialog.isAdded) dialog.dismiss()
                        if (data.throwable is AuthApiException) {
                            val throwable = data.throwable
                            MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                        } else {
                            val message = ExceptionMessage.getMessage(data.throwable!!)
                            kit.showToast(message)
                        }
                    }
                }
            }

        })
    }

    /**
     * 删除地块
     */
    fun onConfirmDeleteLand(land: Land) {
        // Confirm dialog naming the land; only Yes calls deleteLand, and both buttons dismiss it.
        val confirmDialogFragment = ConfirmDialogFragment().apply {
            setIcon(R.drawable.xdk_ic_warning)
            setMessage(uiHelper.getString(R.string.mapping_lands_confrim_to_delete_land, land.name))
            setCallback(object : DialogActionCallback {
                // The delete starts first; the dialog is dismissed right after.
                override fun onYes(dialogFragment: XDialogFragment?) {
                    deleteLand(land)
                    dialogFragment?.dismiss()
                }

                override fun onNo(dialogFragment: XDialogFragment?) {
                    dialogFragment?.dismiss()
                }
            })
        }
        confirmDialogFragment.show(supportFragmentManager)
    }

    /**
     * 删除地块
     */

    private fun deleteLand(land: Land) {
        val fieldGuid = land.fieldGuid

        // The observer removes itself at the first SUCCESS or FAIL, so it handles exactly one
        // outcome; success re-syncs, recomputes the summary and closes the dialog.
        val data = landViewModel.deleteLand(fieldGuid)
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_deleting_land)).show(supportFragmentManager)
        data.observe(this, object : Observer<RequestResult<Boolean>> {
            override fun onChanged(rData: RequestResult<Boolean>?) {
                val state = rData?.state ?: return
                when (state) {
                    RequestState.SUCCESS -> {
                        // Removing observers first means a later emission from the same LiveData
                        // cannot start another sync.
                        data.removeObservers(this@LandsActivity)
                        syncMyLands()
                        calculateLandSummary()
                        dialog.dismiss()
                    }

                    RequestState.FAIL -> {
                        data.removeObservers(this@LandsActivity)
                        dialog.dismiss()
                        val throwable = rData.throwable
                        if (throwable is AuthApiException) {
                            MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                        } else {
                            val message = ExceptionMessage.getMessage(throwable!!)
                            kit.showToast(message)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Deletes every selected land through one view-model call, skipping positions with no item,
     * with the same single-outcome observer pattern as deleteLand.
     */
    internal fun deleteMultiLand() {
        val list = ArrayList<Land>()
        val positions = landsAdapter.selector.getSelectedPositions()
        for (i in positions) {
            val landBean = landsAdapter.getItemAt(i)
            landBean?.let { list.add(it) }
        }

        // The list is built from the selection at call time.
        val data = landViewModel.deleteMultiLand(list)
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_deleting_land)).show(supportFragmentManager)
        data.observe(this@LandsActivity, object : Observer<RequestResult<Any>> {
            override fun onChanged(rData: RequestResult<Any>?) {
                val state = rData?.state ?: return
                when (state) {
                    RequestState.SUCCESS -> {
                        data.removeObservers(this@LandsActivity)
                        syncMyLands()
                        calculateLandSummary()
                        dialog.dismiss()
                    }

                    RequestState.FAIL -> {
                        data.removeObservers(this@LandsActivity)
                        dialog.dismiss()
                        val throwable = rData.throwable
                        if (throwable is AuthApiException) {
                            MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                        } else {
                            val message = ExceptionMessage.getMessage(throwable!!)
                            kit.showToast(message)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    private fun uploadLand(fieldGuid: String) {
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_uploading_land)).show(supportFragmentManager)
        // Success shows a toast and re-syncs; the dialog is dismissed only if still added.
        landViewModel.uploadLand(fieldGuid).observe(this, object : Observer<RequestResult<SaveLandBean>> {

            override fun onChanged(rData: RequestResult<SaveLandBean>?) {
                val state = rData?.state ?: return
                when (state) {
                    RequestState.SUCCESS -> {
                        kit.showToast(getString(R.string.mapping_lands_upload_success))
                        syncMyLands()
                        if (dialog.isAdded) {
                            dialog.dismiss()
                        }
                    }

                    RequestState.FAIL -> {
                        if (dialog.isAdded) {
                            dialog.dismiss()
                        }
                        val throwable = rData.throwable
                        if (throwable is AuthApiException) {
                            MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                        } else {
                            val message = ExceptionMessage.getMessage(rData.throwable!!)
                            kit.showToast(message)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    private fun shareLand(land: Land) {
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_share_requesting)).show(supportFragmentManager)
        // Calls the share API directly rather than through LandViewModel, with the access token, a
        // literal "1" and a JSON array holding this land's container guid, e.g. ["g1"];
        // ShareLandHandler gets the dialog and land on success.
        val agriApi = CloudManager.getAgriApi()
        val accessToken = AccountManager.getInstance().user.accessToken
        val land_guids = arrayOf(land.containerFieldGuid)
        val landGuidsJson = GsonFactory.gson.toJson(land_guids)
        val call = agriApi.share(accessToken, "1", landGuidsJson)
        // On error the dialog is closed if still added, then auth errors go to re-login and others
        // to a toast.
        XARequest(call).onSuccess(ShareLandHandler(this,dialog,land)).onError { t ->
                if (dialog.isAdded) dialog.dismiss()
                if (t is AuthApiException) {
                    MappingLoginHelper.checkNeedReLogin(this, t)
                } else {
                    val message = ExceptionMessage.getMessage(t)
                    kit.showToast(message)
                }
            }.enqueue()
    }

    /**
     * Builds a seven-item menu; the Boolean given to four items comes from the land's status:
     * update when it is not INIT, upload when it is not SYNC, assign and share when it is SYNC.
     */
    private fun openLandMenu(land: Land) {
        val landStatus = land.status
        // Status is read once when the menu is built.
        val uploadedLand = landStatus == LandStatusEnum.SYNC.type

        val fragment = MenuDialogFragment()
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_edit,
                uiHelper.getString(R.string.mapping_common_edit)
            )
        )
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_refresh,
                land.status != LandStatusEnum.INIT.type,
                uiHelper.getString(R.string.mapping_common_update)
            )
        )
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_upload,
                !uploadedLand,
                uiHelper.getString(R.string.mapping_common_upload)
            )
        )
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_assign,
                uploadedLand,
                uiHelper.getString(R.string.mapping_common_assign)
            )
        )
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_share,
                uploadedLand,
                uiHelper.getString(R.string.mapping_common_share)
            )
        )
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_rename,
                uiHelper.getString(R.string.mapping_common_rename)
            )
        )
        fragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_delete,
                uiHelper.getString(R.string.mapping_common_delete)
            )
        )
        // Clicks are matched by title text, so each title must be unique.
        fragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                val title = menuItem.title
                if (title == getString(R.string.mapping_common_edit)) { // edit
                    goRecord(land.fieldGuid)
                } else if (title == getString(R.string.mapping_common_update)) { // update
                    onUpdateLandDetails(land)
                } else if (title == getString(R.string.mapping_common_share)) {
                    shareLand(land)
                } else if (title == getString(R.string.mapping_common_upload)) { // upload
                    uploadLand(land)
                } else if (title == getString(R.string.mapping_common_assign)) { // assign
                    // The SYNC check is repeated at click time, so assigning an unsynced land only
                    // shows a toast.
                    if (land.status != LandStatusEnum.SYNC.type) {
                        kit.showToast(getString(R.string.mapping_lands_assign_error_not_uploaded))
                        return
                    }
                    assignToContract(arrayListOf(land.containerFieldGuid))
                } else if (title == getString(R.string.mapping_common_rename)) {
                    onOpenRenameLandDialog(land)
                } else if (title == getString(R.string.mapping_common_delete)) {
                    onConfirmDeleteLand(land)
                }
            }
        }
        fragment.show(supportFragmentManager, "custom land")
    }

    /**
     * Validates one land before uploading: it needs gis, a non-empty bounds list whose first bound
     * has at least 3 points, and type-specific data; for example a spot land whose records are A
     * with 3 points and B with none stops at B with the empty-spot toast.
     */
    private fun uploadLand(land: Land) {
        val gis = land.gis
        if (gis == null) {
            kit.showToast(getString(R.string.mapping_lands_upload_error_none_gis))
            return
        }

        val bounds = gis.bounds
        // A null or empty bounds list stops the upload with the land's name in the toast.
        if (bounds == null || bounds.isEmpty()) {
            kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_none_bounds, land.name))
            return
        }
        if (bounds.get(0).points.size < 3) {
            kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_less_bounds, land.name))
            return
        }

        val land_type = land.type
        if (land_type == LandEnum.STANDER.type) { // 标准地块
            val referenceLines = gis.extends.reference_lines
            if (referenceLines == null || referenceLines.isEmpty()) {
                kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_lack_reference_line, land.name))
                return
            }
            // Each valid type ends in the fieldGuid overload, which makes the request.
            uploadLand(land.fieldGuid)
        } else if (land_type == LandEnum.SPOT.type) { // 标点地块
            val records = gis.records
            if (records == null || records.isEmpty()) {
                kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_lack_spot, land.name))
                return
            }
            for (record in records) {
                if (record.points.isEmpty()) {
                    kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_empty_spot, land.name))
                    return
                }
            }
            uploadLand(land.fieldGuid)
        } else if (land_type == LandEnum.CUSTOM.type) { // 自定义地块
            val records = gis.records
            if (records == null || records.isEmpty()) {
                kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_lack_segment, land.name))
                return
            }
            for (record in records) {
                if (record.points.isEmpty()) {
                    kit.showToast(getUiHelper().getString(R.string.mapping_lands_upload_error_empty_segment, land.name, record.id))
                    return
                }
            }
            uploadLand(land.fieldGuid)
        } else {
            // Unknown types end here without any request.
            kit.showToast(getString(R.string.mapping_lands_upload_error_unknown_land_type))
        }
    }

    private fun onUpdateLandDetails(land: Land) {
        // Compares numeric status codes; a land whose status is below SYNC asks for confirmation
        // before its details are fetched, one at SYNC or above is fetched at once.
        if (land.status < LandStatusEnum.SYNC.type) {
            val fragment1 = ConfirmDialogFragment()
            // The dialog is shown before its icon, message and callback are set on it.
            fragment1.show(supportFragmentManager)
            fragment1.setIcon(R.drawable.xdk_ic_warning)
            fragment1.setMessage(getString(R.string.mapping_lands_confirm_to_update_the_changed_land))
            fragment1.setCallback(object : DialogActionCallback {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                    updateLandDetails(land.fieldGuid)
                }

                override fun onNo(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                }
            })
        } else {
            updateLandDetails(land.fieldGuid)
        }
    }

    private fun updateLandDetails(land_guid: String) {
        val dialog = Dialogs.loading(getString(R.string.mapping_lands_updating_land)).show(supportFragmentManager)
        // Success only closes the dialog and shows a toast; no sync follows.
        landViewModel.getLandDetails(land_guid).observe(this, object : Observer<RequestResult<Boolean>> {
            override fun onChanged(rData: RequestResult<Boolean>?) {
                val state = rData?.state ?: return
                when (state) {
                    RequestState.SUCCESS -> {
                        if (dialog.isAdded) {
                            dialog.dismiss()
                        }
                        kit.showToast(getString(R.string.mapping_lands_updated))
                    }

                    RequestState.FAIL -> {
                        if (dialog.isAdded) {
                            dialog.dismiss()
                        }
                        val throwable = rData.throwable
                        if (throwable is AuthApiException) {
                            MappingLoginHelper.checkNeedReLogin(this@LandsActivity, throwable)
                        } else {
                            val message = ExceptionMessage.getMessage(throwable!!)
                            kit.showToast(message)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    fun goRecord(guid: String) {
        val point = map.getCenter()
        val level = map.getCameraPosition().getZoom()
        // Opens MappingActivity for this land with edit type 1, passing the current map centre and
        // zoom as lat, lng and level.
        val intent = Intent(applicationContext, MappingActivity::class.java)
        intent.putExtra("land_guid", guid)
        intent.putExtra("land_edit_type", 1)
        intent.putExtra("lat", point.getLatitude())
        intent.putExtra("lng", point.getLongitude())
        intent.putExtra("level", level)
        startActivity(intent)
    }

    // Camera Zoom To Route
    private fun zoomToRoute(landBean: LandBean) {
        // Uses only the first bound; no bounds or no points leaves the camera where it is,
        // otherwise it fits all points with 80 dp padding.
        val landBounds = landBean.bounds
        if (landBounds.size <= 0) {
            return
        }
        val bounds = landBounds.get(0)
        val points = bounds.points
        if (points.size <= 0) {
            return
        }
        val list = ArrayList<LatLng>()
        for (point in points) {
            val pt = LatLng(point.lat, point.lng)
            list.add(pt)
        }

        map.camera.zoomToBounds(list,uiHelper.dp2px(80f))
    }

    override fun onStart() {
        super.onStart()

        // Sensors start here and stop in onStop, so location and heading updates run only while
        // the activity is visible.
        orientationProvider.onStart()
        locationManager.startLocation()
    }

    override fun onResume() {
        super.onResume()
        // After a 200 ms delay: recompute the summary, scroll to the top if a land was just
        // created, and resume mapHelper.
        kit.runDelay(object : Runnable {
            override fun run() {
                calculateLandSummary()
                if (isNewLand()) {
                    setNewLand(false)
                    findViewById<RecyclerView>(R.id.rv_lands).scrollToPosition(0)
                }
                mapHelper.onResume()
            }
        }, 200)

        // Collapses the list without animation on the first resume only, posted through postUI.
        postUI(this) {
            if (!firstSlide) {
                slideDownLandList(false)
                firstSlide = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // mapHelper is paused here and resumed in the delayed block of onResume.
        mapHelper.onPause()
    }

    override fun onStop() {
        locationManager.stopLocation()
        orientationProvider.onStop()
        // Every sync still running is marked cancelled and the list emptied before the activity
        // stops.
        for (state in callStates) {
            state.isCancel = true
        }
        callStates.clear()
        // Forces a map redraw after location and heading updates stop.
        map.invalidate()
        super.onStop()
    }

    override fun onDestroy() {
        // The map is disposed before super.onDestroy.
        map.dispose()
        super.onDestroy()
    }

    /**
     * Single Runnable instance, so updateCluster can cancel a pending run.
     */
    private var clusterCallback: Runnable = ClusterRunnable(this)
    private fun updateCluster() {
        // Markers show only at zoom 15 and below and never while searching; otherwise any markers
        // are cleared. At exactly zoom 15 both this and updateMultiLandOverlay schedule work.
        if (map.getZoom() > 15 || isSearching) {
            // Clearing and re-clustering happen only when markers exist, so repeated calls at high
            // zoom do no work.
            if (clusterManager.getMarkerCollection().markers.size > 0) {
                clusterManager.clearItems()
                clusterManager.cluster()
            }
            return
        }
        // 停止手指滑动0.5S才显示标点
        uiHelper.handler.removeCallbacks(clusterCallback)
        // Each call cancels the pending run and schedules a new one 500 ms out, so markers appear
        // half a second after the last scroll event.
        uiHelper.handler.postDelayed(clusterCallback, 500)
    }

    /**
     * Summary counts start at -1 until something assigns them.
     */
    var landCount = -1
    var standerLandCount = -1
    var spotLandCount = -1
    var customLandCount = -1
}
