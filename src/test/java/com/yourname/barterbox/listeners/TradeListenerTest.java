/*
 * Plays whole trades through the listener. Covers completing a trade, confirmations resetting when
 * an offer changes, clicks outside the player's own offer area being blocked, the three ways of
 * cancelling, a receiver with no room, and confirming with nothing offered.
 */
package com.yourname.barterbox.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.barterbox.ServerTest;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TradeListenerTest extends ServerTest {

    @Test
    void bothConfirmSwapsTheOffersAndEndsTheTrade() {
        openTrade();
        offer();
        // Raw slot 45 is Alice's confirm button and 53 is Bob's. One tick after both confirm,
        // nothing has moved yet.
        run("click Alice 45", "click Bob 53", "tick");
        assertEquals(0, count(player("Bob"), Material.DIAMOND));
        assertTrue(run("tick").contains("[Alice] Trade completed successfully!"));
        assertEquals(3, count(player("Alice"), Material.EMERALD));
        assertEquals(5, count(player("Bob"), Material.DIAMOND));
        // Items arrive on the second tick and the windows close on the third. The session is gone
        // on the eighth.
        run("tick");
        assertFalse(run("show Alice", "show Bob").contains("window:"));
        run("tick 4");
        assertTrue(inTrade(player("Alice")));
        run("tick");
        assertFalse(inTrade(player("Alice")) || inTrade(player("Bob")));
    }

    @Test
    void changingAnOfferAfterConfirmingResetsBoth() {
        openTrade();
        offer();
        // After both have confirmed, Alice picks her diamonds up from slot 10 and puts them in
        // slot 11.
        run("click Alice 45", "click Bob 53", "click Alice 10", "click Alice 11");
        String said = run("tick 2");
        assertTrue(said.contains("[Alice] Trade items changed! Please confirm again."));
        assertTrue(said.contains("[Bob] Trade items changed! Please confirm again."));
        assertFalse(said.contains("completed"));
        String window = run("show Bob");
        // White wool shows both confirm buttons as unconfirmed again.
        assertTrue(window.contains("slot 45: WHITE_WOOL x1") && window.contains("slot 53: WHITE_WOOL x1"));
        assertTrue(window.contains("slot 11: DIAMOND x5"));
    }

    @Test
    void clicksOutsideTheOwnAreaMoveNothing() {
        openTrade();
        run("give Alice DIAMOND 5", "give Alice DIRT 1", "click Alice 54");
        String before = run("show Alice");
        // With diamonds on her cursor, Alice clicks Bob's offer slot and slot 0, then shift-clicks
        // her dirt, and Bob clicks Alice's confirm button. The window must stay exactly as before.
        run("click Alice 28", "click Alice 0", "shiftclick Alice 55", "click Bob 45", "tick");
        assertEquals(before, run("show Alice"));
        assertTrue(before.contains("cursor: DIAMOND x5"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"click Bob 52", "close Bob", "quit Bob"})
    void cancellingGivesEveryStackBackToItsOwner(String action) {
        openTrade();
        offer();
        // Taken before the action, because Bob can no longer be looked up by name once he quits.
        Player bob = player("Bob");
        assertTrue(run(action, "tick").contains("[Alice] Trade cancelled!"));
        assertEquals(5, count(player("Alice"), Material.DIAMOND));
        assertEquals(3, count(bob, Material.EMERALD));
        assertEquals(0, count(bob, Material.DIAMOND));
        assertFalse(run("show Alice").contains("window:"));
    }

    @Test
    void receiverWithoutRoomGetsNothing() {
        openTrade();
        run("give Alice DIAMOND 5", "click Alice 54", "click Alice 10", "tick");
        // One dirt in each of Bob's 36 storage slots leaves no room for the diamonds.
        for (int i = 0; i < 36; i++) {
            run("give Bob DIRT");
        }
        assertTrue(run("click Alice 45", "click Bob 53", "tick 2").contains("[Bob] Trade failed: Not enough inventory space!"));
        assertEquals(5, count(player("Alice"), Material.DIAMOND));
        assertEquals(0, count(player("Bob"), Material.DIAMOND));
    }

    @Test
    void confirmingEmptyOffersEndsTheTrade() {
        openTrade();
        assertTrue(run("click Alice 45", "click Bob 53", "tick 2").contains("[Alice] Trade cancelled: No items to trade!"));
        run("tick");
        assertFalse(run("show Alice", "show Bob").contains("window:"));
        // The session ends too, within the same eight ticks as a completed trade.
        run("tick 5");
        assertFalse(inTrade(player("Alice")) || inTrade(player("Bob")));
    }
}
