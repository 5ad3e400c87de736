/*
 * Shows progress for a search below one path for one key, both taken from the intent; the activity
 * closes at once if either is empty. Once the service is bound, it builds a FragmentHolder rooted
 * at the path with the key and an empty result list. It attaches that holder to the shared
 * selection holder and starts the task through the background worker with itself as listener. Only
 * path progress and completion are handled. Any button click or the finish callback calls
 * setResult.
 */
package com.zalvoria.rootexplorer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chrisplus.rootmanager.container.Shell;

import java.io.IOException;
import java.util.ArrayList;

public class OpSearchActivity extends BaseActivity implements android.view.View.OnClickListener, FactoryInterface.OnTaskListener<Long,FileItem>{

	TextView progressText1;
	TextView progressText2;
	TextView progressText3;
	ProgressBar progressBar1;
	SelectionHolder holder;
	BaseTask task;
	String path;
	String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.op_search);

		path = getIntent().getStringExtra("path");
		key = getIntent().getStringExtra("key");

		if(TextUtils.isEmpty(path) || TextUtils.isEmpty(key)){
			finish();
		}else{
			Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(this);
			Button buttonBackground = (Button) findViewById(R.id.buttonBackground);
			buttonBackground.setOnClickListener(this);
			// The background option is hidden here, so only cancel remains usable.
			buttonBackground.setVisibility(View.GONE);
	
			progressText1 = (TextView)findViewById(R.id.progressText1);
			progressText2 = (TextView)findViewById(R.id.progressText2);
			progressText3 = (TextView)findViewById(R.id.progressText3);
			holder = RootExplorer.instance.selectionManager.getHolder();
	
			// Starts with an empty path until the first progress update names one.
			progressText1.setText(getString(R.string.op_searching, ""));
			progressText2.setVisibility(View.GONE);
			progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
			progressBar1.setMax(100);
			setTitle(R.string.please_wait);
		}
	}

	@Override
	protected void onServiceBind() {
		FragmentHolder fragmentHolder = new FragmentHolder(path, path, null, ReListFragment.class, null);
		fragmentHolder.search_key(key);
		// Gives the search a non-null, empty list to collect results into.
		fragmentHolder.last_details(new ArrayList<FileDetail>());
		holder.setFragmentHolder(fragmentHolder);
		// The task is kept so cancel can stop it; it stays null until the service binds.
		task = backgroundWorker.addTaskAndListener(holder, this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonCancel:
			if (task != null) {
				// The task is flagged first, then all shells are closed through Shell.closeAll; an
				// IOException there is only printed.
				task.cancel();
			}
			try {
				Shell.closeAll();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Runs for every click, not just cancel.
		setResult();
	}

	@Override
	public void onPerSecond(Long useTime) {}

	@Override
	public void onSumUpdate(Long sumSize) {}

	@Override
	public void onProgressUpdate(FileItem item) {
		progressText3.setText(getString(R.string.op_searching, item.path));
	}

	@Override
	public void onSearching(Object key) {}

	@Override
	public void onFinished() {
		setResult();
	}

	@Override
	public void onCancelled() {}
	
	@Override
	public void getTag() {}

}
