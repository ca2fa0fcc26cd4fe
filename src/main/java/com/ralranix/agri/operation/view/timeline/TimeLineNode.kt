package com.ralranix.agri.operation.view.timeline

/**
 * One point of a timeline: when it happened (unix ms) and what happened.
 */
class TimeLineNode(val time: Long, val text: String)
