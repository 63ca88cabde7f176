/*
 * Empty notification type whose emission signals that transactions changed.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class TransactionOptionsChangedNotification implements Notification {

}
