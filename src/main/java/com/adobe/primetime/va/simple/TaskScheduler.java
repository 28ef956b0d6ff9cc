/*
 * Runs actions once after a delay, using a single java.util.Timer that ticks every 250 ms.
 * scheduleTask stores a task with an absolute due time and starts the timer when the list goes
 * from empty to one entry. Each tick, runDueTasks takes every due task out of the list under the
 * lock, stops the timer once the list is empty, then calls each action with null. cancelTask and
 * cancelAll also stop the timer when nothing is left.
 */
package com.adobe.primetime.va.simple;

import com.adobe.primetime.core.b;
import com.adobe.primetime.core.d;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler {
    public Timer timer;
    public ArrayList<ScheduledTask> tasks;
    public d logger;
    public Object lock;
    public String tag;

    public class ScheduledTask {
        public b action;
        public long dueTime;

        public ScheduledTask(b action, long dueTime) {
            this.action = action;
            this.dueTime = dueTime;
        }

        public long getDueTime() {
            return dueTime;
        }

        public b getAction() {
            return action;
        }
    }

    public TaskScheduler(d logger) {
        if (logger == null) {
            throw new Error("Reference to the logger cannot be NULL.");
        }

        this.logger = logger;
        this.tag = this.getClass().getSimpleName();
        this.tasks = new ArrayList<ScheduledTask>();
        this.lock = new Object();
    }

    public long now() {
        return new Date().getTime();
    }

    public final TimerTask createTimerTask() {
        TimerTask task = new TimerTask() {
            public void run() {
                long time;

                time = now();
                runDueTasks(time);
            }
        };

        return task;
    }

    public final void startTimer() {
        logger.d(tag, "#startTimer()");
        timer = new Timer();
        // First tick 250 ms after start, then every 250 ms, so a task runs on the first tick at or
        // after its due time, up to about 250 ms late.
        timer.schedule(createTimerTask(), 250, 250);
    }

    public final void stopTimer() {
        if (timer != null) {
            logger.d(tag, "#stopTimer()");
            // A cancelled Timer cannot schedule again, so the field is cleared and startTimer
            // makes a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Takes the object returned by scheduleTask; an unknown object removes nothing.
     */
    public void cancelTask(Object task) {
        logger.d(tag, "#cancelTask()");
        synchronized (lock) {
            tasks.remove(task);
            if (tasks.size() == 0) {
                stopTimer();
            }
        }
    }

    public void cancelAll() {
        synchronized (lock) {
            stopTimer();
            tasks = new ArrayList<ScheduledTask>();
        }
    }

    public void runDueTasks(long time) {
        ArrayList<ScheduledTask> dueTasks = new ArrayList<ScheduledTask>();
        synchronized (lock) {
            int i = 0;
            // The index advances only when nothing was removed, because remove shifts later tasks
            // down into slot i.
            while (i < tasks.size()) {
                ScheduledTask t = tasks.get(i);

                if (time >= t.getDueTime()) {
                    dueTasks.add(t);
                    tasks.remove(i);
                } else {
                    i++;
                }
            }

            if (tasks.size() == 0) {
                stopTimer();
            }
        }

        // Due actions run outside the lock.
        for (ScheduledTask t : dueTasks) {
            // Runs outside the lock, so action code never holds it, and any task an action
            // schedules waits for a later tick.
            t.getAction().a(null);
        }
    }

    public Object scheduleTask(b action, long expire) {
        ScheduledTask task;

        logger.d(tag, "#scheduleTask()");
        // Example: now 1000 and expire 500 give due time 1499, so the task runs on the first tick
        // where time >= 1499.
        long dueTime = now() + expire - 1;

        task = new ScheduledTask(action, dueTime);

        synchronized (lock) {
            tasks.add(task);
            if (tasks.size() == 1) {
                startTimer();
            }
        }
        return task;
    }
}
