package com.melrivo;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Only hands the server's events to the manager, so every game rule stays in one place.
 */
public class JuggernautListener implements Listener {

    private final JuggernautManager manager;

    public JuggernautListener(JuggernautManager manager) {
        this.manager = manager;
    }

    /**
     * The key is a tripwire hook, so the use is cancelled to keep it from being placed as a block.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (!event.getAction().isRightClick() || !manager.isJuggernautKey(event.getItem())) {
            return;
        }
        event.setCancelled(true);
        manager.handleKeyUse(event.getPlayer(), event.getHand(), event.getItem());
    }

    /**
     * The drops are filtered first: removing the victim's state strips the inventory, not the list
     * that the server drops.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        manager.removeDrops(event.getDrops());
        manager.handleJuggernautDeath(victim, victim.getKiller());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        manager.handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        manager.handleJoin(event.getPlayer());
    }
}
