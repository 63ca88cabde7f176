/*
 * Carries no data; its class alone tells listeners that game transactions changed.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class GameTransactionOptionsChangedNotification implements Notification {
}
