/*
 * Stand-in for the ProSyst mBS timer service: runs each listener's timer(event) every period, on one
 * daemon thread, until it is removed.
 */
package stubs.prosyst;

import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimerImpl implements Timer {

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "timer");
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<List<Object>, ScheduledFuture<?>> tasks = new ConcurrentHashMap<List<Object>, ScheduledFuture<?>>();

	@Override
	public void addNotifyListener(final TimerListener listener, int priority, int timerType, long periodMillis,
			final int event) {
		removeListener(listener, event);
		tasks.put(Arrays.<Object>asList(listener, event), executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					listener.timer(event);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, periodMillis, periodMillis, TimeUnit.MILLISECONDS));
	}

	@Override
	public void removeListener(TimerListener listener, int event) {
		ScheduledFuture<?> task = tasks.remove(Arrays.<Object>asList(listener, event));
		if (task != null) {
			task.cancel(false);
		}
	}

	void shutdown() {
		executor.shutdownNow();
	}
}
