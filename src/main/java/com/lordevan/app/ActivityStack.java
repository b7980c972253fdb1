/*
 * Keeps an app-wide ordered list of live activities, each optionally labelled with a tag, so
 * screens can be finished in groups from anywhere. Activities are appended by add and dropped by
 * remove. The finish methods call finish on each matching activity that is not already finishing,
 * then take its record out. Callers share one instance obtained through getInstance, and the last
 * record in the list is treated as the top activity.
 */
package com.lordevan.app;

import android.app.Activity;

import com.lordevan.app.ui.activity.BaseActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 堆栈类 用于管理所有的 Activity
 */
public class ActivityStack {

    /**
     * Backed by a copy-on-write list, so each for-each loop below walks a snapshot: removing
     * records mid-loop neither throws nor skips entries.
     */
    private CopyOnWriteArrayList<ActivityRecord> mQueue = new CopyOnWriteArrayList<>();
    private static ActivityStack mInstance;

    /**
     * Inner non-static class, so each record belongs to an ActivityStack instance. The tag stays
     * null when the one-argument constructor is used, which means finishByTag never matches such
     * records.
     */
    public class ActivityRecord {

        public Activity activity;
        public String tag;

        public ActivityRecord(Activity activity) {
            this.activity = activity;

        }

        public ActivityRecord(Activity activity, String tag) {
            this.activity = activity;
            this.tag = tag;
        }


    }

    /**
     * Double-checked lazy creation: the outer check avoids taking the lock once the stack exists,
     * and the inner check stops two threads that both saw null from each creating a stack.
     */
    public static ActivityStack getInstance() {

        if (mInstance == null) {
            synchronized (ActivityStack.class) {
                if (mInstance == null) {
                    mInstance = new ActivityStack();
                }
            }
        }

        return mInstance;
    }

    /**
     * 添加 Activity 到堆栈
     */
    public void add(Activity activity) {
        mQueue.add(new ActivityRecord(activity));
    }

    public void add(Activity activity, String tag) {
        mQueue.add(new ActivityRecord(activity, tag));
    }

    /**
     * 从堆栈移除 Activity
     */
    public void remove(Activity activity) {

        for (ActivityRecord mActivityRecord : mQueue) {
            // Matches by reference, and break stops after the first match, so if the same activity
            // was added twice only its earliest record is removed.
            if (mActivityRecord.activity == activity) {
                mQueue.remove(mActivityRecord);
                break;
            }
        }

    }

    public boolean isEmpty() {

        return mQueue.isEmpty();
    }

    /**
     * 结束指定TAG的 Activity
     */
    public void finishByTag(String tag) {
        // A null tag returns at once; records added without a tag also hold null, so they are
        // never finished here.
        if (tag == null) {
            return;
        }

        for (ActivityRecord mActivityRecord : mQueue) {
            if (tag.equals(mActivityRecord.tag)) {

                if (mActivityRecord.activity != null && !mActivityRecord.activity.isFinishing()) {
                    mActivityRecord.activity.finish();
                }

                mQueue.remove(mActivityRecord);
            }
        }
    }

    /**
     * 结束所有的activity
     */
    public void finishAll() {

        // Records whose activity is null or already finishing are still dropped from the list.
        for (ActivityRecord mActivityRecord : mQueue) {
            if (mActivityRecord.activity != null && !mActivityRecord.activity.isFinishing()) {
                mActivityRecord.activity.finish();
            }
            mQueue.remove(mActivityRecord);
        }
    }

    /**
     * 现只留下activity
     */
    public void finishExcept(Activity activity) {

        for (ActivityRecord mActivityRecord : mQueue) {

            // The kept activity's record stays in the list; every other record is removed, whether
            // or not finish was called on it.
            if (mActivityRecord.activity == activity) {
                continue;
            }

            if (mActivityRecord.activity != null && !mActivityRecord.activity.isFinishing()) {
                mActivityRecord.activity.finish();
            }

            mQueue.remove(mActivityRecord);
        }
    }

    /**
     * 获取堆栈
     */
    public CopyOnWriteArrayList<ActivityRecord> getCopyOnWriteArrayList(){
        // Returns the live list itself, not a copy, so changes made by the caller alter this
        // stack.
        return mQueue;
    }

    /**
     * 获取顶层Activity
     */
    public BaseActivity getTopActivity(){
        // The top is the most recently added record, at the last index; an empty list or a null
        // activity yields null.
        if (mQueue.size()-1>=0){
            ActivityRecord activityRecord=mQueue.get(mQueue.size()-1);
            if (activityRecord!=null&&activityRecord.activity!=null){
                return (BaseActivity) activityRecord.activity;
            }
        }
       return null;
    }

    public boolean isHaveActivity() {
        return mQueue.size() > 0;
    }
}
