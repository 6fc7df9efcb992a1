/*
 * Runs queued ImageLoadTasks on a fixed set of worker threads, which start as soon as the pool is
 * built. Producers add tasks under the queue's monitor, and workers take the newest task from the
 * tail, so recent requests run first. An idle worker polls every 50 ms for a number of rounds,
 * then waits without a timeout until addTask, addTasks or resume notifies the monitor. pause keeps
 * workers from taking further tasks once they recheck the flag, and shutdown stops each worker and
 * empties the queue.
 */
package com.brivanix.zapya.util;

import com.brivanix.library.common.util.DebugLog;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The log tag is the pool's default toString; the name passed to a constructor only goes into
     * thread names.
     */
    private String name = "" + this;
    private final boolean daemon = false;
    private Worker[] workers; // worker线程池
    private int taskCounter = 0;
    private List<ImageLoadTask> taskQueue = Collections.synchronizedList(new LinkedList<ImageLoadTask>());
    private AtomicBoolean paused = new AtomicBoolean(false);

    private final int queueLimit = 50;
    // 空闲等待的初始轮数, 每轮等待 50 毫秒, 用完后无限期等待
    private final int keepAliveSeconds = 60;

    /**
     * 创建一个线程池.
     */
    public ThreadPool(int poolSize, String name) {
        workers = new Worker[poolSize];
        for (int i = 0; i < poolSize; i++) {
            workers[i] = new Worker();
            workers[i].setName("DmThreadPool-" + name + i);
        }
    }

    /**
     * 创建一个线程池.
     * 
     */
    public ThreadPool(String name) {
        // At most two workers, e.g. 8 processors give 2 and a single processor gives 1.
        int count = CPU_COUNT > 2 ? 2 : CPU_COUNT;
        workers = new Worker[count];
        for (int i = 0; i < count; i++) {
            workers[i] = new Worker();
            workers[i].setPriority(Thread.MIN_PRIORITY);
            workers[i].setName("DmThreadPool-" + name + i);
        }
    }

    public void clear() {
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }

    /**
     * 添加一个工作任务到等待队列, 有线程处于无限期等待时唤醒线程.
     */
    public void addTask(ImageLoadTask task) {
        synchronized (taskQueue) {
            // Both add methods draw from this counter, so a later task always gets a larger
            // sequence number.
            task.setSequence(++taskCounter);
            // Tasks are equal when they share an ImageView, so an older pending request for the
            // view is dropped, and the new one goes to the tail, where workers take it next.
            if (taskQueue.contains(task)) {
                taskQueue.remove(task);
            }
            taskQueue.add(task);
            boolean hasIdle = false;
            for (Worker worker : workers) {
                if (worker != null) {
                    // A worker whose countdown is spent is in, or about to enter, the wait with no
                    // timeout; polling workers find the task within 50 ms without a notify.
                    if (worker.idleCountdown <= 0) {
                        hasIdle = true;
                        break;
                    }
                }
            }
            if (hasIdle) {
                taskQueue.notifyAll();
            }
        }
    }

    public void resume() {
        paused.set(false);
        synchronized (taskQueue) {
            // Wakes workers that wait with no timeout; workers still polling see the cleared flag
            // on their next round.
            taskQueue.notifyAll();
        }
    }

    public void pause() {
        paused.set(true);
    }

    public void addTasks(ImageLoadTask[] tasks) {
        if (tasks == null || tasks.length == 0) {
            return;
        }
        synchronized (taskQueue) {
            for (int i = 0; i < tasks.length; i++) {
                if (tasks[i] != null) {
                    tasks[i].setSequence(++taskCounter);
                    tasks[i].setQueueTime(new Date());
                    taskQueue.add(tasks[i]);
                }
            }
            // Unlike addTask, this notifies every time, keeps duplicates for the same view and
            // stamps the queue time.
            taskQueue.notifyAll();
        }
    }

    public String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nTask Queue Size:" + taskQueue.size());
        for (int i = 0; i < workers.length; i++) {
            sb.append("\nWorker " + i + " is " + (workers[i].isIdle() ? "Waiting." : "Running."));
        }
        return sb.toString();
    }

    public synchronized void shutdown() {
        for (Worker w : this.workers) {
            w.stopWorker();
        }
        this.taskQueue.clear();
    }

    /**
     * 负责实际工作任务的工作线程类.
     */
    private class Worker extends Thread {
        private boolean running = true;
        private boolean idle = true;
        /**
         * Counts the 50 ms polling rounds left before the wait with no timeout; running a task
         * refills it.
         */
        private int idleCountdown = keepAliveSeconds;

        public Worker() {
            super.setPriority(NORM_PRIORITY);
            super.start();
        }

        /**
         * With running false, the worker returns at its next check, either after its current task
         * or when the interrupt breaks its wait.
         */
        public void stopWorker() {
            this.running = false;
            this.idleCountdown = keepAliveSeconds;
            this.interrupt();
        }

        public boolean isIdle() {
            return idle;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ImageLoadTask task;
            while (running) {
                try {
                    // Retested after every wake-up, because a notify can come from resume, or
                    // another worker may already have taken the task.
                    while (taskQueue.isEmpty() || paused.get()) {
                        try {
                            if (!this.running) {
                                return;
                            }
                            synchronized (taskQueue) {
                                if (idleCountdown > 0) {
                                    idleCountdown--;
                                    taskQueue.wait(50);
                                } else if (taskQueue.isEmpty() || paused.get()) {
                                    // The condition is retested under the lock, so a task added
                                    // since the outer check is not missed by a wait with no
                                    // timeout.
                                    taskQueue.wait();
                                }
                            }
                        } catch (InterruptedException ie) {
                            DebugLog.error(name, "run() exception:" + ie.getMessage());
                        }
                    }
                    synchronized (taskQueue) {
                        if (taskQueue.size() > 0) {
                            // Taking from the tail makes the queue last-in-first-out; the size
                            // check covers another worker emptying the queue first.
                            task = taskQueue.remove(taskQueue.size() - 1);
                        } else {
                            task = null;
                        }
                    }

                    if (task != null) {
                        idle = false;
                        // Refilling gives 60 rounds of 50 ms, about 3 seconds of polling, before
                        // the next wait with no timeout.
                        idleCountdown = keepAliveSeconds;
                        try {
                            // A task that asks for its own thread is only started here, so the
                            // worker is free again at once and the idle flag does not cover that
                            // task.
                            if (task.runsInNewThread()) {
                                new Thread(task).start();
                            } else {
                                task.run();
                            }
                        } catch (Exception exc) {
                            // Exceptions from a task are logged, so the worker lives on to take
                            // the next task.
                            DebugLog.error(name, "Exception:" + exc);
                        }
                        idle = true;
                    }
                } catch (Exception ex) {
                    DebugLog.debug(name, "Exception last:" + ex);
                }
            }
        }
    }
}
