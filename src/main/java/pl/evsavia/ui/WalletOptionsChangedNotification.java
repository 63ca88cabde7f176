/*
 * Event sent when a wallet's options change; it carries no data.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class WalletOptionsChangedNotification implements Notification {

}
