package com.veltavo.android.events.utils;

import android.os.SystemClock;

/**
 * Measures a screen's load: the content load time runs from setContentLoadStartTimestamp, the
 * paint time from setScreenPaintStartTimestamp, each up to the moment it is read. A time whose
 * start was never set reads 0.
 */
public class ScreenLoadTimer {
    private long contentLoadStart;
    private long screenPaintStart;

    public void setContentLoadStartTimestamp() {
        contentLoadStart = SystemClock.elapsedRealtime();
    }

    public void setScreenPaintStartTimestamp() {
        screenPaintStart = SystemClock.elapsedRealtime();
    }

    public long getContentLoadTime() {
        return contentLoadStart == 0 ? 0 : SystemClock.elapsedRealtime() - contentLoadStart;
    }

    public long getScreenPaintTime() {
        return screenPaintStart == 0 ? 0 : SystemClock.elapsedRealtime() - screenPaintStart;
    }
}
