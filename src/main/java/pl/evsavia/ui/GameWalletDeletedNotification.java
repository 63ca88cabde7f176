package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

/**
 * Game wallet deleted notification.
 */
public class GameWalletDeletedNotification implements Notification {
}
