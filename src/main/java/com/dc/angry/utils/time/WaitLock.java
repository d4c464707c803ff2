/*
 * Lets one thread wait for the first success among count parallel attempts. Each failed attempt
 * calls tick(); the first success calls interrupt(). lockWithExpect() blocks until a success, until
 * every attempt has failed, or until the time limit, and tells whether a success came. After that
 * the lock is terminated, so late successes can see they lost.
 */
package com.dc.angry.utils.time;

public class WaitLock {

    private static final int DEFAULT_MAX_MILLISECOND = 30000;

    private final long mMaxMillisecond;
    private int mRemain;
    private boolean mInterrupted;
    private boolean mTerminated;

    public WaitLock(int count) {
        this(count, DEFAULT_MAX_MILLISECOND);
    }

    public WaitLock(int count, int maxMillisecond) {
        mRemain = count;
        mMaxMillisecond = maxMillisecond;
    }

    public synchronized void tick() {
        mRemain--;
        notifyAll();
    }

    public synchronized void interrupt() {
        mInterrupted = true;
        mTerminated = true;
        notifyAll();
    }

    public synchronized boolean terminated() {
        return mTerminated;
    }

    public synchronized boolean lockWithExpect() {
        long deadline = System.currentTimeMillis() + mMaxMillisecond;
        while (!mInterrupted && mRemain > 0) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        mTerminated = true;
        return mInterrupted;
    }
}
