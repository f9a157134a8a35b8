/*
 * Keeps a process-wide registry of live activities in a stack, plus two side stacks that tag
 * activities so a whole group can be finished at once. Activities are pushed with addActivity and
 * optionally tagged with addLoginRemove or addOtherRemove; removeActivity drops one from all three
 * when it is destroyed. The finish methods call finish() and drop the activity from every stack,
 * while AppExit finishes everything and then ends the process. Each stack is created lazily on its
 * first add, so before that, lookups return null and finish calls do nothing.
 */
package com.meltavex.zhangfei.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.util.Log
import java.util.Stack

object AppManager {

    private val tag = "AppManager"

    //Activity栈
    private var activityStack: Stack<Activity>? = null

    private var appManager: AppManager? = null
    /**
     * Tagged activities are finished together by finishAllLoginRemoves; tagging does not add them
     * to activityStack.
     */
    private var loginRemoves: Stack<Activity>? = null
    private var otherRemoves: Stack<Activity>? = null

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack?.add(activity)
    }

    /**
     * 从堆栈中移除Activity（不结束它），供 onDestroy 调用
     */
    fun removeActivity(activity: Activity) {
        // Clearing the side stacks too keeps a destroyed activity from being finished again by a
        // later group finish.
        loginRemoves?.remove(activity)
        otherRemoves?.remove(activity)
        activityStack?.remove(activity)
    }

    fun addLoginRemove(activity: Activity) {
        if (loginRemoves == null) {
            loginRemoves = Stack()
        }
        loginRemoves?.add(activity)
    }

    fun addOtherRemove(activity: Activity) {
        if (otherRemoves == null) {
            otherRemoves = Stack()
        }
        otherRemoves!!.add(activity)
    }

    /**
     * 结束 loginRemoves 中的所有Activity，并从堆栈中移除
     */
    fun finishAllLoginRemoves() {
        if (loginRemoves != null && !loginRemoves!!.isEmpty()) {
            // finish() only requests destruction, so the later onDestroy call to removeActivity
            // finds the stacks already cleaned and its removes do nothing.
            for (activity in loginRemoves!!) {
                activity?.finish()
            }
            activityStack?.removeAll(loginRemoves!!)
            loginRemoves?.clear()
        }
    }

    /**
     * 结束 otherRemoves 中的所有Activity，并从堆栈中移除
     */
    fun finishAllOtherRemoves() {
        if (otherRemoves != null && !otherRemoves!!.isEmpty()) {
            for (activity in otherRemoves!!) {
                activity?.finish()
            }
            activityStack?.removeAll(otherRemoves!!)
            otherRemoves?.clear()
        }
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        // Returns null when nothing was ever added or the stack has been emptied.
        return activityStack?.lastOrNull()
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        // Top of the stack, or null when empty, in which case the overload below does nothing.
        val activity = activityStack?.lastOrNull()
        finishActivity(activity)
    }

    /**
     * 移除并结束指定Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            loginRemoves?.remove(activity)
            otherRemoves?.remove(activity)
            activityStack?.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        val activities = activityStack
        if (activities != null) {
            // Matches are collected first because finishActivity removes from activityStack, and
            // changing it while iterating it would throw.
            val list: ArrayList<Activity> = ArrayList()
            for (activity in activities) {
                // Exact class equality, so subclasses of cls are not matched.
                if (activity?.javaClass == cls) {
                    list.add(activity)
                }
            }
            for (activity in list) {
                finishActivity(activity)
            }
        }

    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        val activities = activityStack
        if (activities != null && !activities.isEmpty()) {
            // Side stacks are emptied without finishing their own entries; only activities also
            // held in activityStack get finish() below.
            loginRemoves?.clear()
            otherRemoves?.clear()
            for (activity in activities) {
                activity?.finish()
            }
            activities.clear()
        }

    }

    /**
     * 退出应用程序
     */
    fun AppExit(context: Context) {
        try {
            finishAllActivity()
            // Any exception here, including a failed cast, skips the exit and is only logged.
            val activityMgr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
            Log.e(tag, "AppExit: Error")
        }

    }
}
