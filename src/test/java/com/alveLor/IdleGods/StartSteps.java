package com.alveLor.IdleGods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Trace;

/**
 * The start (README): runs MainActivity under Robolectric with the stand-in server up, then plays
 * the steps file named by -Dsteps, one line a step: a JSON line is a command from the game, other
 * lines are host steps. What the app shows is printed as it happens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSteps {

    @Test
    public void play() throws Exception {
        AppHost host = AppHost.start();
        // Steps play only after the start has loaded. A timeout is not asserted, so they play
        // anyway.
        host.waitUntil(() -> host.main() != null && host.main().isLoad, 10000);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are not steps.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Trace.add("Step", line);
            host.step(line);
            // 1.5 s per step, so each step's effects show before the next one.
            host.waitFor(1500);
        }
    }
}
