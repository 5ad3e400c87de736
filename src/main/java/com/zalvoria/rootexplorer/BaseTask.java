package com.zalvoria.rootexplorer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the worker for a selection's mode as soon as it is built. It also reports elapsed time
 * once a second.
 */
public class BaseTask {

    long start ;
    FactoryInterface.OnTaskListener onTaskListener;
    FactoryRunnable.FileOperationTask task;
    SelectionHolder selectionHolder;
    Timer timer = new Timer();
    private AtomicBoolean canceled = new AtomicBoolean();
    FactoryRunnable.SumSize sumSize;

    public BaseTask(SelectionHolder selectionHolder, FactoryInterface.OnTaskListener taskListener) {
        start = System.currentTimeMillis();
        this.selectionHolder = selectionHolder;
        this.onTaskListener = taskListener;
        // Copy (162) and move (163) also compute the total size
        if (selectionHolder.getMode() == 162 || selectionHolder.getMode() == 163) {
            sumSize = new FactoryRunnable.SumSize(this);
            sumSize.start();
        }
        if (selectionHolder.getMode() == 162) {
            task = new FactoryRunnable.FileCopyTask(this);
            task.start();
        }
        if (selectionHolder.getMode() == 163) {
            task = new FactoryRunnable.FileMoveTask(this);
            task.start();
        }
        // Mode 164 starts FileDeleteTask.
        if (selectionHolder.getMode() == 164) {
            task = new FactoryRunnable.FileDeleteTask(this);
            task.start();
        }
        // Mode 153 starts SearchDoneTask. Any other mode starts no worker, only the timer.
        if(selectionHolder.getMode() == 153){
            task = new FactoryRunnable.SearchDoneTask(this);
            task.start();
        }

        // This first fires at once and then every 1000 ms, posting to the main handler. For
        // example, the third tick reports about 2000 ms. Only cancel() stops it.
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
        },0,1000);
    }

    /**
     * This stops the ticks and sets a flag. Running workers are not interrupted here and learn of
     * it only through isCanceled.
     */
    public void cancel() {
        canceled.set(true);
        timer.cancel();
    }

    boolean isCanceled() {
        return canceled.get();
    }
}
