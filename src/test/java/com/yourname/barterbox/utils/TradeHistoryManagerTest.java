/*
 * Checks that a completed trade is logged for both players, each from their own side, and is still
 * there after the server restarts.
 */
package com.yourname.barterbox.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.barterbox.ServerTest;

import org.junit.jupiter.api.Test;

class TradeHistoryManagerTest extends ServerTest {

    @Test
    void historySurvivesARestartForBothSides() throws ReflectiveOperationException {
        openTrade();
        offer();
        run("click Alice 45", "click Bob 53", "tick 8");
        server.stop();
        // A new server starts on the same folder, so the history can only come from history.yml.
        startServer();
        String said = run("join Alice", "join Bob", "join Carol", "cmd Alice barter history", "cmd Bob barter history", "cmd Carol barter history");
        // The time part is matched loosely, by its digits, dashes, colons and spaces.
        assertTrue(said.matches("(?s).*\\[Alice\\] [-0-9: ]+ with Bob - gave: 5x DIAMOND - got: 3x EMERALD\n.*"));
        assertTrue(said.matches("(?s).*\\[Bob\\] [-0-9: ]+ with Alice - gave: 3x EMERALD - got: 5x DIAMOND\n.*"));
        assertTrue(said.contains("[Carol] You have no trade history yet."));
    }
}
