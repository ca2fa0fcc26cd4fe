/*
 * Holds a mutable title paired with an integer id.
 */
package com.ralranix.agri.operation.component.device.model

data class TitleBean(var title:String,var id:Int)
