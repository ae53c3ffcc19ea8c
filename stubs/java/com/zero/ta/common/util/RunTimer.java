// Stand-in for the outside library class com.zero.ta.common.util.RunTimer: a one-shot timeout on the main looper.
package com.zero.ta.common.util;

import android.os.Handler;
import android.os.Looper;

public class RunTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeOutCallback timeOutCallback;
    private int scheduleTime;

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            timeOutCallback.isTimeOut();
        }
    };

    public void resetTimerTask() {
        handler.removeCallbacks(timeOut);
    }

    public void setTimeOutCallback(TimeOutCallback timeOutCallback) {
        this.timeOutCallback = timeOutCallback;
    }

    /** In milliseconds. */
    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    /** Fires the callback once on the main thread after the schedule time, unless reset first. */
    public void runTimerTask() {
        handler.postDelayed(timeOut, scheduleTime);
    }

    public interface TimeOutCallback {
        void isTimeOut();
    }
}
