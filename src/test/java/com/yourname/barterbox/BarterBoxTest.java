/*
 * Checks that enabling the plug-in writes its config and answers /barter. Also checks that
 * stopping the server in the middle of a trade hands back every offered stack and writes the
 * history file.
 */
package com.yourname.barterbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BarterBoxTest extends ServerTest {

    @Test
    void enableWritesConfigAndAnswersBarter() {
        assertTrue(new File(folder, "BarterBox/config.yml").isFile());
        assertTrue(run("join Alice", "cmd Alice barter").contains("[Alice] /barter accept - Accept a trade request"));
    }

    @Test
    void disableReturnsOfferedStacksAndSavesHistory() {
        openTrade();
        offer();
        Player alice = player("Alice");
        Player bob = player("Bob");
        server.stop();
        assertEquals(5, count(alice, Material.DIAMOND));
        assertEquals(3, count(bob, Material.EMERALD));
        // Alice has no emeralds, so stopping the server returned the offers rather than completing
        // the trade.
        assertEquals(0, count(alice, Material.EMERALD));
        assertTrue(new File(folder, "BarterBox/history.yml").isFile());
    }
}
