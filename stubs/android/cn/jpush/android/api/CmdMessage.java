// Stand-in for the JPush client CmdMessage (the push stand-in never delivers one).
package cn.jpush.android.api;

public class CmdMessage {
}
