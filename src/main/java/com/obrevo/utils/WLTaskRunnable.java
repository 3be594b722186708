/*
 * Wraps a unit of work as a Runnable that orders itself by priority, so a sorted or priority-based
 * queue takes higher-priority tasks first. Subclasses put the work in runImpl, and run brackets it
 * with start and end debug logs. Ordering looks only at priority, while equality and hashing look
 * only at the task name, so two tasks with one name but different priorities are equal yet sort
 * apart.
 */
package com.obrevo.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.mobile.utils.TAGUtils;

import java.util.Objects;

/**
 * 可按优先级排序的任务, 优先级高的排在前面
 */
public abstract class WLTaskRunnable implements Comparable, Runnable {
    private static final String TAG = TAGUtils.buildLogTAG("TaskRunnable");

    public static final int PRIORITY_MAX = 30;
    public static final int PRIORITY_HIGH = 20;
    public static final int PRIORITY_DEFAULT = 10;
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_SLOW = -10;
    public static final int PRIORITY_SLOW_MORE = -20;
    /**
     * 更新插件使用的优先级
     */
    public static final int PRIORITY_UPDATE_PLUGIN = -100;

    /**
     * 任务名字
     */
    private String taskName;

    /**
     * 优先级,越小优先级越低
     */
    private int priority = PRIORITY_LOW;

    public WLTaskRunnable(String taskName, int priority) {
        this.taskName = taskName;
        this.priority = priority;
    }

    public WLTaskRunnable(String taskName) {
        // Tasks built without a priority sort at PRIORITY_LOW, below PRIORITY_DEFAULT.
        this(taskName, PRIORITY_LOW);
    }

    public String getTaskName() {
        return this.taskName == null ? "" : this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        WLTaskRunnable that = (WLTaskRunnable) obj;
        // TextUtils.equals counts two null names as equal, so two unnamed tasks of the same class
        // are equal.
        return TextUtils.equals(this.taskName, that.taskName);
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Objects.hash needs API 19. Both branches hash only the name, so equal tasks get
            // equal hashes on whichever path the device takes.
            return Objects.hash(taskName);
        } else {
            return taskName == null ? 0 : taskName.hashCode();
        }
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof WLTaskRunnable) {
            // The subtraction is reversed so that higher priority comes first: this task at 20
            // against another at 10 gives 10 - 20 = -10, so this one sorts ahead.
            return ((WLTaskRunnable) o).priority - priority;
        } else {
            // Anything that is not a WLTaskRunnable compares as a tie.
            return 0;
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "start run [" + taskName + "] " + priority);
        this.runImpl();
        Log.d(TAG, "end run [" + taskName + "]");
    }

    public abstract void runImpl();
}
