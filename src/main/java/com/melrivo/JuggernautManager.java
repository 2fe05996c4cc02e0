/*
 * Runs a single-holder Juggernaut role game on a Bukkit/Paper server: a crafted key item claims
 * the role, killing the holder passes it to the killer, and the holder gets raised max health,
 * potion effects, a red name tag, a scoreboard team entry and tagged gear. The shared state is
 * gameActive and juggernautId, plus per-UUID maps that the apply steps fill and the remove and
 * restore steps drain in pairs. Key and gear items are recognised only by byte flags in their
 * persistent data, so stripping and drop filtering match any copy of them. Settings, including the
 * message prefix and the effect list, are only filled in by loadSettings, which reload calls.
 */
package com.melrivo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class JuggernautManager {

    /**
     * The largest int tick count, so in practice effects stay on until removeEffects takes them
     * off.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private final JuggernautPlugin plugin;
    private final NamespacedKey keyTag;
    private final NamespacedKey gearTag;
    private final NamespacedKey recipeKey;
    /**
     * Looked up by this name on the main scoreboard by both getOrCreateTeam and getExistingTeam,
     * so the two always refer to the same team.
     */
    private final String scoreboardTeamName = "juggernaut_team";
    private boolean gameActive;
    /**
     * UUID of the current holder; null means the role is open and the key may be used.
     */
    private UUID juggernautId;
    private double maxHearts;
    private boolean soulboundGear;
    private boolean allowArmorDamage;
    private String keyDisplayName;
    private String messagePrefix;
    private ShapelessRecipe currentRecipe;
    /**
     * Maps an effect to its 1-based configured level; a level of 0 is kept here but skipped by
     * applyEffects, while removeEffects still clears every key.
     */
    private final Map<PotionEffectType, Integer> effectLevels = new HashMap<>();
    /**
     * Original base max health, saved in applyHealth and consumed by restoreHealth.
     */
    private final Map<UUID, Double> previousMaxHealth = new HashMap<>();
    /**
     * Display and list names saved by applyNameTag before the prefix is added and consumed by
     * restoreNames; stopGame clears all three maps.
     */
    private final Map<UUID, Component> previousDisplayNames = new HashMap<>();
    private final Map<UUID, Component> previousListNames = new HashMap<>();

    /**
     * Only builds the item and recipe keys; settings and the recipe are set up later by reload.
     */
    public JuggernautManager(JuggernautPlugin plugin) {
        this.plugin = plugin;
        this.keyTag = new NamespacedKey(plugin, "juggernaut_key");
        this.gearTag = new NamespacedKey(plugin, "juggernaut_gear");
        this.recipeKey = new NamespacedKey(plugin, "juggernaut_key_recipe");
    }

    /**
     * stopGame runs first so the current holder is cleaned up using the old effect list, because
     * removeEffects walks effectLevels, which loadSettings then replaces. registerRecipe follows
     * loadSettings because buildKeyItem uses the newly loaded key name.
     */
    public void reload() {
        stopGame();
        plugin.reloadConfig();
        loadSettings();
        registerRecipe();
    }

    /**
     * Ends the game, takes the key recipe off the server and unregisters the team once it has no
     * entries.
     */
    public void shutdown() {
        stopGame();
        Bukkit.removeRecipe(recipeKey);
        removeTeamIfUnused();
    }

    /**
     * Re-registers the recipe on every start; registerRecipe first removes any recipe it
     * registered before.
     */
    public boolean startGame(CommandSender sender) {
        if (gameActive) {
            sendMessage(sender, ChatColor.RED + "The Juggernaut game is already running.");
            return false;
        }
        gameActive = true;
        registerRecipe();
        sendMessage(sender, ChatColor.GREEN + "Juggernaut has started! Craft and use the key to claim the first Juggernaut.");
        return true;
    }

    /**
     * Returns whether a game was running. An online holder is fully restored; for an offline
     * holder the saved health and names are simply discarded when the maps are cleared.
     */
    public boolean stopGame() {
        boolean wasActive = gameActive;
        gameActive = false;
        if (juggernautId != null) {
            Player current = Bukkit.getPlayer(juggernautId);
            if (current != null) {
                removeJuggernautState(current);
            }
            juggernautId = null;
        }
        previousMaxHealth.clear();
        previousDisplayNames.clear();
        previousListNames.clear();
        // juggernautId is already null here, so the check passes for everyone and every online
        // inventory is stripped of tagged gear.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isJuggernaut(player)) {
                stripJuggernautItems(player);
            }
        }
        clearTeamEntries();
        removeTeamIfUnused();
        return wasActive;
    }

    /**
     * reload calls stopGame again; that second pass finds no holder and empty maps, so only the
     * inventory strip and team cleanup repeat.
     */
    public void handleReloadCommand(CommandSender sender) {
        stopGame();
        reload();
        sendMessage(sender, ChatColor.GREEN + "Juggernaut configuration reloaded and game reset.");
    }

    public boolean isJuggernaut(Player player) {
        return juggernautId != null && juggernautId.equals(player.getUniqueId());
    }

    public boolean isGameActive() {
        return gameActive;
    }

    /**
     * Checks run in order: the game is running, the stack carries the key flag, and the role is
     * open. Only then is one key taken from the hand that was used and the role assigned.
     */
    public void handleKeyUse(Player player, EquipmentSlot hand, ItemStack stack) {
        if (!gameActive) {
            sendMessage(player, ChatColor.RED + "The Juggernaut game is not running.");
            return;
        }
        if (!isJuggernautKey(stack)) {
            return;
        }
        if (juggernautId != null) {
            sendMessage(player, ChatColor.RED + "A Juggernaut already exists. Defeat them to take over.");
            return;
        }
        consumeItem(player, hand);
        setJuggernaut(player, ChatColor.GOLD + player.getName() + ChatColor.YELLOW + " used the Juggernaut Key!");
    }

    /**
     * The victim is restored and the role cleared at once, even if the game has stopped. The
     * hand-off to a killer who is online and is not the victim is scheduled with runTask, so it
     * runs on a later tick; setJuggernaut checks gameActive again when it runs.
     */
    public void handleJuggernautDeath(Player victim, Player killer) {
        if (!isJuggernaut(victim)) {
            return;
        }
        removeJuggernautState(victim);
        juggernautId = null;
        if (!gameActive) {
            return;
        }
        if (killer != null && killer.isOnline() && !killer.getUniqueId().equals(victim.getUniqueId())) {
            Bukkit.getScheduler().runTask(plugin, () -> setJuggernaut(killer,
                    ChatColor.RED + victim.getName() + ChatColor.YELLOW + " was slain! " +
                            ChatColor.GOLD + killer.getName() + ChatColor.YELLOW + " is the new Juggernaut."));
        } else {
            Bukkit.getScheduler().runTask(plugin, () -> broadcast(ChatColor.YELLOW + "The Juggernaut fell. Use the Juggernaut Key to claim the mantle!"));
        }
    }

    /**
     * A leaving holder is restored and the role reopened; any other player only loses stray tagged
     * gear.
     */
    public void handleQuit(Player player) {
        if (isJuggernaut(player)) {
            removeJuggernautState(player);
            juggernautId = null;
            broadcast(ChatColor.YELLOW + player.getName() + " left the game. The Juggernaut role is now open.");
        } else {
            stripJuggernautItems(player);
        }
    }

    /**
     * Gear is stripped first, so a returning holder gets a fresh set from equipGear instead of
     * holding two.
     */
    public void handleJoin(Player player) {
        stripJuggernautItems(player);
        if (juggernautId != null && juggernautId.equals(player.getUniqueId()) && gameActive) {
            applyJuggernautState(player);
            sendMessage(player, ChatColor.GOLD + "Welcome back! You are still the Juggernaut.");
        }
    }

    /**
     * Clears tagged items in copies of the main contents and armor arrays, then writes both back
     * and resends the inventory only if at least one slot changed.
     */
    public void stripJuggernautItems(Player player) {
        PlayerInventory inv = player.getInventory();
        boolean changed = false;
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (isJuggernautGear(contents[i])) {
                contents[i] = null;
                changed = true;
            }
        }
        ItemStack[] armor = inv.getArmorContents();
        for (int i = 0; i < armor.length; i++) {
            if (isJuggernautGear(armor[i])) {
                armor[i] = null;
                changed = true;
            }
        }
        if (changed) {
            inv.setContents(contents);
            inv.setArmorContents(armor);
            player.updateInventory();
        }
    }

    /**
     * True only when the gearTag byte is exactly 1, as set by buildArmorPiece and buildWeapon;
     * null, air and items without meta give false.
     */
    public boolean isJuggernautGear(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        Byte tagged = container.get(gearTag, PersistentDataType.BYTE);
        return tagged != null && tagged == 1;
    }

    /**
     * Same test as isJuggernautGear but on keyTag, which only buildKeyItem sets.
     */
    public boolean isJuggernautKey(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        Byte tagged = container.get(keyTag, PersistentDataType.BYTE);
        return tagged != null && tagged == 1;
    }

    /**
     * Shows Offline when a holder UUID is set but that player cannot be found on the server.
     */
    public String getStatusLine() {
        String status = gameActive ? ChatColor.GREEN + "Running" : ChatColor.RED + "Stopped";
        String juggernautName = ChatColor.GRAY + "None";
        if (juggernautId != null) {
            Player player = Bukkit.getPlayer(juggernautId);
            if (player != null) {
                juggernautName = ChatColor.GOLD + player.getName();
            } else {
                juggernautName = ChatColor.GOLD + "Offline";
            }
        }
        return ChatColor.YELLOW + "Juggernaut Status: " + status + ChatColor.YELLOW + " | Current: " + juggernautName;
    }

    /**
     * Filters the given drop list in place, and only when soulbound gear is enabled; otherwise
     * tagged gear drops like any item.
     */
    public void removeDrops(List<ItemStack> drops) {
        if (soulboundGear) {
            drops.removeIf(this::isJuggernautGear);
        }
    }

    public ShapelessRecipe getCurrentRecipe() {
        return currentRecipe;
    }

    public String getKeyName() {
        return keyDisplayName;
    }

    /**
     * maxHearts is floored at 1, for example a configured 0.5 becomes 1 heart and so 2.0 health.
     * Effect names are upper-cased before lookup, unknown ones are logged and skipped, and levels
     * below 0 become 0. The four default effects are used only when no entry matched, so a section
     * whose entries are all level 0 yields only the glowing effect.
     */
    private void loadSettings() {
        this.maxHearts = Math.max(1, plugin.getConfig().getDouble("juggernaut.max-hearts", 40));
        this.soulboundGear = plugin.getConfig().getBoolean("juggernaut.soulbound-gear", true);
        this.allowArmorDamage = plugin.getConfig().getBoolean("juggernaut.allow-armor-damage", false);
        this.keyDisplayName = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("key.display-name", "&6Juggernaut Key"));
        this.messagePrefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.prefix", "&6[Juggernaut]&r "));

        effectLevels.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("juggernaut.potion-effects");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                PotionEffectType type = PotionEffectType.getByName(key.toUpperCase(Locale.ROOT));
                if (type != null) {
                    int level = Math.max(0, section.getInt(key, 1));
                    effectLevels.put(type, level);
                } else {
                    plugin.getLogger().warning("Unknown potion effect in config: " + key);
                }
            }
        }
        if (effectLevels.isEmpty()) {
            effectLevels.put(PotionEffectType.STRENGTH, 2);
            effectLevels.put(PotionEffectType.RESISTANCE, 2);
            effectLevels.put(PotionEffectType.FIRE_RESISTANCE, 1);
            effectLevels.put(PotionEffectType.REGENERATION, 1);
        }
    }

    /**
     * If the configured ingredients are empty, nothing is registered and currentRecipe stays null,
     * so the key cannot be crafted until the next successful call.
     */
    private void registerRecipe() {
        if (currentRecipe != null) {
            Bukkit.removeRecipe(recipeKey);
            currentRecipe = null;
        }
        ItemStack keyItem = buildKeyItem();
        Map<Material, Integer> ingredients = readRecipeFromConfig();
        if (ingredients.isEmpty()) {
            plugin.getLogger().warning("Key recipe is empty; skipping recipe registration.");
            return;
        }
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey, keyItem);
        int slots = 0;
        for (Map.Entry<Material, Integer> entry : ingredients.entrySet()) {
            // An amount adds that many copies of the ingredient. For example, a material set to 4
            // takes four slots. A shapeless recipe holds at most nine ingredients in total, so
            // copies past the ninth slot are left out.
            for (int i = 0; i < entry.getValue() && slots < 9; i++, slots++) {
                recipe.addIngredient(entry.getKey());
            }
        }
        currentRecipe = recipe;
        Bukkit.addRecipe(recipe);
    }

    /**
     * A LinkedHashMap keeps config order, so when the nine-slot cap in registerRecipe applies, the
     * earliest listed materials get slots. Unknown names are logged and skipped, and amounts of 0
     * or less are dropped. Two keys that resolve to one material keep the first position but the
     * later amount.
     */
    private Map<Material, Integer> readRecipeFromConfig() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("key.recipe");
        if (section == null) {
            return Collections.emptyMap();
        }
        Map<Material, Integer> result = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Material material = Material.matchMaterial(key.toUpperCase(Locale.ROOT));
            if (material == null) {
                plugin.getLogger().warning("Unknown material in key recipe: " + key);
                continue;
            }
            int amount = section.getInt(key, 0);
            if (amount > 0) {
                result.put(material, amount);
            }
        }
        return result;
    }

    /**
     * A tripwire hook whose keyTag byte is 1; the name is parsed from section-sign color codes
     * already translated in loadSettings.
     */
    private ItemStack buildKeyItem() {
        ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(colorize(keyDisplayName));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Use to become the first Juggernaut.", NamedTextColor.YELLOW));
        meta.lore(lore);
        meta.getPersistentDataContainer().set(keyTag, PersistentDataType.BYTE, (byte) 1);
        meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A different, online previous holder is restored first. The team is then emptied so that only
     * the new holder is added back, and juggernautId is set before applying state so that
     * isJuggernaut already holds for the new holder.
     */
    private void setJuggernaut(Player player, String announceMessage) {
        if (!gameActive) {
            sendMessage(player, ChatColor.RED + "The Juggernaut game is not running.");
            return;
        }
        if (juggernautId != null && !juggernautId.equals(player.getUniqueId())) {
            Player current = Bukkit.getPlayer(juggernautId);
            if (current != null) {
                removeJuggernautState(current);
            }
        }
        clearTeamEntries();
        juggernautId = player.getUniqueId();
        applyJuggernautState(player);
        broadcast(announceMessage);
    }

    private void applyJuggernautState(Player player) {
        applyHealth(player);
        applyEffects(player);
        applyNameTag(player);
        equipGear(player);
    }

    /**
     * putIfAbsent keeps the first saved base value, so reapplying state to the same player does
     * not overwrite the original with the raised value. Hearts are doubled into health points, for
     * example 40 hearts gives 80.0, with a floor of 2.0; the player is also healed to the new
     * maximum.
     */
    private void applyHealth(Player player) {
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealthAttr == null) {
            return;
        }
        previousMaxHealth.putIfAbsent(player.getUniqueId(), maxHealthAttr.getBaseValue());
        double newMax = Math.max(2.0, this.maxHearts * 2.0);
        maxHealthAttr.setBaseValue(newMax);
        player.setHealth(newMax);
    }

    /**
     * Config levels are 1-based and the amplifier is 0-based, so Strength at level 2 becomes
     * amplifier 1. Each effect is ambient, shows no particles and shows its icon; glowing is
     * always added on top of the configured list.
     */
    private void applyEffects(Player player) {
        for (Map.Entry<PotionEffectType, Integer> entry : effectLevels.entrySet()) {
            int configuredLevel = entry.getValue();
            if (configuredLevel <= 0) {
                continue;
            }
            int amplifier = Math.max(0, configuredLevel - 1);
            player.addPotionEffect(new PotionEffect(entry.getKey(), EFFECT_DURATION, amplifier, true, false, true));
        }
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, EFFECT_DURATION, 0, true, false, true));
    }

    /**
     * The current names are saved before replacement, and the new name is built from
     * player.name(), not from the existing display name.
     */
    private void applyNameTag(Player player) {
        UUID uuid = player.getUniqueId();
        previousDisplayNames.put(uuid, player.displayName());
        previousListNames.put(uuid, player.playerListName());
        Component prefix = Component.text("[JUGGERNAUT] ", NamedTextColor.RED);
        Component nameComponent = prefix.append(player.name());
        player.displayName(nameComponent);
        player.playerListName(nameComponent);
        Team team = getOrCreateTeam();
        if (team != null && !team.hasEntry(player.getName())) {
            team.addEntry(player.getName());
        }
    }

    /**
     * Prefix and color are set again on every call, so a team that already exists picks up the
     * same styling.
     */
    private Team getOrCreateTeam() {
        Scoreboard board = getScoreboard();
        if (board == null) {
            return null;
        }
        Team team = board.getTeam(scoreboardTeamName);
        if (team == null) {
            team = board.registerNewTeam(scoreboardTeamName);
        }
        team.prefix(Component.text("[JUGGERNAUT] ", NamedTextColor.RED));
        team.color(NamedTextColor.RED);
        return team;
    }

    /**
     * Current armor and both hand items are collected before their slots are overwritten with
     * gear, then added back into free slots.
     */
    private void equipGear(Player player) {
        PlayerInventory inv = player.getInventory();
        List<ItemStack> toReturn = new ArrayList<>();
        collectIfPresent(inv.getHelmet(), toReturn);
        collectIfPresent(inv.getChestplate(), toReturn);
        collectIfPresent(inv.getLeggings(), toReturn);
        collectIfPresent(inv.getBoots(), toReturn);
        collectIfPresent(inv.getItemInMainHand(), toReturn);
        collectIfPresent(inv.getItemInOffHand(), toReturn);

        inv.setHelmet(buildArmorPiece(Material.NETHERITE_HELMET, "Juggernaut Helmet", true));
        inv.setChestplate(buildArmorPiece(Material.NETHERITE_CHESTPLATE, "Juggernaut Chestplate", true));
        inv.setLeggings(buildArmorPiece(Material.NETHERITE_LEGGINGS, "Juggernaut Leggings", true));
        inv.setBoots(buildArmorPiece(Material.NETHERITE_BOOTS, "Juggernaut Boots", false));
        ItemStack sword = buildWeapon(Material.NETHERITE_SWORD, "Juggernaut Sword");
        ItemStack mace = buildWeapon(Material.MACE, "Juggernaut Mace");
        inv.setItemInMainHand(sword);
        inv.setItemInOffHand(mace);

        // addItem returns whatever did not fit, and those items are dropped at the player's
        // location instead of being lost.
        Map<Integer, ItemStack> remaining = inv.addItem(toReturn.toArray(new ItemStack[0]));
        if (!remaining.isEmpty()) {
            remaining.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
        player.updateInventory();
    }

    private void collectIfPresent(ItemStack item, List<ItemStack> collection) {
        if (item != null && item.getType() != Material.AIR) {
            collection.add(item);
        }
    }

    /**
     * Boots are built with includeThorns false by equipGear and get Feather Falling instead.
     * Pieces are unbreakable unless armor damage is allowed, and every piece carries the gear
     * flag.
     */
    private ItemStack buildArmorPiece(Material material, String name, boolean includeThorns) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name, NamedTextColor.RED));
        meta.addEnchant(Enchantment.PROTECTION, 4, true);
        meta.addEnchant(Enchantment.UNBREAKING, 3, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        if (!allowArmorDamage) {
            meta.setUnbreakable(true);
        }
        if (includeThorns) {
            meta.addEnchant(Enchantment.THORNS, 3, true);
        }
        if (material == Material.NETHERITE_BOOTS) {
            meta.addEnchant(Enchantment.FEATHER_FALLING, 4, true);
        }
        meta.getPersistentDataContainer().set(gearTag, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The sword and the mace each get their own enchantment set; any other material gets only
     * Unbreaking and Mending.
     */
    private ItemStack buildWeapon(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name, NamedTextColor.RED));
        meta.addEnchant(Enchantment.UNBREAKING, 3, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        if (material == Material.NETHERITE_SWORD) {
            meta.addEnchant(Enchantment.SHARPNESS, 5, true);
            meta.addEnchant(Enchantment.FIRE_ASPECT, 2, true);
            meta.addEnchant(Enchantment.LOOTING, 3, true);
        } else if (material == Material.MACE) {
            meta.addEnchant(Enchantment.DENSITY, 5, true);
            meta.addEnchant(Enchantment.BREACH, 4, true);
        }
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        meta.getPersistentDataContainer().set(gearTag, PersistentDataType.BYTE, (byte) 1);
        if (!allowArmorDamage) {
            meta.setUnbreakable(true);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Undoes the apply steps: gear, effects, max health, names, then the team entry.
     */
    private void removeJuggernautState(Player player) {
        stripJuggernautItems(player);
        removeEffects(player);
        restoreHealth(player);
        restoreNames(player);
        Team team = getExistingTeam();
        if (team != null && team.hasEntry(player.getName())) {
            team.removeEntry(player.getName());
        }
    }

    /**
     * Removes every configured effect type and glowing, whatever their source, not only those this
     * class added.
     */
    private void removeEffects(Player player) {
        for (PotionEffectType type : effectLevels.keySet()) {
            player.removePotionEffect(type);
        }
        player.removePotionEffect(PotionEffectType.GLOWING);
    }

    /**
     * Without a saved value the base falls back to 20.0. Current health is clamped to between 1
     * and the restored max, for example 70 of 80 becomes 20 when the max returns to 20; dead
     * players only have their base value reset.
     */
    private void restoreHealth(Player player) {
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealthAttr == null) {
            return;
        }
        Double oldMax = previousMaxHealth.remove(player.getUniqueId());
        double target = oldMax != null ? oldMax : 20.0;
        maxHealthAttr.setBaseValue(target);
        if (!player.isDead()) {
            double clamped = Math.min(Math.max(1.0, player.getHealth()), target);
            player.setHealth(clamped);
        }
    }

    /**
     * Falls back to the plain player name when nothing was saved for this UUID.
     */
    private void restoreNames(Player player) {
        UUID uuid = player.getUniqueId();
        Component oldDisplay = previousDisplayNames.remove(uuid);
        player.displayName(oldDisplay != null ? oldDisplay : player.name());
        Component oldList = previousListNames.remove(uuid);
        player.playerListName(oldList != null ? oldList : player.name());
    }

    /**
     * Only an empty team is unregistered, so one that still has entries survives shutdown.
     */
    private void removeTeamIfUnused() {
        Team team = getExistingTeam();
        if (team != null && team.getEntries().isEmpty()) {
            team.unregister();
        }
    }

    private Team getExistingTeam() {
        Scoreboard board = getScoreboard();
        return board != null ? board.getTeam(scoreboardTeamName) : null;
    }

    /**
     * Entries are copied first so that the team's set is not iterated while entries are removed
     * from it.
     */
    private void clearTeamEntries() {
        Team team = getExistingTeam();
        if (team != null) {
            Set<String> entries = new HashSet<>(team.getEntries());
            entries.forEach(team::removeEntry);
        }
    }

    private Scoreboard getScoreboard() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager == null) {
            return null;
        }
        return manager.getMainScoreboard();
    }

    /**
     * Takes one item from the hand that triggered the use: a stack of 1 empties the slot, a larger
     * stack loses one.
     */
    private void consumeItem(Player player, EquipmentSlot hand) {
        PlayerInventory inv = player.getInventory();
        ItemStack inHand = hand == EquipmentSlot.OFF_HAND ? inv.getItemInOffHand() : inv.getItemInMainHand();
        if (inHand == null || inHand.getType() == Material.AIR) {
            return;
        }
        if (inHand.getAmount() <= 1) {
            if (hand == EquipmentSlot.OFF_HAND) {
                inv.setItemInOffHand(null);
            } else {
                inv.setItemInMainHand(null);
            }
        } else {
            inHand.setAmount(inHand.getAmount() - 1);
        }
        player.updateInventory();
    }

    /**
     * Parses section-sign color codes, the form that translateAlternateColorCodes produces in
     * loadSettings.
     */
    private Component colorize(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }

    /**
     * Sends the prefixed text to every online player and logs it with the color codes stripped.
     */
    private void broadcast(String message) {
        String prefixed = prefixed(message);
        Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(prefixed));
        plugin.getLogger().info(ChatColor.stripColor(prefixed));
    }

    private void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(prefixed(message));
    }

    private String prefixed(String message) {
        return this.messagePrefix + message;
    }

    public boolean isSoulboundEnabled() {
        return soulboundGear;
    }

    /**
     * Lets other classes send messages with the same configured prefix.
     */
    public void message(CommandSender sender, String message) {
        sendMessage(sender, message);
    }
}
