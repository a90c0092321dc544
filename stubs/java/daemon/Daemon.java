/*
 * Stand-in for the daemon library (not served by any reachable registry): a small replacement
 * that keeps a service alive by starting it again every interval through AlarmManager (starting
 * a running service only calls its onStartCommand again).
 */
package daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class Daemon {

	public static void run(Context context, Class<?> serviceClass, int seconds) {
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
				seconds * 1000L, pi);
	}
}
