/*
 * Carries no data; only its type identifies it in the notification center.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class OptionsChangedNotification implements Notification {

}
