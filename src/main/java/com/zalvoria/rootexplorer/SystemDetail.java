/*
 * isSdcard logs to and type, then is true when type is vfat, exfat or texfat, ignoring case.
 */
package com.zalvoria.rootexplorer;

public class SystemDetail {
	String from, to, type;

	public boolean isSdcard() {
	    Log.i("to="+to +", type="+type);
		return "vfat".equalsIgnoreCase(type)
				|| "exfat".equalsIgnoreCase(type)
				|| "texfat".equalsIgnoreCase(type);
	}

}
