/*
 * Carries no data; its type alone signals that a news item has been marked read.
 */
package pl.evsavia.ui;

import pl.polidea.utility.notificationcenter.Notification;

/**
 * NewsDetailsView emits this after a detail loads, and NewsListView redraws its rows when it
 * arrives.
 */
public class NewsReadNotification implements Notification {

}
