// Stand-in for the JPush client JPushMessage (the push stand-in never delivers one).
package cn.jpush.android.api;

public class JPushMessage {
}
