package com.gartador.doctor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (not a test: surefire's default names leave it out). Starts the stand-in server,
 * launches the launcher activity, then runs the steps in -Dsteps, separated by ';':
 * {@code type:<id>=<text>}, {@code enter:<id>} (the Enter key), {@code click:<id or text>},
 * {@code swipe:<pager, list or scroll id>}, {@code scan:<code text>}, {@code back}, {@code wait:<ms>},
 * {@code draw:<id>} (a finger stroke on a signature pad), {@code pick:<file name>} (the image picker on top answers with a photo),
 * {@code ble:<device name>=<mac>} (a Bluetooth meter in range), {@code notify:<mac>=<hex>} (the meter sends
 * these bytes), {@code contact:<name>=<phone>} (a contact in the phone's book), {@code push:<title>|<message>=<extra json>} (a second on, the push service delivers a
 * custom message), {@code notification:<title>} (a tap on that notification), {@code js:<method>=<arg>|<arg>...}
 * (the web page on screen calls the app's JavaScript bridge as its script would). A text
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
                case "swipe":
                    app.swipe(arg);
                    break;
                case "scan":
                    app.scan(arg);
                    break;
                case "contact":
                    PhoneContacts.add(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "draw":
                    app.draw(arg);
                    break;
                case "pick":
                    app.pick(arg);
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    app.wait(Integer.parseInt(arg));
                    break;
                case "ble":
                    com.clj.fastble.a_2.a().registerDevice(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "notify":
                    com.clj.fastble.a_2.a().deliverNotification(arg.substring(0, arg.indexOf('=')), hex(arg.substring(arg.indexOf('=') + 1)));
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
                    System.out.println("   answer: " + app.js(call[0], call.length > 1 ? call[1].split("\\|", -1) : new String[0]));
                    break;
                default:
                    throw new IllegalArgumentException(step);
            }
            app.show();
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
