/*
 * Serves as the plugin entry point. On enable it creates the lock, trade, advertisement and
 * history managers, wires the barter command and the trade listener to them, and starts the
 * advertisement task. On disable it stops that task, cancels trades, clears locks and saves
 * history. The managers live in fields that the getters and the static instance expose to other
 * code. Any exception while enabling is logged and the plugin disables itself, so the shutdown and
 * reload code must cope with managers that were never created.
 */
package com.yourname.barterbox;

import com.yourname.barterbox.commands.BarterCommand;
import com.yourname.barterbox.commands.BarterTabCompleter;
import com.yourname.barterbox.gui.TradeLockManager;
import com.yourname.barterbox.gui.TradeManager;
import com.yourname.barterbox.listeners.TradeListener;
import com.yourname.barterbox.utils.AdvertisementManager;
import com.yourname.barterbox.utils.TradeHistoryManager;

import org.bukkit.plugin.java.JavaPlugin;

public class BarterBox extends JavaPlugin {

    private TradeManager tradeManager;
    private AdvertisementManager advertisementManager;
    private TradeHistoryManager tradeHistoryManager;
    private TradeLockManager tradeLockManager;
    /**
     * Set at the start of onEnable and cleared in onDisable's finally block, so getInstance
     * returns null before enable and after disable.
     */
    private static BarterBox instance;

    @Override
    public void onEnable() {
        instance = this;
        
        try {
            // Save default config
            saveDefaultConfig();
            
            // Initialize managers
            tradeLockManager = new TradeLockManager();
            // The managers are built before the command and listener are registered because those
            // constructors receive them.
            tradeManager = new TradeManager(this);
            advertisementManager = new AdvertisementManager(this);
            tradeHistoryManager = new TradeHistoryManager(this);
            
            // Register commands
            if (getCommand("barter") == null) {
                // When plugin.yml does not declare the command, this is thrown into the catch
                // below, which logs it and disables the plugin.
                throw new IllegalStateException("Command 'barter' not found in plugin.yml");
            }
            
            getCommand("barter").setExecutor(new BarterCommand(this, tradeManager, advertisementManager, tradeHistoryManager));
            getCommand("barter").setTabCompleter(new BarterTabCompleter());
            
            // Register events
            getServer().getPluginManager().registerEvents(new TradeListener(tradeManager), this);
            
            // Start advertisement task
            advertisementManager.startAdvertisementTask();
            
            getLogger().info("BarterBox enabled successfully!");
            
        } catch (Exception e) {
            getLogger().severe("Failed to enable BarterBox: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        try {
            // Stop scheduled tasks
            if (advertisementManager != null) {
                advertisementManager.stopAdvertisementTask();
            }
            
            // Clean up all active trades
            if (tradeManager != null) {
                tradeManager.cleanupAllTrades();
            }
            
            // Clean up trade locks
            if (tradeLockManager != null) {
                tradeLockManager.cleanupAllLocks();
            }
            
            // Save any pending data
            if (tradeHistoryManager != null) {
                tradeHistoryManager.saveHistory();
            }
            
            getLogger().info("BarterBox disabled successfully!");
            
        } catch (Exception e) {
            getLogger().warning("Error during BarterBox shutdown: " + e.getMessage());
            e.printStackTrace();
        } finally {
            instance = null;
        }
    }
    
    public TradeManager getTradeManager() {
        return tradeManager;
    }
    
    public TradeHistoryManager getTradeHistoryManager() {
        return tradeHistoryManager;
    }
    
    public TradeLockManager getTradeLockManager() {
        return tradeLockManager;
    }
    
    public static BarterBox getInstance() {
        return instance;
    }
    
    /**
     * Reload plugin configuration
     */
    public void reloadPluginConfig() {
        try {
            reloadConfig();
            if (advertisementManager != null) {
                advertisementManager.stopAdvertisementTask();
            }
            // The old task is stopped first because the replaced manager can no longer be reached
            // through this field afterwards. The new manager is constructed after reloadConfig, so
            // any settings it reads come from the reloaded file.
            advertisementManager = new AdvertisementManager(this);
            advertisementManager.startAdvertisementTask();
            getLogger().info("BarterBox configuration reloaded!");
        } catch (Exception e) {
            getLogger().warning("Failed to reload configuration: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
