// Stand-in for the JPush client NotificationMessage (the push stand-in never delivers one).
package cn.jpush.android.api;

public class NotificationMessage {
}
