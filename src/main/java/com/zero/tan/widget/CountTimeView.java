/*
 * Shows a clickable skip label and counts down from startTime seconds with a CountDownTimer
 * ticking each second, reporting start, finish and click to one CountDownListener. setStartTime
 * must come before start, because start reads startTime at the moment it runs; setStartTime also
 * shows the full seconds at once.
 */
package com.zero.tan.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Skip button counting down the seconds left, e.g. "5s | Skip". It starts itself when it is
 * attached to a window while visible and not yet started (TanSplash never calls start()); a view
 * added hidden, as TanEntire does, waits for start().
 */
public class CountTimeView extends TextView {
    private int startTime;
    private CountDownListener listener;
    private CountDownTimer timer;

    public CountTimeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void setStartTime(int seconds) {
        startTime = seconds;
        showSeconds(seconds);
    }

    public void setCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Cancels any running timer first, so calling start twice does not leave two timers
        // updating the text.
        cancel();
        // startTime * 1000L multiplies as a long, so a large seconds count cannot overflow int;
        // for example, 5 gives 5000 ms counted in 1000 ms steps.
        timer = new CountDownTimer(startTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, so a part second left still
                // counts as one: 4200 ms left shows (4200 + 999) / 1000 = 5.
                showSeconds((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                showSeconds(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        if (listener != null) {
            listener.onStart();
        }
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null && getVisibility() == VISIBLE) {
            start();
        }
    }

    private void showSeconds(int seconds) {
        setText(seconds + "s | Skip");
    }

    public interface CountDownListener {
        void onStart();

        void onFinish();

        void onClick();
    }
}
