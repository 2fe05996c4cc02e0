/*
 * Drives the plugin end to end through the stub server. Each test writes an optional config.yml
 * under a temporary root, loads the plugin from plugin.yml, then plays out commands, crafting, key
 * use, deaths, joins and quits. It then checks the players' health, effects, names, team and
 * inventories. The helpers build on each other: load starts a server, withKey crafts a key, claim
 * also uses it, holder starts a game with Alice holding the role, and carrier hands Bob a copy of
 * her tagged helmet. Tasks the plugin schedules run only when a test calls server.tick, so the
 * handover after a kill can be checked both before and after that call.
 */
package com.melrivo;

import static org.junit.jupiter.api.Assertions.*;
import static org.bukkit.potion.PotionEffectType.*;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JuggernautPluginTest {

    /**
     * Appended to each custom config so that the key recipe matches the 4 iron ingots, 4 gold
     * ingots and 1 diamond that withKey puts in the inventory.
     */
    private static final String KEY_RECIPE = "key:\n  recipe:\n    iron_ingot: 4\n    gold_ingot: 4\n    diamond: 1\n";
    private static final Map<PotionEffectType, Integer> DEFAULT_EFFECTS =
            Map.of(STRENGTH, 1, RESISTANCE, 1, FIRE_RESISTANCE, 0, REGENERATION, 0, GLOWING, 0);

    /**
     * A fresh directory for each test, used as the server root, so configs and plugin folders
     * never carry over between tests.
     */
    @TempDir
    File root;
    private Server server;
    private JuggernautPlugin plugin;
    /**
     * A stub sender that records every message it gets, so tests can read console replies back
     * through last().
     */
    private final CommandSender console = new CommandSender("console");

    /**
     * Writes the config first when one is given, because server.load enables the plugin at once
     * and the plugin reads config.yml then; null leaves the plugin to create its own file.
     */
    private void load(String config) {
        if (config != null) {
            writeConfig(config);
        }
        // Each new Server also replaces the static server behind Bukkit, so load must come before
        // anything goes through Bukkit, such as team().
        server = new Server(root);
        try {
            plugin = (JuggernautPlugin) server.load(getClass().getClassLoader());
        } catch (Exception e) {
            // Wraps the checked failures of loading by reflection, so the helpers need no throws
            // clauses.
            throw new IllegalStateException(e);
        }
    }

    private void writeConfig(String config) {
        File file = new File(root, "plugins/Juggernaut/config.yml");
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String run(CommandSender sender, String line) {
        server.command(sender, line);
        return last(sender);
    }

    /**
     * Returns the newest recorded message. It is stale if the last action sent nothing, and throws
     * IndexOutOfBoundsException if the sender never got a message.
     */
    private static String last(CommandSender sender) {
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    /**
     * Joins the player, gives exactly the recipe's ingredients and crafts; the assertion fails the
     * test if no registered recipe matched them.
     */
    private Player withKey(String name) {
        Player player = server.join(name);
        player.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 4), new ItemStack(Material.GOLD_INGOT, 4), new ItemStack(Material.DIAMOND));
        assertTrue(server.craft(player));
        return player;
    }

    /**
     * Right-clicks with the main hand. Whether this claims the role depends on a running game and
     * a free role, which the caller must set up.
     */
    private Player claim(String name) {
        Player player = withKey(name);
        server.use(player, EquipmentSlot.HAND);
        return player;
    }

    /**
     * Loads with the given config, starts a game from the console and makes Alice the holder, then
     * returns her.
     */
    private Player holder(String config) {
        load(config);
        run(console, "/juggernaut start");
        return claim("Alice");
    }

    /**
     * Bob joins and gets a clone of Alice's helmet, so he carries tagged gear without holding the
     * role.
     */
    private Player carrier(Player holder) {
        Player bob = server.join("Bob");
        bob.getInventory().addItem(holder.getInventory().getHelmet().clone());
        return bob;
    }

    /**
     * Looks for a BYTE entry under the plugin's namespace; any stored value counts as tagged, and
     * a null item counts as untagged.
     */
    private boolean tagged(ItemStack item, String tag) {
        return item != null && item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, tag), PersistentDataType.BYTE) != null;
    }

    private boolean isGear(ItemStack item) {
        return tagged(item, "juggernaut_gear");
    }

    private boolean hasGear(Player player) {
        return Arrays.stream(player.getInventory().getContents()).anyMatch(this::isGear);
    }

    private static double maxHealth(Player player) {
        return player.getAttribute(Attribute.MAX_HEALTH).getBaseValue();
    }

    private static Map<PotionEffectType, Integer> effects(Player player) {
        return player.getActivePotionEffects().stream().collect(Collectors.toMap(PotionEffect::getType, PotionEffect::getAmplifier));
    }

    /**
     * Looks the team up on the main scoreboard on each call; null means the plugin has
     * unregistered it.
     */
    private static Team team() {
        return Bukkit.getScoreboardManager().getMainScoreboard().getTeam("juggernaut_team");
    }

    /**
     * The state every reset path must leave: base health of 20, no effects, display and list names
     * equal to the plain name, no tagged gear and no team.
     */
    private void assertRestored(Player player) {
        assertEquals(20.0, maxHealth(player));
        assertEquals(Map.of(), effects(player));
        assertEquals(player.name(), player.displayName());
        assertEquals(player.name(), player.playerListName());
        assertFalse(hasGear(player));
        assertNull(team());
    }

    @Test
    void enableWritesConfigAndRecipeAndDisableUndoesAll() {
        load(null);
        assertTrue(new File(root, "plugins/Juggernaut/config.yml").isFile());
        NamespacedKey recipe = new NamespacedKey(plugin, "juggernaut_key_recipe");
        assertNotNull(server.getRecipe(recipe));
        run(console, "/juggernaut start");
        Player alice = claim("Alice");
        server.disable();
        assertNull(server.getRecipe(recipe));
        assertRestored(alice);
    }

    @Test
    void startIsRefusedWhileRunning() {
        load(null);
        assertTrue(run(console, "/juggernaut start").contains("has started"));
        assertTrue(run(console, "/juggernaut start").contains("already running"));
    }

    @Test
    void stopRestoresTheHolderAndStripsEveryone() {
        Player alice = holder(null);
        Player bob = carrier(alice);
        // Bob is a plain player here, yet stop still works for him and also strips the tagged
        // helmet he only carries; a second stop reports that no game was running.
        assertEquals("[Juggernaut] Juggernaut game stopped.", run(bob, "/juggernaut stop"));
        assertRestored(alice);
        assertFalse(hasGear(bob));
        assertEquals("[Juggernaut] No Juggernaut game was running.", run(bob, "/juggernaut stop"));
    }

    @Test
    void statusNamesStateAndHolder() {
        load(null);
        // CommandSender strips colour codes, so the expected strings hold only the plain prefix
        // and text.
        assertEquals("[Juggernaut] Juggernaut Status: Stopped | Current: None", run(console, "/juggernaut status"));
        run(console, "/juggernaut start");
        claim("Alice");
        assertEquals("[Juggernaut] Juggernaut Status: Running | Current: Alice", run(console, "/juggernaut status"));
    }

    @Test
    void reloadRereadsConfigAndResetsTheGame() {
        Player alice = holder(null);
        // Rewrites the file while Alice holds the role. Reload must drop her state, and the next
        // holder must get 5 hearts, which is 10.0 health, proving the new value was read.
        writeConfig("juggernaut:\n  max-hearts: 5\n" + KEY_RECIPE);
        assertEquals("[Juggernaut] Juggernaut configuration reloaded and game reset.", run(console, "/juggernaut reload"));
        assertRestored(alice);
        run(console, "/juggernaut start");
        assertEquals(10.0, maxHealth(claim("Bob")));
    }

    @Test
    void tabCompletesTheFirstWordAndOtherInputGetsUsage() {
        load(null);
        // ST is lowercased to st, which matches start, stop and status in SUBCOMMANDS order but
        // not reload.
        assertEquals(List.of("start", "stop", "status"), server.tab(console, "/juggernaut ST"));
        // The trailing space makes the split yield two arguments, stop and an empty string, so
        // completion returns nothing.
        assertEquals(List.of(), server.tab(console, "/juggernaut stop "));
        assertEquals("[Juggernaut] Usage: /juggernaut <start|stop|reload|status>", run(console, "/juggernaut jump"));
    }

    @Test
    void craftingGivesTheNamedTaggedKey() {
        load(null);
        ItemStack key = withKey("Alice").getInventory().getItemInMainHand();
        assertEquals(Material.TRIPWIRE_HOOK, key.getType());
        assertEquals("\u00a76Juggernaut Key", LegacyComponentSerializer.legacySection().serialize(key.getItemMeta().displayName()));
        assertTrue(tagged(key, "juggernaut_key"));
    }

    @Test
    void usingTheKeyClaimsTheRole() {
        load(null);
        run(console, "/juggernaut start");
        Player alice = withKey("Alice");
        // A stack of two keys checks that only one is used up and the other one stays in the
        // inventory.
        alice.getInventory().getItemInMainHand().setAmount(2);
        // The listener must cancel the right click so that the tripwire hook is never placed as a
        // block.
        assertTrue(server.use(alice, EquipmentSlot.HAND).isCancelled());
        assertEquals("[Juggernaut] Alice used the Juggernaut Key!", last(alice));
        // The default config must give a max health of 80.0 and fill current health up to it.
        assertEquals(80.0, maxHealth(alice));
        assertEquals(80.0, alice.getHealth());
        assertEquals(DEFAULT_EFFECTS, effects(alice));
        Component name = Component.text("[JUGGERNAUT] ", NamedTextColor.RED).append(alice.name());
        assertEquals(name, alice.displayName());
        assertEquals(name, alice.playerListName());
        assertTrue(team().hasEntry("Alice"));
        PlayerInventory inv = alice.getInventory();
        // Armour first, then main hand and off hand, in this order; each piece must be both tagged
        // and unbreakable.
        List<ItemStack> gear = List.of(inv.getHelmet(), inv.getChestplate(), inv.getLeggings(), inv.getBoots(), inv.getItemInMainHand(), inv.getItemInOffHand());
        assertEquals(List.of(Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS, Material.NETHERITE_SWORD, Material.MACE),
                gear.stream().map(ItemStack::getType).toList());
        assertTrue(gear.stream().allMatch(item -> isGear(item) && item.getItemMeta().isUnbreakable()));
        // The sword now fills the main hand, so the leftover key is expected in slot 1 with an
        // amount of 1.
        ItemStack returned = inv.getContents()[1];
        assertTrue(tagged(returned, "juggernaut_key"));
        assertEquals(1, returned.getAmount());
    }

    @Test
    void killingTheHolderHandsTheRoleToTheKillerOnTheNextTick() {
        // Bob kills the holder. He must not gain the role until the scheduled task runs on tick,
        // and Alice's gear must be missing from the world's dropped items.
        Player alice = holder(null);
        Player bob = server.join("Bob");
        server.kill(alice, bob);
        assertEquals(20.0, maxHealth(bob));
        assertEquals(20.0, maxHealth(alice));
        assertTrue(alice.getWorld().getDropped().stream().noneMatch(this::isGear));
        server.tick();
        assertEquals(80.0, maxHealth(bob));
        assertEquals("[Juggernaut] Alice was slain! Bob is the new Juggernaut.", last(alice));
    }

    @Test
    void holderQuitOpensTheRoleAndOthersLoseTheirGear() {
        Player alice = holder(null);
        Player bob = carrier(alice);
        server.quit(bob);
        assertFalse(hasGear(bob));
        server.quit(alice);
        assertEquals("[Juggernaut] Alice left the game. The Juggernaut role is now open.", last(alice));
        assertEquals(20.0, maxHealth(alice));
        assertTrue(run(console, "/juggernaut status").endsWith("None"));
    }

    @Test
    void joinStripsTaggedGear() {
        Player alice = holder(null);
        // player() creates Bob offline without firing a join event, so the copied sword is already
        // in his inventory when join fires.
        Player bob = server.player("Bob");
        bob.getInventory().addItem(alice.getInventory().getItemInMainHand().clone());
        server.join("Bob");
        assertFalse(hasGear(bob));
    }

    @Test
    void refusedKeyUseKeepsTheKey() {
        // Covers three refusals: use with no game running, a left click that the listener ignores,
        // and use while Bob holds the role. Alice must keep her key and her base health
        // throughout.
        load(null);
        Player alice = withKey("Alice");
        server.use(alice, EquipmentSlot.HAND);
        assertEquals("[Juggernaut] The Juggernaut game is not running.", last(alice));
        run(console, "/juggernaut start");
        server.fire(new PlayerInteractEvent(alice, Action.LEFT_CLICK_AIR, alice.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
        claim("Bob");
        server.use(alice, EquipmentSlot.HAND);
        assertTrue(last(alice).contains("already exists"));
        assertTrue(tagged(alice.getInventory().getItemInMainHand(), "juggernaut_key"));
        assertEquals(20.0, maxHealth(alice));
    }

    @Test
    void selfKillAndNoKillerLeaveTheRoleOpen() {
        load(null);
        run(console, "/juggernaut start");
        for (String name : List.of("Alice", "Bob")) {
            Player holder = claim(name);
            server.kill(holder, name.equals("Alice") ? holder : null);
            server.tick();
            assertTrue(last(holder).contains("The Juggernaut fell."));
            assertEquals(20.0, maxHealth(holder));
            assertTrue(run(console, "/juggernaut status").endsWith("None"));
        }
    }

    @Test
    void withoutSoulboundTheGearDropsAndArmorDamageMakesItBreakable() {
        Player alice = holder("juggernaut:\n  soulbound-gear: false\n  allow-armor-damage: true\n" + KEY_RECIPE);
        assertTrue(Arrays.stream(alice.getInventory().getContents()).filter(this::isGear).noneMatch(item -> item.getItemMeta().isUnbreakable()));
        server.kill(alice, null);
        assertEquals(6, alice.getWorld().getDropped().stream().filter(this::isGear).count());
    }

    @Test
    void settingsFallBackClampAndTranslateColours() {
        // max-hearts 0 is clamped to one heart, 2.0 health. A potion map whose only name is
        // unknown falls back to the defaults. The prefix &a[J]&r becomes colour codes, which
        // CommandSender strips to [J].
        Player alice = holder("juggernaut:\n  max-hearts: 0\n  potion-effects:\n    flying: 3\n" + KEY_RECIPE + "messages:\n  prefix: '&a[J]&r '\n");
        assertEquals(2.0, maxHealth(alice));
        assertEquals(DEFAULT_EFFECTS, effects(alice));
        assertEquals("[J] Alice used the Juggernaut Key!", last(alice));
        // A map that names a known effect replaces the defaults: strength at 0 is not applied and
        // flying is dropped, leaving only glowing, which the holder gets even though it is not
        // listed.
        writeConfig("juggernaut:\n  potion-effects:\n    strength: 0\n    flying: 3\n" + KEY_RECIPE);
        run(console, "/juggernaut reload");
        run(console, "/juggernaut start");
        assertEquals(Map.of(GLOWING, 0), effects(claim("Bob")));
    }

    @Test
    void unknownMaterialsAndNonPositiveAmountsRegisterNoRecipe() {
        // Both entries are invalid, one unknown and one with a non-positive amount, so no recipe
        // may be registered.
        load("key:\n  recipe:\n    stardust: 2\n    diamond: 0\n");
        assertNull(server.getRecipe(new NamespacedKey(plugin, "juggernaut_key_recipe")));
    }
}
