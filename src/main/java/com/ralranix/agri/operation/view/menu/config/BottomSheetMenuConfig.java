/*
 * Collects the menu entries, the layout mode, the grid column count and the click listener through
 * chained setters, then builds a BaseBottomSheet from them. Call config() last, because the sheet
 * is built from the values held at that moment.
 */
package com.ralranix.agri.operation.view.menu.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetMenuConfig {

    private List<BottomSheetMenuData> bottomSheetMenuData = new ArrayList<>();
    /**
     * By default the menu is a vertical list; the grid count is used only when GRID is chosen.
     */
    private BottomSheetMenuShowModule showModule = BottomSheetMenuShowModule.VERTICAL;
    /**
     * Default column count for GRID mode.
     */
    private int gridCount = 4;
    /**
     * A no-op listener is the default, so the sheet is given a listener even if none is set.
     * setOnClickListener may still replace it with null.
     */
    private BottomSheetMenuData.OnClickListener onClickListener = data -> { };
    private Context context;
    public BottomSheetMenuConfig(Context context){
        this.context = context;
    }
    /**
     * Values below 1 are ignored; for example setGrideCount(0) leaves the count at 4.
     */
    public BottomSheetMenuConfig setGrideCount(int gridCount){
        if(gridCount>=1)
            this.gridCount = gridCount;
        return this;
    }

    public BottomSheetMenuConfig setShowModule(BottomSheetMenuShowModule showModule){
        this.showModule = showModule;
        return this;
    }
    /**
     * Unlike the varargs overload, this one adds null entries as they are given.
     */
    public BottomSheetMenuConfig addMenuData(BottomSheetMenuData menuData){
        bottomSheetMenuData.add(menuData);
        return this;
    }
    /**
     * Skips null entries, so addMenuData(a, null, b) adds just a and b.
     */
    public BottomSheetMenuConfig addMenuData(BottomSheetMenuData... menuDatas){
        if(menuDatas!=null && menuDatas.length>0){
            for (BottomSheetMenuData menuData:menuDatas){
                if(menuData!=null){
                    bottomSheetMenuData.add(menuData);
                }
            }
        }
        return this;
    }
    /**
     * Appends every element, nulls included; a null or empty list changes nothing.
     */
    public BottomSheetMenuConfig addMenuData(List<BottomSheetMenuData> menuDatas){
        if(menuDatas!=null && !menuDatas.isEmpty()){
             bottomSheetMenuData.addAll(menuDatas);
        }
        return this;
    }

    /**
     * Stores the caller's list itself, so later addMenuData calls add to that same list.
     */
    public BottomSheetMenuConfig resetBottomSheetMenuData(List<BottomSheetMenuData> bottomSheetMenuData){
        if(bottomSheetMenuData == null){
            throw new NullPointerException("reset List<BottomSheetMenuData> was null");
        }
        this.bottomSheetMenuData = bottomSheetMenuData;
        return this;
    }
    public BottomSheetMenuConfig setOnClickListener(BottomSheetMenuData.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        return this;
    }

    public BaseBottomSheet config(){
        // The sheet receives the current list, listener and mode.
        BaseBottomSheet baseBottomSheet = new BaseBottomSheet(context,onClickListener,bottomSheetMenuData,showModule);

        if(showModule == BottomSheetMenuShowModule.GRID){
            // The column count is applied before initView runs and only in GRID mode.
            baseBottomSheet.setGridCount(gridCount);
        }

        baseBottomSheet.initView();

        return baseBottomSheet;
    }

    public enum BottomSheetMenuShowModule{
        //纵向布局方式展示
        VERTICAL(1),
        //Grid 布局方式展示
        GRID(2);
        BottomSheetMenuShowModule(int value){

        }
    }
}
