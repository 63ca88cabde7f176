/*
 * Fieldless notification type; observers tell it apart by its class alone.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class RatingsContentOptionsChangedNotification implements Notification {

}
