/*
 * Counts down to a deadline measured on SystemClock.elapsedRealtime(), calling onTick with the
 * time left about once per interval and onFinish once at the end. start fixes the deadline and
 * posts message 1 to the handler. Each message recomputes the time left, ticks, and posts the next
 * message, until the deadline passes. cancel sets a flag and drops the queued message. Both
 * methods and the handler lock the same instance.
 */
package com.zero.tan.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        mHandler.removeMessages(1);
    }

    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A zero or negative duration calls onFinish at once on the caller's thread, with no
        // onTick and no message posted.
        if (millisInFuture <= 0L) {
            onFinish();
            return this;
        } else {
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(1));
            return this;
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // A message already being handled when cancel ran still sees the flag and stops.
                if (cancelled) {
                    return;
                }

                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0L) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    long delay;

                    // Near the end, the wait is shortened so the next message lands on the
                    // deadline and calls onFinish, e.g. 300 ms left with a 50 ms onTick gives a
                    // delay of 250.
                    if (millisLeft < countDownInterval) {
                        delay = millisLeft - (SystemClock.elapsedRealtime() - lastTickStart);
                        if (delay < 0L) delay = 0L;
                    } else {
                        // skip whole intervals that onTick took longer than
                        for (delay = countDownInterval - (SystemClock.elapsedRealtime() - lastTickStart); delay < 0L; delay += countDownInterval) {
                            ;
                        }
                    }

                    this.sendMessageDelayed(this.obtainMessage(1), delay);
                }

            }
        }
    };
}
