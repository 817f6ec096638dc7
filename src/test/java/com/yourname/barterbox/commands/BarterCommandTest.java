/*
 * Drives /barter through console actions: accepting and denying requests, the rules a request must
 * pass, the reload permission, what the console can't do, and tab completion.
 */
package com.yourname.barterbox.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.barterbox.ServerTest;

import org.junit.jupiter.api.Test;

class BarterCommandTest extends ServerTest {

    @Test
    void acceptedRequestOpensTheSameWindowForBoth() {
        String said = openTrade();
        assertTrue(said.contains("[Alice] Trade opened with Bob"));
        assertTrue(said.contains("[Bob] Trade opened with Alice"));
        // Alice moves two diamonds from her first own slot into offer slot 10. Bob's view shows
        // them, so both players look at one inventory.
        run("give Alice DIAMOND 2", "click Alice 54", "click Alice 10");
        String window = run("show Bob");
        assertTrue(window.contains("window: Trade: Alice ⇄ Bob\n") && window.contains("slot 10: DIAMOND x2"));
    }

    @Test
    void deniedRequestIsGone() {
        String said = run("join Alice", "join Bob", "cmd Alice barter Bob", "cmd Bob barter deny");
        assertTrue(said.contains("[Alice] Bob denied your trade request!"));
        assertTrue(said.contains("[Bob] Trade request denied!"));
        assertTrue(run("cmd Bob barter accept").contains("[Bob] You don't have any pending trade requests!"));
    }

    @Test
    void requestRules() throws InterruptedException {
        // Bob stands 3 blocks from Alice and Carol 20, while Dave is in another world.
        run("join Alice", "join Bob world 3 64 0", "join Carol world 20 64 0", "join Dave nether 0 64 0");
        assertTrue(run("cmd Alice barter Alice").contains("[Alice] You cannot trade with yourself!"));
        assertTrue(run("cmd Alice barter Nobody").contains("[Alice] Invalid trade request!"));
        assertTrue(run("cmd Alice barter Carol").contains("[Alice] You are too far away! Get within 10 blocks."));
        assertTrue(run("cmd Alice barter Dave").contains("[Alice] You must be in the same world to trade!"));
        assertTrue(run("cmd Alice barter Bob").contains("[Alice] Trade request sent to Bob"));
        // A second request straight away hits the cooldown. The sleep lets the cooldown pass in
        // real time while the first request is still pending.
        assertTrue(run("cmd Alice barter Bob").contains("[Alice] Please wait"));
        Thread.sleep(5100);
        assertTrue(run("cmd Alice barter Bob").contains("[Alice] You already have a pending trade request with Bob!"));
        // The request expires on the 600th tick after it was sent, which is 30 seconds at 20 ticks
        // a second.
        assertFalse(run("tick 599").contains("expired"));
        String said = run("tick");
        assertTrue(said.contains("[Alice] Your trade request to Bob has expired."));
        assertTrue(said.contains("[Bob] Trade request from Alice has expired."));

        // Bob and Alice start a trade and Carol moves within range, so the refusals below come
        // from the open trade, not from distance.
        run("cmd Bob barter Alice", "cmd Alice barter accept", "tp Carol world 0 64 3");
        assertTrue(run("cmd Carol barter Alice").contains("[Carol] Alice is already in a trade!"));
        assertTrue(run("cmd Alice barter Carol").contains("[Alice] You are already in a trade!"));
    }

    @Test
    void reloadNeedsPermission() {
        run("join Alice");
        assertTrue(run("cmd Alice barter reload").contains("[Alice] You don't have permission to reload BarterBox!"));
        // Op gives the permission; the console has it without op.
        assertTrue(run("op Alice", "cmd Alice barter reload").contains("[Alice] BarterBox configuration reloaded!"));
        assertTrue(run("cmd console barter reload").contains("[CONSOLE] BarterBox configuration reloaded!"));
    }

    @Test
    void consoleCannotTrade() {
        run("join Alice");
        assertTrue(run("cmd console barter Alice").contains("[CONSOLE] Only players can trade!"));
    }

    @Test
    void completesSubcommandsAndOtherPlayers() {
        run("join Alice", "join Bob", "join Bella");
        // "b" matches Bob and Bella in any case. Alice is never offered her own name, so "A" only
        // gives accept.
        assertTrue(run("tab Alice barter b").contains("[Alice] tab: Bob, Bella\n"));
        assertTrue(run("tab Alice barter A").contains("[Alice] tab: accept\n"));
        assertTrue(run("tab Alice barter r").contains("[Alice] tab: \n"));
        assertTrue(run("op Alice", "tab Alice barter r").contains("[Alice] tab: reload\n"));
        // The trailing space makes a second, empty argument.
        assertTrue(run("tab Alice barter Bob ").contains("[Alice] tab: \n"));
    }
}
