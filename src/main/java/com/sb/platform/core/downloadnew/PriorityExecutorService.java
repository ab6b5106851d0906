package com.sb.platform.core.downloadnew;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** The ExecutorService extension for the thread pool<br>
 *  If there is other implementation here is the contract */
public interface PriorityExecutorService  extends ExecutorService {
    
    /**
     * Submits Runnable task to the queue of ExecutorService.
     * Task executing among the tasks with the same priority in the order in which tasks were submitted.
     * @param task the task for execution
     * @param priority task execution priority
     */
    Future<?> submit(Runnable task, int priority);
    
    /**
     * Submits a Runnable task with a result and execution priority for execution and returns a Future representing the pending results of the task.
     * Task executing among the tasks with the same priority in the order in which tasks were submitted
     */
    <T> Future<T> submit(Runnable task, T result, int priority);
    
    /**
     * Submits a value-returning task with a result and execution priority for execution and returns a Future representing the pending results of the task.
     * Task executing among the tasks with the same priority in the order in which tasks were submitted
     */
    <T> Future<T> submit(Callable<T> task, int priority);

    <T> void changePriorities(int queuePriorityPosition, int newPriority);

    /**
     * One end of the priority range that the submit overloads and changePriorities work with.
     * Tasks with the same priority run in submission order.
     */
    int getHighestPriority();
    
    /**
     * The other end of that priority range.
     */
    int getLeastPriority();

}
