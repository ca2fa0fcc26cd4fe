package com.ralranix.agri.operation.base.util

import org.greenrobot.eventbus.EventBus

/**
 * EventBus事件
 */
object Bus {
    /**
     * 注册订阅者
     * @param subscriber 订阅者
     * */
    fun register(subscriber: Any) {
        // EventBus throws if a subscriber registers twice, so repeat calls here are ignored.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    /**
     * 解除注册
     * @param subscriber 订阅者
     */
    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    /**
     * 发送事件
     * @param obj 发送的event对象
     */
    fun post(obj: Any) {
        // Events with no current subscriber are dropped.
        if (EventBus.getDefault().hasSubscriberForEvent(obj.javaClass)) {
            EventBus.getDefault().post(obj)
        }
    }

    /**
     * 发送粘性事件
     * @param obj 发送的event对象
     */
    fun postSticky(obj: Any) {
        // Stored even when nobody is subscribed yet, so subscribers that register later receive it.
        EventBus.getDefault().postSticky(obj)
    }

    /**
     * 移除所有的粘性事件
     */
    fun removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents()
    }

}
