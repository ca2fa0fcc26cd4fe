/*
 * Groups a list of route record log entries under one guid, as a bare public-field holder.
 */
package com.ralranix.agri.operation.base.model.record;

import java.util.List;

/**
 * 轨迹信息
 */
public class RouteRecordLogPackBean {
    public String guid;
    public List<RouteRecordLogBean> logs;
}
