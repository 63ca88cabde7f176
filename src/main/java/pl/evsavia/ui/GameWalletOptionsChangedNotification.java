/*
 * Empty marker notification emitted after a wallet's options are saved.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

public class GameWalletOptionsChangedNotification implements Notification {
}
