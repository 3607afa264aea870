package com.syvoro.example;

import com.alibaba.fastjson.JSON;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the calls file named by -Dcalls=FILE through Host, one call a line (blank
 * lines and lines starting with # are skipped), printing each call and any value returned, and
 * letting the work each call queued finish before the next.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsPlayer {

    @Test
    public void play() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            Object result = host.play(line);
            if (result != null) {
                System.out.println("< " + JSON.toJSONString(result));
            }
            // the SDK's queued work runs before the next call, as between a user's actions
            host.drain();
        }
    }
}
