/*
 * Sets an optional layout and the status bar color and style, then calls four hooks in a fixed
 * order: initView, initListener, initSubscribe, initData.
 */
package com.ralranix.agri.operation.base.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralranix.agri.base.util.StatusBarUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default -1 sets no layout, so a subclass that returns nothing here must set its
        // content itself, for example in initView.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }

        StatusBarUtil.setStatusBarColor(this, OperationRes.getColor(R.color.base_color_background))
        StatusBarUtil.setStatusBarStyle(this, true)

        initView(savedInstanceState)
        initListener()
        initSubscribe()
        initData()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initListener() {}

    open fun initSubscribe() {}

    open fun initData() {}

    open fun getLayoutId() = -1


}
