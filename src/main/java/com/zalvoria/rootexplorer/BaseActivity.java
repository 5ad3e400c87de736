package com.zalvoria.rootexplorer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.umeng.analytics.MobclickAgent;

/**
 * Base for the dialog-sized activities that work with BackgroundWorker. The service is bound in
 * onResume and unbound in onPause, so it is bound only while the activity is in the foreground.
 * backgroundWorker is set only once the connection arrives, and subclasses get onServiceBind at
 * that moment. The tab number from the launching intent is kept and returned by setResult.
 */
public abstract class BaseActivity extends Activity {
    protected static final String TAG = "BaseActivity";
    protected BackgroundWorker backgroundWorker;

    private int current_tab_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The smaller screen dimension is used so the window keeps the same width in portrait and
        // landscape; the height wraps the content.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        current_tab_no = getIntent().getIntExtra("current_tab_no", 1);
    }

    protected abstract void onServiceBind();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        // BIND_AUTO_CREATE starts the service if it is not running. Because onPause unbinds, each
        // resume binds again, and onServiceBind can run more than once.
        bindService(new Intent(BaseActivity.this,BackgroundWorker.class),conn,Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Unbinding here balances the bind in onResume; the two must stay paired across the
        // lifecycle.
        unbindService(conn);
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected( ComponentName name) {
            Log.i(TAG, "Disconnected");
            MobclickAgent.onEventBegin(BaseActivity.this, "onServiceUnBind");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BackgroundWorker.BackgroundWorkerBinder binder = (BackgroundWorker.BackgroundWorkerBinder) service;
            backgroundWorker = binder.getBinderService();
            onServiceBind();
            MobclickAgent.onEventBegin(BaseActivity.this, "onServiceBind");
        }
    };

    /**
     * Returns RESULT_OK with only the incoming tab number, defaulting to 1, and closes the
     * activity.
     */
    public void setResult() {
        Log.i("onActivityResult", " BaseActivity setResult current_tab_no="+current_tab_no);
        Intent result = new Intent();
        result.putExtra("current_tab_no", current_tab_no);
        setResult(RESULT_OK, result);
        finish();
    }
}
