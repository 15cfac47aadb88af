package com.gartador.doctor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (not a test: surefire's default names leave it out). Starts the stand-in server,
 * launches the launcher activity, then runs the steps in -Dsteps, separated by ';':
 * {@code type:<id>=<text>}, {@code enter:<id>} (the Enter key), {@code click:<id or text>},
 * {@code action:<n>} (the title bar's n-th icon), {@code long:<text>} (a long press on that row),
 * {@code swipe:<pager, list or scroll id>} (none: the screen's scroll view), {@code scan:<code text>}, {@code pick:<wheel entry>} (the picker's wheel
 * turned to it), {@code release:<versionCode>|<versionName>|<enforceFlag>=<what's new>} (the backend publishes a
 * release), {@code album:<code text>} (the gallery hands back a photo of that QR code), {@code download} (the phone's download service finishes the app's downloads), {@code back}, {@code wait:<ms>},
 * {@code relaunch} (the app closed and started again, keeping what it stored),
 * {@code drag:<id>=<x>,<y>|<x>,<y>...} (a finger drawn across the view), {@code photo:<name>} (a picture in the phone's gallery),
 * {@code ble:<device name>=<mac>} (a Bluetooth meter in range), {@code notify:<mac>=<hex>} (the meter sends
 * these bytes), {@code contact:<name>=<phone>} (a contact in the phone's book), {@code push:<title>|<message>=<extra json>} (a second on, the push service delivers a
 * custom message), {@code notification:<title>} (a tap on that notification), {@code js:[<bridge>.]<method>=<arg>|<arg>...}
 * (the web page on screen calls the app's JavaScript bridge, "android" unless named, as its script would). A text
 * {@code sms:<phone>} types the last SMS code sent to that phone.
 * Each screen is printed with its texts and written as a PNG under target/screens.
 */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        app.launcher();
        app.show();
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] parts = step.split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            System.out.println("-> " + step);
            switch (parts[0]) {
                case "type":
                    String text = arg.substring(arg.indexOf('=') + 1);
                    // sms:<phone> types the last code the SMS gateway sent to that phone
                    app.type(arg.substring(0, arg.indexOf('=')), text.startsWith("sms:") ? server.store.smsCodes.get(text.substring(4)) : text);
                    break;
                case "click":
                    app.click(arg);
                    break;
                case "enter":
                    app.enter(arg);
                    break;
                case "long":
                    app.longPress(arg);
                    break;
                case "action":
                    app.action(Integer.parseInt(arg));
                    break;
                case "swipe":
                    app.swipe(arg);
                    break;
                case "scan":
                    app.scan(arg);
                    break;
                case "release":
                    // the backend publishes a release: <versionCode>|<versionName>|<enforceFlag>=<what's new>
                    String[] release = arg.substring(0, arg.indexOf('=')).split("\\|");
                    com.google.gson.JsonObject version = new com.google.gson.JsonObject();
                    version.addProperty("versionCode", Integer.parseInt(release[0]));
                    version.addProperty("versionName", release[1]);
                    version.addProperty("enforceFlag", Integer.parseInt(release[2]));
                    version.addProperty("updateContent", arg.substring(arg.indexOf('=') + 1));
                    server.store.list("versions").add(version);
                    break;
                case "album":
                    app.album(arg);
                    break;
                case "download":
                    app.download();
                    break;
                case "pick":
                    app.pick(arg);
                    break;
                case "contact":
                    PhoneContacts.add(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "drag":
                    String[] at = arg.substring(arg.indexOf('=') + 1).split("\\|");
                    int[][] points = new int[at.length][];
                    for (int i = 0; i < at.length; i++) {
                        points[i] = new int[]{Integer.parseInt(at[i].split(",")[0]), Integer.parseInt(at[i].split(",")[1])};
                    }
                    app.drag(arg.substring(0, arg.indexOf('=')), points);
                    break;
                case "photo":
                    AppDriver.photo(arg);
                    break;
                case "back":
                    app.back();
                    break;
                case "relaunch":
                    app.relaunch();
                    break;
                case "wait":
                    app.wait(Integer.parseInt(arg));
                    break;
                case "ble":
                    com.clj.fastble.BleManager.getInstance().registerDevice(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "notify":
                    com.clj.fastble.BleManager.getInstance().deliverNotification(arg.substring(0, arg.indexOf('=')), hex(arg.substring(arg.indexOf('=') + 1)));
                    app.settle();
                    break;
                case "push":
                    String[] message = arg.substring(0, arg.indexOf('=')).split("\\|", 2);
                    app.push(message[0], message.length > 1 ? message[1] : "", arg.substring(arg.indexOf('=') + 1));
                    break;
                case "notification":
                    app.tapNotification(arg);
                    break;
                case "js":
                    String[] call = arg.split("=", 2);
                    System.out.println("   answer: " + app.js(call[0], call.length > 1 && !call[1].isEmpty() ? call[1].split("\\|", -1) : new String[0]));
                    break;
                default:
                    throw new IllegalArgumentException(step);
            }
            app.show();
            if (app.current() == null) {
                break;
            }
        }
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
