/*
 * Shows progress for the copy, move or delete held by the shared selection holder, and sets its
 * title and per-item text by mode. After the service binds, the background worker runs the task
 * and calls back here. onPerSecond shows elapsed time, onSumUpdate supplies the total size, and
 * each onProgressUpdate adds the item's size to a running count and recomputes the bar percentage.
 * Cancel flags the task and closes all shells. Cancel, background and completion all end with
 * setResult.
 */
package com.zalvoria.rootexplorer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chrisplus.rootmanager.container.Shell;

import java.io.IOException;
import java.util.TimeZone;

public class OpStatusActivity extends BaseActivity implements android.view.View.OnClickListener, FactoryInterface.OnTaskListener<Long,FileItem>{

	TextView progressText1;
	TextView progressText2;
	TextView progressText3;
	ProgressBar progressBar1;
	SelectionHolder holder;
	BaseTask task;
	/**
	 * Stays -1 until onSumUpdate delivers the total.
	 */
	long sumSize = -1;
	/**
	 * Bytes reported so far, summed from each item's size.
	 */
	long copiedSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.op_status);

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		Button buttonBackground = (Button) findViewById(R.id.buttonBackground);
		buttonBackground.setOnClickListener(this);

		progressText1 = (TextView)findViewById(R.id.progressText1);
		progressText2 = (TextView)findViewById(R.id.progressText2);
		progressText3 = (TextView)findViewById(R.id.progressText3);
		// Until the total arrives, the summing text appears in place of it, with 0 copied.
		progressText2.setText(getString(R.string.op_copied_size, getString(R.string.op_summing), StringUtils.formatSdSize(copiedSize, "")));

		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar1.setMax(100);
		holder = RootExplorer.instance.selectionManager.getHolder();
		// Modes other than these three leave the default title.
		if (holder.getMode() == Constants.MCODE_COPY) {
			setTitle(getString(R.string.op_coping, "..."));
		}
		if (holder.getMode() == Constants.MCODE_CUT) {
			setTitle(getString(R.string.op_movping, "..."));
		}
		if (holder.getMode() == Constants.MCODE_DELETE) {
			setTitle(getString(R.string.op_deleting, "..."));
		}
	}

	@Override
	protected void onServiceBind() {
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
				task.cancel();
			}
			try {
				Shell.closeAll();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		setResult();
	}

	@Override
	public void onPerSecond(Long useTime) {
		// Elapsed time is shown in GMT, so no offset is added.
		progressText1.setText(VeDate.getTimeShort(useTime, TimeZone.getTimeZone("GMT")));
	}

	@Override
	public void onSumUpdate(Long sumSize) {
		this.sumSize = sumSize;
		// Redraws with the new total and the bytes counted so far.
		progressText2.setText(getString(R.string.op_copied_size, StringUtils.formatSdSize(this.sumSize, ""), StringUtils.formatSdSize(copiedSize, "")));
	}

	@Override
	public void onProgressUpdate(FileItem item) {
		this.copiedSize += item.size;
		progressText2.setText(getString(R.string.op_copied_size, StringUtils.formatSdSize(this.sumSize, ""), StringUtils.formatSdSize(copiedSize, "")));
		// The copying text is set first and stays for any mode other than the three checked below.
		progressText3.setText(getString(R.string.op_coping, item.path));
		if (holder.getMode() == Constants.MCODE_COPY) {
			progressText3.setText(getString(R.string.op_coping, item.path));
		}
		if (holder.getMode() == Constants.MCODE_CUT) {
			progressText3.setText(getString(R.string.op_movping, item.path));
		}
		if (holder.getMode() == Constants.MCODE_DELETE) {
			progressText3.setText(getString(R.string.op_deleting, item.path));
		}
		// Avoids division by zero when the total is 0.
		if (this.sumSize != 0) {
			// The math is done in long before the cast. For example, 512 of 2048 bytes gives 51200
			// / 2048 = 25.
			int totalProgress = (int) (copiedSize * 100 / this.sumSize);
			progressBar1.setProgress(totalProgress);
		}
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
