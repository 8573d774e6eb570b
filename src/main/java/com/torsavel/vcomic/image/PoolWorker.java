/*
 * Runs tasks for a ThreadPool on one long-lived thread. assignTask sets task and wakes run, which
 * waits up to 30 seconds for work and then runs the task. After each task, run asks the pool
 * through returnToIdle whether to stay; after an empty wait it asks through tryRelease. When the
 * pool answers true, the worker decrements the pool's shared threadCount under the pool's lock and
 * the thread ends.
 */
package com.torsavel.vcomic.image;

/**
 * 线程池专用 线程
 */
class PoolWorker extends Thread {
	final ThreadPool pool;
	Runnable task;

	public PoolWorker(ThreadPool pool, int id) {
		this.pool = pool;
	}

	/**
	 * 为 PoolWorker 指派任务
	 *
	 * @param task
	 */
	final synchronized void assignTask(Runnable task)
	{
		this.task = task;
		// notify wakes run if it is blocked in wait(30000); both sides hold this worker's lock, so
		// the loop sees the new task.
		notify();
	}

	/**
	 * 在没有其他事情做的线程上面等待任务
	 */
	@Override
	public void run() {
		boolean assigned = false;

		while (true) {
			assigned = false;

			synchronized (this) {
				if (task == null) {
					try {
						wait(30000);
					} catch (InterruptedException ie) {
                        ie.printStackTrace();
					}
				}

				if (task != null) {
					assigned = true;
				}
			}

			// 如果尚未给 PoolWorker 分配任务，则意味着一定经过了 30 秒的等待，
			// 则应该检查池是否可以响应其要求。这种检查要么因为该池已缩小而失败，
			// 要么因为 threadPool.tryRelease 已认为该线程空闲并要重用它。
			if (!assigned) {
				if (this.pool.tryRelease(this))
				{
					synchronized (pool) {
						pool.threadCount--;
						System.out.println("Thread died timeout:" + pool.threadCount);
					}
		    		break;
		    	}
		    	// 如果在计时结束后将一个任务放入池中，则需要立即将它重新传出，
		    	// 而无需等待开始下一次 30 秒的超时
		    	else if (task == null) {
		    		continue;
		    	}            	
			}

			try {
				task.run();
			} catch (Throwable t) {
                t.printStackTrace();
				// 记录，丢弃
			} finally {
				// Cleared before returnToIdle because that call may hand this same worker a
				// pending task through assignTask, which a later clear would wipe out.
				task = null;

				// 让线程池将它回收再执行新任务
				if (this.pool.returnToIdle(this)) {
		    		synchronized (pool) {
		    			pool.threadCount--;
						System.out.println("Thread died free: " + pool.threadCount);
		    		}
		    		break;
		    	}
		    }
		}
		
	}
}
