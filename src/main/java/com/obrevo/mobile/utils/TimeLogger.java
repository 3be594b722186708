/*
 * Times consecutive steps of one method in nanoseconds. The constructor starts the clock and each
 * addSplit appends the time since the previous split, or since construction, while adding it to a
 * running total. dumpToLog appends the total and writes the whole text as one warning log. Calling
 * dumpToLog again appends another total line.
 */
package com.obrevo.mobile.utils;

import android.util.Log;

public class TimeLogger {
    private String methodName;
    private String TAG="TimeLogger";
    private StringBuilder stringBuilder;
    private long startTime;
    private long wholeTime=0;
    public TimeLogger(String methodName){
        this.methodName=methodName;
        wholeTime=0;
        startTime=getStandedTime();
        stringBuilder=new StringBuilder(this.methodName).append(":开始");
    }
    public TimeLogger addSplit(String worker){
        long endTime=getStandedTime();
        stringBuilder.append("\n").append(worker+":").append(endTime-startTime).append(" 纳秒");
        // Resetting startTime makes each split measure only its own step, so the splits add up to
        // the total.
        wholeTime+=(endTime-startTime);
        startTime=endTime;
        return this;
    }
    public void dumpToLog(){
        stringBuilder.append("\n").append("总耗时:").append(wholeTime+" 纳秒");
        Log.w(TAG,stringBuilder.toString());
    }
    public long getStandedTime(){
        return System.nanoTime();
    }


}
