package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

/**
 * Notyfikacja o zmianie opcji alertów.
 */
public class AlertsOptionsChangedNotification implements Notification {
}
