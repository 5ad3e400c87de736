/*
 * Formats milliseconds as HH:mm:ss in the given zone; hours wrap at a day, so 90,000,000 ms in GMT
 * gives 01:00:00.
 */
package com.zalvoria.rootexplorer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class VeDate {

	/**
	 * Elapsed time as HH:mm:ss; 3,723,000 ms in GMT gives "01:02:03".
	 */
	static String getTimeShort(long millis, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(zone);
		return format.format(new Date(millis));
	}
}
