package com.gartador.doctor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (not a test: surefire's default names leave it out). Starts the stand-in server,
 * launches the launcher activity, then runs the steps in -Dsteps, separated by ';':
 * {@code type:<id>=<text>}, {@code click:<id or text>}, {@code swipe:<pager id>}, {@code enter:<id>}, {@code back},
 * {@code contact:<name>=<phone>} (a contact in the phone's book),
 * {@code wait:<ms>}.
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
                    app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "click":
                    app.click(arg);
                    break;
                case "swipe":
                    app.swipe(arg);
                    break;
                case "contact":
                    PhoneContacts.add(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "enter":
                    app.enter(arg);
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    app.wait(Integer.parseInt(arg));
                    break;
                default:
                    throw new IllegalArgumentException(step);
            }
            app.show();
        }
    }
}
