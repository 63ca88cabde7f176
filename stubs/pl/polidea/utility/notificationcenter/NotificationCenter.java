// Stand-in for the outside library's NotificationCenter (pl.polidea notification center), written
// from its callers here: listeners registered per notification class, notified synchronously.
package pl.polidea.utility.notificationcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {

	public interface NotificationListener<T extends Notification> {
		void notificationReceived(T notification);
	}

	private final Map<Class<?>, List<NotificationListener<?>>> listeners = new HashMap<Class<?>, List<NotificationListener<?>>>();

	public synchronized <T extends Notification> void registerListener(final Class<T> type,
			final NotificationListener<T> listener) {
		List<NotificationListener<?>> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<NotificationListener<?>>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	public synchronized <T extends Notification> void unregisterListener(final Class<T> type,
			final NotificationListener<T> listener) {
		final List<NotificationListener<?>> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Notification> void emitNotification(final Class<T> type, final T notification) {
		final List<NotificationListener<?>> copy;
		synchronized (this) {
			final List<NotificationListener<?>> list = listeners.get(type);
			if (list == null) {
				return;
			}
			// A copy, so a listener may unregister itself while it is being notified.
			copy = new ArrayList<NotificationListener<?>>(list);
		}
		for (final NotificationListener<?> listener : copy) {
			((NotificationListener<T>) listener).notificationReceived(notification);
		}
	}
}
