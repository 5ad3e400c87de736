/*
 * Runs one file operation for a SelectionHolder and reports elapsed time. Creating the task starts
 * everything: the worker chosen by the holder's mode, a size sum for copy and move, and a
 * repeating timer. The timer posts the elapsed milliseconds to the listener on RootExplorer's
 * handler. cancel raises a shared flag that the running threads can read through isCanceled.
 */
package com.zalvoria.rootexplorer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseTask {

    /**
     * Wall-clock time at construction, used as the base for every elapsed-time report.
     */
    long start ;
    FactoryInterface.OnTaskListener onTaskListener;
    FactoryRunnable.FileOperationTask task;
    SelectionHolder selectionHolder;
    /**
     * Each BaseTask owns its own Timer and therefore its own background thread until cancel stops
     * it.
     */
    Timer timer = new Timer();
    /**
     * Atomic, so a cancel from the UI thread is seen by the worker threads without extra locking.
     */
    private AtomicBoolean canceled = new AtomicBoolean();
    FactoryRunnable.SumSize sumSize;

    public BaseTask(SelectionHolder selectionHolder, FactoryInterface.OnTaskListener taskListener) {
        start = System.currentTimeMillis();
        this.selectionHolder = selectionHolder;
        this.onTaskListener = taskListener;
        // Copy and move also compute the total size
        if (selectionHolder.getMode() == Constants.MCODE_COPY || selectionHolder.getMode() == Constants.MCODE_CUT) {
            sumSize = new FactoryRunnable.SumSize(this);
            sumSize.start();
        }
        if (selectionHolder.getMode() == Constants.MCODE_COPY) {
            task = new FactoryRunnable.FileCopyTask(this);
            task.start();
        }
        if (selectionHolder.getMode() == Constants.MCODE_CUT) {
            task = new FactoryRunnable.FileMoveTask(this);
            task.start();
        }
        // The delete mode starts FileDeleteTask.
        if (selectionHolder.getMode() == Constants.MCODE_DELETE) {
            task = new FactoryRunnable.FileDeleteTask(this);
            task.start();
        }
        // The search mode starts SearchDoneTask. Any other mode starts no worker, only the timer.
        if(selectionHolder.getMode() == Constants.MCODE_SEARCH){
            task = new FactoryRunnable.SearchDoneTask(this);
            task.start();
        }

        // Fires right away, then every Constants.TIME_1000. Each tick hops onto RootExplorer's
        // handler so onPerSecond runs there and not on the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RootExplorer.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskListener.onPerSecond(System.currentTimeMillis()-start);
                    }
                });
            }
        },0,Constants.TIME_1000);
    }

    /**
     * Only sets the flag and stops the timer; it does not stop threads that were already started.
     */
    public void cancel() {
        canceled.set(true);
        timer.cancel();
    }

    boolean isCanceled() {
        return canceled.get();
    }
}
