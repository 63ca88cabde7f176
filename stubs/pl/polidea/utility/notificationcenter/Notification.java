// Stand-in for the outside library's Notification (pl.polidea notification center), written from
// its callers here: a marker for the objects that a NotificationCenter carries.
package pl.polidea.utility.notificationcenter;

public interface Notification {
}
