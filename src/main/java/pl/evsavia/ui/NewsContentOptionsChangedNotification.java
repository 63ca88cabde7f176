/*
 * Marker notification with no data. NewsContentOptionsView emits it after news categories are
 * saved successfully.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class NewsContentOptionsChangedNotification implements Notification {
}
