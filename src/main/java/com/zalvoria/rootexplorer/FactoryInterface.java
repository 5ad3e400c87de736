/*
 * Groups the callback interfaces: command results and SQLite data both arrive as CallBack
 * wrappers, while OnTaskListener reports a task's progress, sums and end.
 */
package com.zalvoria.rootexplorer;

public class FactoryInterface
{

	interface CmdCallBack<T>
	{
		void onResult(CallBack<T> c);
	}

	interface SQLiteCallBack<T>
	{
		void onData(CallBack<T> callBack);
	}

	interface OnTaskListener<S, T>
	{
		void onCancelled();

		void onFinished();

		void onProgressUpdate(T value);// 扫描的文件

		void onSumUpdate(S value);// 文件大小

		void onPerSecond(S percent);// 每秒平均数

		void getTag();

		void onSearching(Object obj);

	}

}
