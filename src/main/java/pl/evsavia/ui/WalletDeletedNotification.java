/*
 * Event sent when a wallet is deleted; it carries no data.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class WalletDeletedNotification implements Notification {

}
