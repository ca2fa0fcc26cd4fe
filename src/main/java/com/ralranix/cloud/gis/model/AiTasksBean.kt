package com.ralranix.cloud.gis.model

/**
 * The user's AI recognition tasks of today.
 */
class AiTasksBean {
    var tasks: List<TasksBean> = ArrayList()

    class TasksBean : NewAiTaskBean()
}
