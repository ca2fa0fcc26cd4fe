package com.ralranix.agri.operation.base.xmodule

/**
 * 定义 Activity 组件集合支持接口
 */
interface IComponentProvider {

    /**
     * 获取组件集合
     */
    fun getComponents(): Components
}
