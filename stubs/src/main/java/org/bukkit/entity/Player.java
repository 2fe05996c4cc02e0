// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends CommandSender {

    private final UUID id = UUID.randomUUID();
    private final World world;
    private final Location location = new Location();
    private final PlayerInventory inventory = new PlayerInventory();
    private final AttributeInstance maxHealth = new AttributeInstance();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20.0;
    private boolean online;
    private Player killer;
    private Component displayName;
    private Component playerListName;

    public Player(String name, World world) {
        super(name);
        this.world = world;
        this.displayName = name();
        this.playerListName = name();
    }

    public UUID getUniqueId() {
        return id;
    }

    public Component name() {
        return Component.text(getName());
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Empty body, unlike Paper, which resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute but MAX_HEALTH gives null here, unlike Paper, where a player also has
        // others such as movement speed.
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return health;
    }

    /**
     * No range check here, unlike Paper, which throws IllegalArgumentException outside zero to max
     * health.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public Component playerListName() {
        return playerListName;
    }

    public void playerListName(Component playerListName) {
        this.playerListName = playerListName;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }
}
