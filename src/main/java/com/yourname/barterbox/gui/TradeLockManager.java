/*
 * Keeps one shared state object per pair of players, keyed by both UUIDs in sorted order, so
 * either player asking for the pair's lock gets the same instance. Each state object tracks
 * whether a trade is being processed and whether items were handed back. Processing can be claimed
 * only while neither flag is set, and releasing it clears only the processing flag.
 */
package com.yourname.barterbox.gui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.bukkit.entity.Player;

public class TradeLockManager {
    
    // Using ConcurrentHashMap for thread safety
    private final ConcurrentMap<String, TradeLock> tradeLocks = new ConcurrentHashMap<>();
    
    public static class TradeLock {
        private final ReentrantLock stateLock = new ReentrantLock();
        /**
         * Both flags are volatile so the unlocked getters see writes made under the state lock.
         */
        private volatile boolean isProcessing = false;
        private volatile boolean itemsReturned = false;
        
        public boolean acquireProcessingLock() {
            // Because this uses tryLock, it returns false without waiting when another thread
            // holds the state lock at that moment. It also returns false when processing is
            // already claimed or items were returned.
            if (stateLock.tryLock()) {
                try {
                    if (isProcessing || itemsReturned) {
                        return false;
                    }
                    isProcessing = true;
                    return true;
                } finally {
                    stateLock.unlock();
                }
            }
            return false;
        }
        
        public void releaseProcessingLock() {
            stateLock.lock();
            try {
                isProcessing = false;
            } finally {
                stateLock.unlock();
            }
        }
        
        public void markItemsReturned() {
            stateLock.lock();
            try {
                itemsReturned = true;
            } finally {
                stateLock.unlock();
            }
        }
        
        public boolean isProcessing() {
            return isProcessing;
        }
        
        public boolean areItemsReturned() {
            return itemsReturned;
        }
        
        public boolean canModifyItems() {
            stateLock.lock();
            try {
                return !isProcessing && !itemsReturned;
            } finally {
                stateLock.unlock();
            }
        }
    }
    
    public TradeLock getLock(Player player1, Player player2) {
        String lockKey = generateLockKey(player1, player2);
        // computeIfAbsent creates at most one lock per key even under concurrent calls, so both
        // players share the instance until removeLock drops it.
        return tradeLocks.computeIfAbsent(lockKey, k -> new TradeLock());
    }
    
    public void removeLock(Player player1, Player player2) {
        String lockKey = generateLockKey(player1, player2);
        tradeLocks.remove(lockKey);
    }
    
    public void cleanupAllLocks() {
        tradeLocks.clear();
    }
    
    private String generateLockKey(Player player1, Player player2) {
        String uuid1 = player1.getUniqueId().toString();
        String uuid2 = player2.getUniqueId().toString();
        
        // Create consistent ordering for both players
        return uuid1.compareTo(uuid2) < 0 ? uuid1 + ":" + uuid2 : uuid2 + ":" + uuid1;
    }
}
