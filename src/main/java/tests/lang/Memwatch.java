/*
 * Registers a notification listener on the platform memory bean. It then sets the usage threshold
 * of each pool that supports one to 95% of that pool's current maximum, so the JVM raises a
 * notification when a pool crosses it. Each call adds another listener.
 */
package tests.lang;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class Memwatch
{
	public void guard()
	{
		MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
		NotificationEmitter ne = (NotificationEmitter) memBean;
		NotificationListener listener = new MemwatchListener();
		
		// With a null filter and handback, the listener gets every notification this bean emits.
		ne.addNotificationListener(listener, null, null);
		
		// alert at 95% of each pool's maximum
		List<MemoryPoolMXBean> memPools = ManagementFactory.getMemoryPoolMXBeans();
		for (MemoryPoolMXBean mp : memPools)
		{
			if (mp.isUsageThresholdSupported())
			{
				MemoryUsage mu = mp.getUsage();
				long max = mu.getMax();
				long threshold = 95;
				// Multiplying before dividing keeps precision: a max of 1000 gives 950. A max of
				// -1, meaning undefined, gives 0 in integer arithmetic.
				long alert = max * threshold / 100;
				mp.setUsageThreshold(alert);
			}
		}
		System.out.println("Memory guard enabled.");
		
	}
}
