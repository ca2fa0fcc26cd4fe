/*
 * Defines integer route execution states and turns them into readable names.
 */
package com.ralranix.agri.operation.base.constant

object RouteState {
    /**
     * Codes are grouped by range: below 100 before execution, 100s while executing, 200s finished,
     * 400s failures.
     */
    val IDLE = 0 //等待开始
    val UPLOADING = 1 //上传中
    val STARTED = 3 //已开始
    val RUNNING = 100 //执行中
    val PAUSED = 102 //已暂停
    val COMPLETED = 200 //执行完毕
    val COMPLETED_GOHOME = 201 //执行完毕,返回
    val FAILURE = 400 //失败
    val FAILURE_UPLOAD = 401 //上传失败
    val FAILURE_LAND = 404 //降落失败

    /**
     * Compares state with each constant in turn and returns the matching name. A value that
     * matches none, such as 2 or 101, gives UNKNOWN.
     */
    fun getString(state:Int):String{
        var stringState = ""
        stringState = if (state == IDLE){
            "IDLE"
        }else if (state == UPLOADING){
            "UPLOADING"
        }else if (state == STARTED){
            "STARTED"
        }else if (state == RUNNING){
            "RUNNING"
        }else if (state == PAUSED){
            "PAUSED"
        }else if (state == COMPLETED){
            "COMPLETED"
        }else if (state == COMPLETED_GOHOME){
            "COMPLETED_GOHOME"
        }else if (state == FAILURE){
            "FAILURE"
        }else if (state == FAILURE_UPLOAD){
            "FAILURE_UPLOAD"
        }else if (state == FAILURE_LAND){
            "FAILURE_LAND"
        }else{
            "UNKNOWN"
        }
        return stringState
    }
}
