package com.yourname.barterbox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server's console, loaded from plugin.yml as a server would. */
public abstract class ServerTest {

    @TempDir
    protected File folder;
    protected StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    protected void startServer() throws ReflectiveOperationException {
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs console actions and returns what they printed. */
    protected String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Alice (player 1, offer slots from 10) and Bob (player 2, from 28) three blocks apart in an open trade. */
    protected String openTrade() {
        return run("join Alice", "join Bob world 3 64 0", "cmd Alice barter Bob", "cmd Bob barter accept");
    }

    /** Alice offers 5 diamonds and Bob 3 emeralds, moved from their own first slot (raw slot 54). */
    protected void offer() {
        run("give Alice DIAMOND 5", "give Bob EMERALD 3", "click Alice 54", "click Alice 10", "click Bob 54", "click Bob 28", "tick");
    }

    protected Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    protected int count(Player player, Material material) {
        return Arrays.stream(player.getInventory().getStorageContents())
            .filter(stack -> stack != null && stack.getType() == material)
            .mapToInt(ItemStack::getAmount).sum();
    }

    protected boolean inTrade(Player player) {
        return BarterBox.getInstance().getTradeManager().hasActiveSession(player);
    }
}
