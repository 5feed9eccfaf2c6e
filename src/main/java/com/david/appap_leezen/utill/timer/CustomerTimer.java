/*
 * Counts one step at a time from a start number toward an end number on an Android Handler,
 * calling the listener's timing with each new value and timeUp when the end is reached. start()
 * resets the count and posts a runnable after one interval. Each run either finishes, or steps the
 * count by one, reposts itself and reports the new value, while stop() removes the pending run.
 * Builder only forwards settings to a timer that it creates and keeps private, so the same Builder
 * must be kept in order to stop that timer.
 */
package com.david.appap_leezen.utill.timer;

import android.os.Handler;

import java.util.Timer;

/**
 * 自己創造的計時器 （記得關掉）
 */
public class CustomerTimer {

    private Handler handler;
    private OnTimerListener onTimerListener;
    private int startNum = 0;
    private int endNum = 0;
    private int nowNum = -3;
    private int intervalNum = 1000;
    private final int TIMEER_ARG = 1;
    private TimerRunnAble nowRunnAble;

    Timer timer;


    /**
     * 設定開始計算的數字 ex:從多少增加或減少
     */
    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    /**
     * 設定結束的數字 ex:最多到多少或到多少
     */
    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    /**
     * 設定每次間隔的毫秒數 ex:1000為每1sec
     */
    public void setIntervalNum(int intervalNum) {
        this.intervalNum = intervalNum;
    }


    /**
     * 判斷每次跳秒的一些東西
     */
    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    /**
     * 停止此計時器
     */
    public void stop() {
        if (nowRunnAble != null) {
            // Before any call to start(), nowRunnAble is null and nothing is removed.
            handler.removeCallbacks(nowRunnAble);
        }
    }

    /**
     * 執行此計時器
     */
    public void start() {
        nowNum = startNum;
        // A Handler built with no arguments is bound to the calling thread's Looper, so start must
        // be called on a thread that has one, and the callbacks then run on that thread.
        handler = new Handler();
        nowRunnAble = new TimerRunnAble();
        handler.postDelayed(nowRunnAble, intervalNum);
    }


    public interface OnTimerListener {
        void timing(int timer);
        void timeUp();
    }

    private class TimerRunnAble implements Runnable {
        @Override
        public void run() {
            // With start 3, end 0 and interval 1000, the runs after 1, 2 and 3 seconds report 2, 1
            // and 0, and the run at 4 seconds calls timeUp. Equal start and end values call timeUp
            // on the first run.
            if (nowNum == endNum) {
                if (onTimerListener != null) {
                    onTimerListener.timeUp();
                }
                handler.removeCallbacks(nowRunnAble);
            } else {
                // The direction comes from comparing startNum with endNum, and each step is
                // exactly one, so nowNum can land on endNum instead of passing it.
                if (startNum < endNum) {
                    nowNum = nowNum + 1;
                } else {
                    nowNum = nowNum - 1;
                }
                nowRunnAble = this;
                // The next run is posted before the listener is called, so a stop() made from
                // inside timing still removes that run.
                handler.postDelayed(nowRunnAble, intervalNum);
                if (onTimerListener != null) {
                    onTimerListener.timing(nowNum);
                }

            }
        }
    }




    public static class Builder {

        private final CustomerTimer customerTimer;

        public Builder() {
            customerTimer = new CustomerTimer();
        }


        public Builder setStartNum(int startNum) {
            customerTimer.setStartNum(startNum);
            return this;
        }

        public Builder setEndNum(int endNum) {
            customerTimer.setEndNum(endNum);
            return this;
        }

        public Builder setIntervalNum(int intervalNum) {
            customerTimer.setIntervalNum(intervalNum);
            return this;
        }

        public Builder setOnTimerListener(OnTimerListener onTimerListener) {
            customerTimer.setOnTimerListener(onTimerListener);
            return this;
        }

        public void start(){
            customerTimer.start();
        }

        public void stop(){
            customerTimer.stop();
        }


    }



}
