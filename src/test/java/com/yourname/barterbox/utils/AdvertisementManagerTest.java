/*
 * Checks the timed broadcasts. With the default config, two messages alternate every 6000 ticks,
 * and a reload puts edited settings into effect, including turning broadcasts off.
 */
package com.yourname.barterbox.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.barterbox.ServerTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AdvertisementManagerTest extends ServerTest {

    @Test
    void messagesAreBroadcastInTurnEachInterval() {
        assertEquals("", run("join Alice", "tick 5999"));
        assertEquals("[Alice] Trade items safely with a nearby player: /barter <player>\n", run("tick"));
        assertEquals("[Alice] Type /barter history to see your recent trades.\n", run("tick 6000"));
        assertEquals("[Alice] Trade items safely with a nearby player: /barter <player>\n", run("tick 6000"));
    }

    @Test
    void reloadUsesTheEditedSettings() throws IOException {
        Path config = folder.toPath().resolve("BarterBox/config.yml");
        // Two seconds is 40 ticks, here with a single message.
        Files.writeString(config, "advertisement:\n  enabled: true\n  interval: 2\n  messages:\n    - Edited\n");
        run("join Alice", "cmd console barter reload");
        assertEquals("", run("tick 39"));
        assertEquals("[Alice] Edited\n", run("tick"));
        // 6000 ticks at one message per 40 ticks gives 150 broadcasts. None come from the old
        // timer, so the reload stopped it.
        assertEquals("[Alice] Edited\n".repeat(150), run("tick 6000"));

        Files.writeString(config, "advertisement:\n  enabled: false\n  interval: 2\n  messages:\n    - Edited\n");
        run("cmd console barter reload");
        // No timer runs once broadcasts are disabled, so the one from before the reload was
        // cancelled.
        assertEquals("", run("tick 6000"));
    }
}
