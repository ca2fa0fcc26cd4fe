/*
 * Lets the user cut the surveyed land by dropping points at the map centre into a split line, then
 * committing that line so the host splits the land and rebuilds routes. The host activity supplies
 * the map and manager and must implement both delegate interfaces. initView builds the split
 * overlay, a crosshair overlay and a floating done/cancel menu pinned to the MapView. onStart and
 * onStop swap those overlays in and out around the survey overlay. The pick, cancel, done and
 * clear handlers all share the line being edited in splitLine.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.CrossHairMapOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SplitLandOverlay
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.model.DirectLine
import com.ralranix.agri.mapping.model.SplitLine
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.server.ServerRegistry
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class LandSplitFragment : BaseFragment() {
    private lateinit var mappingDelegate : IMappingDelegate;
    private lateinit var pickSplitPointBtn : Button;
    private lateinit var clearSplitLineBtn : Button;
    private lateinit var regonSortBtn: Button;
    private lateinit var closeBtn : ImageButton;
    private lateinit var map: IMap;

    private lateinit var splitLandOverlay: SplitLandOverlay;
    private var mappingManager: MappingManager? = null;

    private lateinit var recordDelegate: IRecordDelegate;
    private lateinit var crossHairMapOverlay: CrossHairMapOverlay;
    /**
     * True once this fragment has registered its own crosshair overlay, so onStop removes the
     * crosshair only when this fragment added it rather than when it found one already present.
     */
    private var isAddCrossHairMapOverlay = false;

    /**
     * Null whenever no line is being drawn. The pick handler creates it on the first tap, and the
     * done and clear handlers set it back to null.
     */
    private var splitLine: SplitLine? = null;
    private lateinit var splitLandMenuVg: View;
    private lateinit var doneBtn : ViewGroup;
    private lateinit var cancelBtn : ViewGroup;
    /**
     * A single params object is shared by every placement of the menu. Handlers change its
     * geoPoint and then assign it back to the view so the MapView moves the menu to that
     * coordinate.
     */
    private val layoutParams : MapView.LayoutParams =  MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, GeoPoint(0.0,0.0), 5, 0, 0);

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both casts throw ClassCastException when the host activity does not implement the
        // matching delegate interface.
        mappingDelegate = activity as IMappingDelegate;
        recordDelegate = activity as IRecordDelegate;
        mappingManager = mappingDelegate.getMappingManager();
        map = mappingDelegate.getMap();
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_land_split;
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        closeBtn = container.findViewById(R.id.mapping_btn_land_partition_close);

        pickSplitPointBtn = container.findViewById(R.id.mapping_btn_land_split_pick_split_point);
        clearSplitLineBtn = container.findViewById(R.id.mapping_btn_land_split_clear_split_line);
        regonSortBtn = container.findViewById(R.id.mapping_btn_land_split_region_sort);

        splitLandOverlay = SplitLandOverlay(map);
        val land = mappingManager?.surveyLand;
        splitLandOverlay.setLand(land);

        crossHairMapOverlay  = CrossHairMapOverlay(map);

        // Inflated without a parent because it is attached straight to the MapView below. Cancel
        // starts disabled since no point has been picked yet.
        splitLandMenuVg = inflater.inflate(R.layout.mapping_layout_map_split_land_menu, null, false);
        doneBtn = splitLandMenuVg.findViewById<ViewGroup>(R.id.mapping_vg_split_land_menu_done);
        cancelBtn = splitLandMenuVg.findViewById<ViewGroup>(R.id.mapping_vg_split_land_menu_cancel);
        cancelBtn.setEnabled(false);

        // If the map view is not an osmdroid MapView, the safe cast gives null and the menu is
        // never attached, although the fields are still set.
        val mapView = map.getView() as? MapView;
        splitLandMenuVg.setLayoutParams(layoutParams);
        mapView?.addView(splitLandMenuVg);
        splitLandMenuVg.visibility = View.GONE;
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        closeBtn.setOnClickListener { fragmentKit.removeFragment(this); }

        // Drops both the committed split lines held by the manager and the line being edited, then
        // splits the land again from scratch.
        clearSplitLineBtn.setOnClickListener {
            mappingManager?.clearSplitLine();
            splitLandOverlay.resetSplitLine();
            splitLine = null;
            cancelBtn.setEnabled(false);
            splitLandMenuVg.visibility = View.GONE;
            onSplitAndRouteGenerateLand();
        }

        // Commits the edited line only if one exists and the overlay reports it as legal;
        // otherwise a toast explains the reason. The split runs asynchronously, so the local reset
        // below happens before splitting finishes.
        doneBtn.setOnClickListener {
            if (splitLine == null) {
                kit.showToast(getString(R.string.mapping_land_split_error_none_split_line));
                return@setOnClickListener;
            }

            if (!splitLandOverlay.isSplitLineLegal()) {
                kit.showToast(getString(R.string.mapping_land_split_error_illegal_splite_line));
                return@setOnClickListener;
            }

            // The non-null assertion holds because the null case returned above and every handler
            // runs on the main thread.
            mappingManager?.addSplitLine(splitLine!!);
            onSplitAndRouteGenerateLand();

            splitLandOverlay.resetSplitLine();
            splitLandMenuVg.visibility = View.GONE;
            splitLine = null;
            cancelBtn.setEnabled(false);
        }

        // Opens a region list built from the manager's current split regions; nothing happens when
        // there is no manager.
        regonSortBtn.setOnClickListener {
            mappingManager?.let {
                val regions = it.splitRegions;
                val landRegionFragment = LandRegionFragment();
                landRegionFragment.setLandRegions(regions);
                fragmentKit.addFragment(R.id.mapping_vg_mapping_content_container, landRegionFragment, R.anim.base_anim_push_bottom_in, R.anim.base_anim_push_buttom_out);
            }
        }

        // Undo removes the last picked point. For example, with points A and B one cancel moves
        // the menu to A and keeps cancel enabled, while a second cancel empties the line, hides
        // the menu and disables cancel. An emptied line stays non-null, so the next pick reuses it
        // and its id.
        cancelBtn.setOnClickListener {
            if (splitLine == null) {
                cancelBtn.setEnabled(false);
                splitLandMenuVg.visibility = View.GONE;
            }

            splitLine?.let {
                it.removeLast();
                cancelBtn.setEnabled(!it.isEmpty());
                if (it.isEmpty()){
                    splitLandMenuVg.visibility = View.GONE;
                }else {
                    splitLandMenuVg.visibility = View.VISIBLE;
                    val latLng = it.points.last();
                    layoutParams.geoPoint = GeoPoint(latLng.latitude, latLng.longitude);
                }
                splitLandMenuVg.layoutParams = layoutParams;
                map.invalidate();
            }
        }

        // Each tap appends the current map centre, which is where the crosshair sits, and anchors
        // the menu at that point. If createSplitLine returns null because there is no manager, the
        // let block is skipped.
        pickSplitPointBtn.setOnClickListener {
            if (splitLine == null) {
                splitLine = createSplitLine();
                splitLandOverlay.setEditingCuttingLine(splitLine);
            }

            splitLine?.let {
                val center = map.center;
                it.add(LatLng(center.latitude, center.longitude))
                cancelBtn.setEnabled(!it.isEmpty());

                layoutParams.geoPoint = GeoPoint(center.latitude, center.longitude);
                if (it.isEmpty()){
                    splitLandMenuVg.visibility = View.GONE;
                }else {
                    splitLandMenuVg.visibility = View.VISIBLE;
                }
                splitLandMenuVg.layoutParams = layoutParams;
                map.invalidate();
            }
        }

        // Overlay taps on boundaries pick the route direction. One callback sets it on the manager
        // for the whole land, the other on the currently selected region; both redraw and then
        // regenerate the route.
        splitLandOverlay.setOnRouteActionCallBack(object : SplitLandOverlay.OnRouteActionCallBack{
            override fun onRouteBoundSelect(directLine: DirectLine) {
                mappingManager?.let {
                    it.setDirectLine(directLine);
                    map.invalidate();
                    mappingDelegate.generateRoute();
                }
            }

            override fun onLandRegionSelect(splitRegion: SplitRegion) {

            }

            override fun onLandRegionBoundSelect(directLine: SplitRegion.DirectLine) {
                splitLandOverlay.getSelectedLandRegion()?.let {
                    it.directLine = directLine;
                }
                map.invalidate();
                mappingDelegate.generateRoute();
            }
        });
    }

    /**
     * Runs splitLand on the disk IO executor behind a loading dialog, then returns to the main
     * thread to close the dialog. On success it redraws and generates the route; on failure it
     * only shows a toast. The isAdded checks skip dismissing a dialog that is no longer attached.
     */
    private fun onSplitAndRouteGenerateLand(){
        val dialog = Dialogs.loading(R.string.mapping_land_split_splitting_land).show(fragmentManager);
        val executors = ServerRegistry.getInstance().appExecutors;
        executors.diskIO().execute(object : Runnable{
            override fun run() {
                try {
                    mappingDelegate.splitLand();
                    executors.mainThread().execute(object : Runnable {
                        override fun run() {
                            if (dialog.isAdded){
                                dialog.dismiss();
                            }

                            mappingDelegate.getMap().invalidate();
                            mappingDelegate.generateRoute();
                        }
                    });
                } catch (e: Exception) {
                    e.printStackTrace();
                    executors.mainThread().execute(object : Runnable {
                        override fun run() {
                            kit.showToast(getString(R.string.mapping_land_split_fail));

                            if(dialog.isAdded){
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The new id is one more than the largest existing id. For ids 1 and 4 it returns 5, and with
     * no lines it returns 1. It returns null when no manager is available.
     */
    private fun createSplitLine() : SplitLine?{
        val manager = mappingManager;
        if (manager != null) {
            val lines = manager.splitLines;
            //create new id
            var maxId = 0;
            lines.forEach {
                if (it.id > maxId) {
                    maxId = it.id;
                }
            }
            maxId++;
            return SplitLine(maxId, ArrayList());
        }
        return null;
    }

    /**
     * Map events are turned off and the host UI is hidden while splitting. The survey land overlay
     * is hidden, and the split overlay is registered under its simple class name. A crosshair is
     * added only if none is registered under that name.
     */
    override fun onStart() {
        super.onStart()
        map.setMapEventEnable(false);
        mappingDelegate.setVisible(View.GONE);
        // hide land overlay
        val overlayManager = map.overlayManager;
        val landOverlay = overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName);
        landOverlay?.setVisible(false);

        overlayManager.add(splitLandOverlay, SplitLandOverlay::class.java.simpleName);

        if (overlayManager.getOverlay(CrossHairMapOverlay::class.java.simpleName) == null) {
            overlayManager.add(crossHairMapOverlay);
            isAddCrossHairMapOverlay = true;
        }

        // The menu view is removed in onStop, so it is added back when the fragment starts again.
        if (splitLandMenuVg.parent == null) {
            val mapView = map.getView() as? MapView;
            splitLandMenuVg.setLayoutParams(layoutParams);
            mapView?.addView(splitLandMenuVg);
        }
        map.invalidate();
    }

    /**
     * Undoes onStart in reverse: it restores map events, host UI and the survey overlay, and
     * removes the split overlay. The crosshair is removed only if this fragment added it.
     */
    override fun onStop() {
        map.setMapEventEnable(true);
        mappingDelegate.setVisible(View.VISIBLE);

        val overlayManager = map.overlayManager;
        val landOverlay = overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName);
        landOverlay?.setVisible(true);
        overlayManager.remove(splitLandOverlay);

        if (isAddCrossHairMapOverlay) {
            overlayManager.remove(crossHairMapOverlay);
        }

        val mapView = map.getView() as? MapView;
        // Detaching the menu here leaves its parent null, which is what lets onStart attach it
        // again on the next start.
        mapView?.removeView(splitLandMenuVg);

        map.invalidate();
        super.onStop()
    }
}
