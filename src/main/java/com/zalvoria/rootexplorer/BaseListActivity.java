package com.zalvoria.rootexplorer;

import android.app.ListActivity;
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
 * The ListActivity version of BaseActivity, with the same window sizing, service binding and
 * result handling, for screens built around a list. BackgroundWorker is bound in onResume and
 * unbound in onPause, and subclasses learn the service is ready through onServiceBind. The tab
 * number from the launching intent is echoed back by setResult.
 */
public abstract class BaseListActivity extends ListActivity {
    protected static final String TAG = "BaseActivity";
    protected BackgroundWorker backgroundWorker;

    private int current_tab_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Taking the shorter side keeps the window width the same when the device rotates; the
        // height follows the content.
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
        // The service is created if needed. Each resume binds again, so subclasses should expect
        // onServiceBind after every return to the foreground.
        bindService(new Intent(BaseListActivity.this,BackgroundWorker.class),conn,Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Balances the bind in onResume. Binding and unbinding must stay in these paired
        // callbacks.
        unbindService(conn);
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected( ComponentName name) {
            Log.i(TAG, "Disconnected");
            MobclickAgent.onEventBegin(BaseListActivity.this, "onServiceUnBind");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BackgroundWorker.BackgroundWorkerBinder binder = (BackgroundWorker.BackgroundWorkerBinder) service;
            backgroundWorker = binder.getBinderService();
            onServiceBind();
            MobclickAgent.onEventBegin(BaseListActivity.this, "onServiceBind");
        }
    };

    /**
     * Sends RESULT_OK carrying only current_tab_no, default 1, then finishes.
     */
    public void setResult() {
        Log.i("onActivityResult", " BaseListActivity setResult current_tab_no="+current_tab_no);
        Intent result = new Intent();
        result.putExtra("current_tab_no", current_tab_no);
        setResult(RESULT_OK, result);
        finish();
    }
}
