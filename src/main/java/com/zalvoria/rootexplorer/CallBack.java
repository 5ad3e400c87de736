/*
 * Plain carrier for callback results: a code, an object and a list.
 */
package com.zalvoria.rootexplorer;

import java.util.List;

class CallBack<T>
{
	int what;

	Object obj;

	List<T> list;
}
