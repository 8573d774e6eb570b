/*
 * Manages PoolWorker threads and a FIFO queue of pending Runnables, all guarded by this object's
 * lock. execute gives a task to the first idle worker, queues it when maxThreads are running and
 * cacheTask is false, and otherwise starts a new worker. After each task a worker calls
 * returnToIdle, which parks it up to maxIdleSize and passes on a pending task. After an idle
 * timeout the worker calls tryRelease instead. threadCount is incremented here and decremented by
 * workers holding this lock.
 */
package com.torsavel.vcomic.image;

import java.util.Vector;

/**
 * 简单线程池：空闲线程等待 30 秒无任务后回收
 */

public class ThreadPool {
	/**
	 * Workers waiting for work; a worker is removed while it runs a task.
	 */
	private final Vector idleWorkers;
	private final Vector pendingTasks;
	private int nextThreadId;//下一个线程编号
	int threadCount;

	private int corePoolSize;//线程池核心数量

	private int maxIdleSize;//空闲线程最大数量

	private int maxThreads;//最大线程数量
	private int threadPriority;


	public ThreadPool(){
		// Defaults to corePoolSize 0, maxIdleSize 2, maxThreads 2 and priority 5.
		this(0, 2, 2, 5);
	}

	public ThreadPool(int corePoolSize, int maxIdleSize, int maxThreads, int threadPriority){
		this.corePoolSize = corePoolSize;
		this.maxIdleSize = maxIdleSize;
		this.maxThreads = maxThreads;
		this.threadPriority = threadPriority;

		idleWorkers = new Vector();
		pendingTasks = new Vector();
	}

	//释放掉一个runner的资源
	final synchronized boolean tryRelease(PoolWorker runner) {
		// A task assigned after the timeout keeps the worker alive.
		if (runner.task != null) //如果当前还有任务没有执行
			return false;

		// 除掉核心线程数的线程，从不回收
		if (idleWorkers.size() > corePoolSize) {
            if (pendingTasks.size() == 0) {
				idleWorkers.removeElement(runner);
				return true;
			} else { //获取第一个等待执行任务
				Runnable nextTask = (Runnable)pendingTasks.firstElement();
				pendingTasks.removeElement(nextTask);
				runner.task = nextTask;
			}
		}
		return false;
	}
	/**
	 * 空转的
	 */
    final synchronized boolean returnToIdle(PoolWorker runner) {
        idleWorkers.removeElement(runner);
        // Returns true, so the worker exits, when maxIdleSize workers are already idle; with the
        // default of 2 and two idle, a third finishing worker exits.
        if (idleWorkers.size() < maxIdleSize) {
            idleWorkers.addElement(runner);
            dispatchPending();
            return false;
        } else {
            return true;
        }
    }
	/**
	 * 通知 空转的 pools
	 */
    private synchronized void dispatchPending(){
		if (idleWorkers.size() > 0 && pendingTasks.size()>0) {
			PoolWorker runner = (PoolWorker)idleWorkers.firstElement();
			idleWorkers.removeElement(runner);

			Runnable nextTask = (Runnable)pendingTasks.firstElement();
			pendingTasks.removeElement(nextTask);
			runner.assignTask(nextTask);
		}
	}

	/**
	 * 清理等待执行任务的集合
	 */
	public synchronized void clearPendingTasks(){
		this.pendingTasks.removeAllElements();
	}

	public synchronized void execute(Runnable task, boolean cacheTask){
		if (task == null)
			throw new NullPointerException("runner");

		PoolWorker runner = null;

		// 如果有空闲的,就取出来使用
		if (!idleWorkers.isEmpty()) {
			runner = (PoolWorker)idleWorkers.firstElement();
			idleWorkers.removeElement(runner);
		}
		else if(threadCount >= maxThreads && !cacheTask){
			if(!pendingTasks.contains(task))
				pendingTasks.addElement(task);
		}
		else {
			runner = new PoolWorker(this, nextThreadId++);
			runner.setPriority(getThreadPriority());
			runner.start();
			threadCount++;
		}
		if(runner != null)
			runner.assignTask(task);
	}

    /**
     * 获取线程优先级
     *
     * @return
     */
    public int getThreadPriority() {
        return threadPriority;
    }

}
