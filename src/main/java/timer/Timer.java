package timer;

import sweater.Model;

public class Timer {
    public boolean on = false;
    public int interval = 100;
    public boolean locked = false;
    TimerThread thread;
    public TimerCaller caller;

    public Timer(TimerCaller _caller, int _interval) {
        caller = _caller;
        interval = _interval;
    }

    public void turn_on(TimerCaller _caller) {
        // The old thread is only flagged and stops at its next wake-up; a tick already running
        // still completes.
        if (thread != null) thread.killed = true;
        caller = _caller;
        on = true;
        thread = new TimerThread();
        thread.start();
    }

    public void turn_on() {
        if (thread != null) thread.killed = true;
        Model.inflate_count_initialize();
        on = true;
        thread = new TimerThread();
        thread.start();
    }

    public void turn_off() {
        on = false;
        if (thread != null) thread.killed = true;
        // Lets a running tick finish before the count is reset.
        wait_until_unlocked();
        Model.inflate_count_initialize();
    }

    // Waits while a tick is running; gives up and clears the lock after five tries.
    public void wait_until_unlocked() {
        int count = 0;
        while (locked) {
            System.out.println("locked (Timer)");
            // With interval 100 this gives up after about 500 ms.
            if (++count == 5) locked = false;
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
        }
    }

    class TimerThread extends Thread {
        public boolean killed;

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                }
                // Checked only after the sleep, so a stop takes effect up to one interval late;
                // exiting clears the lock unless a newer thread has replaced this one.
                if (killed) {
                    if (thread == this) locked = false;
                    return;
                }
                if (on && caller != null) {
                    locked = true;
                    caller.tick();
                    locked = false;
                }
            }
        }
    }
}
