package com.ralranix.agri.mapping.ui.activity

import android.view.View

/**
 * 拦截全部触摸事件，防止穿透
 */
val ConsumeTouchListener = View.OnTouchListener { _, _ -> true }
