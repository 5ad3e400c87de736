/*
 * A bound service that runs shell listing commands and file tasks away from the UI thread.
 * Activities bind to it and get the service instance through BackgroundWorkerBinder. lsCommand and
 * linkLsCommand each run cd and ls on a new thread, parse the output into FileDetail entries, and
 * post the result to the callback through the main-thread handler. addTaskAndListener records a
 * selection and its BaseTask under the selection's tag. Destroying the service ends the whole
 * process.
 */
package com.zalvoria.rootexplorer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.chrisplus.rootmanager.container.Result;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackgroundWorker extends Service {

    /**
     * Same-process binder: clients cast the IBinder and call the service directly, with no IPC.
     */
    BackgroundWorkerBinder binder = new BackgroundWorkerBinder();

    private static final String TAG = "BackgroundWorker";

    static Map linkMap = Collections.synchronizedMap(new LinkedHashMap());
    static Map cancelTask = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Maps a selection tag to the BaseTask started for it.
     */
    Map mapTask = Collections.synchronizedMap(new LinkedHashMap());

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Drops the listener and the selection map, then queues an EXIT message so the process is
     * ended after the Constants.TIME_300 delay.
     */
    public void onDestroy() {
        taskListener = null;
        map = null;
        super.onDestroy();
        handler.sendEmptyMessageDelayed(Constants.EXIT, Constants.TIME_300);
    }

    /**
     * Built when the service is constructed, which happens on the main thread, so every post and
     * message here runs on the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.EXIT:
                    System.exit(0);
                    break;
            }
        }
    };

    class BackgroundWorkerBinder extends Binder {
        public BackgroundWorker getBinderService() {
            return BackgroundWorker.this;
        }
    }

    FactoryInterface.OnTaskListener taskListener;

    /**
     * Maps a selection tag to its SelectionHolder. A repeated tag replaces the earlier entry.
     */
    Map map = Collections.synchronizedMap(new LinkedHashMap());

    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The callback fires only when the command returns a non-null, successful Result; on failure
     * nothing is posted and the caller gets no answer.
     */
    public void lsCommand(final String last_path, final FactoryInterface.CmdCallBack<FileDetail> cmdCallBack) {
        Log.d(TAG, "lsCommand:" + last_path);
        doInBackground(new Runnable() {
            public void run() {
                Result result = CmdUtils.syncCdAndLs(last_path);
                if (result != null && result.getResult()) {
                    // parseLS gets false only when the path is exactly "/".
                    boolean existed = !last_path.equals("/");
                    final List<FileDetail> list = CmdUtils.parseLS(last_path, result.getMessage(), existed);
                    // Parsing stays on the worker thread, and only the finished list is handed to
                    // the main thread, where the callback runs with the path in obj.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CallBack<FileDetail> callBack = new CallBack<FileDetail>();
                            callBack.obj = last_path;
                            callBack.list = list;
                            cmdCallBack.onResult(callBack);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does the same cd, ls and parse as lsCommand and delivers its result the same way.
     */
    public void linkLsCommand(final String last_path, final  FactoryInterface.CmdCallBack<FileDetail> cmdCallBack) {
        Log.d(TAG, "lsCommand:" + last_path);
        doInBackground(new Runnable() {
            public void run() {
                Result result = CmdUtils.syncCdAndLs(last_path);
                if (result != null && result.getResult()) {
                    boolean existed = !last_path.equals("/");
                    final List<FileDetail> list = CmdUtils.parseLS(last_path, result.getMessage(), existed);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CallBack<FileDetail> callBack = new CallBack<FileDetail>();
                            callBack.obj = last_path;
                            callBack.list = list;
                            cmdCallBack.onResult(callBack);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a fresh, unpooled thread for each request.
     */
    private void doInBackground(final Runnable r) {
        new Thread(r).start();
    }

    private void setOnTaskListener(FactoryInterface.OnTaskListener onTaskListener) {
        taskListener = onTaskListener;
    }

    /**
     * Stores the selection and the task under the same tag and makes this listener the current
     * one, replacing any earlier listener. The BaseTask constructor starts its worker threads and
     * timer, so the operation is already running when this returns.
     */
    public BaseTask addTaskAndListener(SelectionHolder sh, FactoryInterface.OnTaskListener listener) {
        map.put(sh.getTag(), sh);
        BaseTask baseTask = new BaseTask(sh, listener);
        mapTask.put(sh.getTag(), baseTask);
        setOnTaskListener(listener);
        return baseTask;
    }
}
