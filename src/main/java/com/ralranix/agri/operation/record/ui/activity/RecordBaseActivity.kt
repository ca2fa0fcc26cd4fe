package com.ralranix.agri.operation.record.ui.activity

import com.ralranix.agri.base.BaseActivity

/**
 * The base of the work-record screens: the app's BaseActivity (layout, kit, fragment kit, UI helper).
 */
abstract class RecordBaseActivity : BaseActivity()
