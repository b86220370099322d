// Stands in for the phone's power-on: the one Robolectric run in which the Phone stand-in reads
// its commands (from the script file named by the system property phone.script, else from
// standard input) inside the sandbox, with the app booted and its web server reachable.
package com.valnelor.host;

import com.valnelor.host.earphone.BluetoothShadows;
import com.valnelor.host.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Started by {@link Phone#main(String[])}; not a test (surefire's patterns do not match it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h760dp-xhdpi", shadows = {BluetoothShadows.Adapter.class,
        BluetoothShadows.Device.class, BluetoothShadows.Gatt.class, BluetoothShadows.A2dp.class,
        BluetoothShadows.Headset.class, BluetoothShadows.Socket.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneSession {

    @Test
    public void session() throws Exception {
        String script = System.getProperty("phone.script", "");
        InputStream in = script.isEmpty() ? System.in : new FileInputStream(script);
        PrintStream err = System.err;
        System.setErr(withoutBroadcastLog(err));
        ApiServer server = ApiServer.start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            new Phone(System.out).run(reader);
        } finally {
            server.stop();
            System.setErr(err);
        }
    }

    /**
     * Robolectric logs every broadcast on standard error; the phone's console leaves those lines out.
     */
    private static PrintStream withoutBroadcastLog(PrintStream err) {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                line.write(b);
                if (b == '\n') {
                    String text = line.toString();
                    if (!text.startsWith("Intent = ")) err.print(text);
                    line.reset();
                }
            }
        }, true);
    }
}
