// Stand-in for the Paper API.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File root;
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, ShapelessRecipe> recipes = new LinkedHashMap<>();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private JavaPlugin plugin;

    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, ?>) description.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command, new PluginCommand(command)));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), commands);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /**
     * Returns the server itself instead of a separate PluginManager.
     */
    public Server getPluginManager() {
        return this;
    }

    /**
     * Only stores the listener and ignores the owner; handlers later run without Bukkit's priority
     * order or its ignoreCancelled checks.
     */
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    public Server getScheduler() {
        return this;
    }

    /**
     * Queues the task until tick() is called, whereas Bukkit runs it on the next server tick by
     * itself.
     */
    public void runTask(Plugin owner, Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public boolean addRecipe(ShapelessRecipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public ShapelessRecipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, world));
    }

    public Player join(String name) {
        Player player = player(name);
        player.setOnline(true);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        fire(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    /**
     * Always fires RIGHT_CLICK_AIR, so no block or other action type is ever involved.
     */
    public PlayerInteractEvent use(Player player, EquipmentSlot hand) {
        PlayerInventory inv = player.getInventory();
        ItemStack item = hand == EquipmentSlot.OFF_HAND ? inv.getItemInOffHand() : inv.getItemInMainHand();
        return fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, hand));
    }

    /**
     * Unlike a real death, the victim is cleared and back at full health at once, with no respawn
     * step; the items dropped are whatever the handlers left in the drops list.
     */
    public void kill(Player victim, Player killer) {
        victim.setKiller(killer);
        victim.setHealth(0);
        List<ItemStack> drops = Arrays.stream(victim.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList());
        fire(new PlayerDeathEvent(victim, drops));
        drops.forEach(item -> world.dropItemNaturally(victim.getLocation(), item));
        victim.getInventory().clear();
        victim.setKiller(null);
        victim.setHealth(victim.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
    }

    /**
     * Not part of Bukkit. It tries each recipe in insertion order against clones of the inventory,
     * so a failed match leaves the inventory untouched.
     */
    public boolean craft(Player player) {
        PlayerInventory inv = player.getInventory();
        for (ShapelessRecipe recipe : recipes.values()) {
            ItemStack[] slots = Arrays.stream(inv.getContents()).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
            if (recipe.getIngredients().stream().allMatch(ingredient -> take(slots, ingredient))) {
                inv.setContents(slots);
                inv.addItem(recipe.getResult());
                return true;
            }
        }
        return false;
    }

    private static boolean take(ItemStack[] slots, Material material) {
        for (int i = 0; i < 36; i++) {
            if (slots[i] != null && slots[i].getType() == material) {
                slots[i].setAmount(slots[i].getAmount() - 1);
                if (slots[i].getAmount() == 0) {
                    slots[i] = null;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores the executor's return value and checks no permissions, unlike Bukkit, which shows
     * the command's usage when false is returned.
     */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().substring(1).split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        return command == null ? List.of() : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public <T> T fire(T event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // Handler exceptions propagate wrapped in IllegalStateException, whereas
                        // Bukkit logs them and goes on to the next handler.
                        throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        return event;
    }

    private static final CommandSender CONSOLE = new CommandSender("console");

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            server.tick();
        }
        server.disable();
    }

    private static void run(Server server, String line) {
        String[] words = line.trim().split(" +");
        Player player = words.length > 1 ? server.player(words[1]) : null;
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player);
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "craft" -> System.out.println(server.craft(player) ? "crafted" : "nothing to craft");
            case "use" -> server.use(player, words.length > 2 && words[2].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
            case "kill" -> server.kill(player, words.length > 2 ? server.player(words[2]) : null);
            case "look" -> look(player);
            case "tab" -> System.out.println(server.tab(sender(server, line.trim().substring(4)), line.substring(line.indexOf('/'))));
            default -> server.command(sender(server, line.trim()), line.substring(line.indexOf('/')));
        }
    }

    private static CommandSender sender(Server server, String line) {
        return line.startsWith("/") ? CONSOLE : server.player(line.substring(0, line.indexOf(' ')));
    }

    private static void look(Player player) {
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
        System.out.println(player.getName() + ": health " + player.getHealth() + "/" + player.getAttribute(Attribute.MAX_HEALTH).getBaseValue()
                + ", effects " + player.getActivePotionEffects().stream().map(e -> e.getType() + " " + (e.getAmplifier() + 1)).collect(Collectors.joining(", ", "[", "]"))
                + ", display '" + plain(player.displayName()) + "', list '" + plain(player.playerListName()) + "', team " + (team == null ? "none" : team.getName()));
        ItemStack[] items = player.getInventory().getContents();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                System.out.println("  slot " + slot + ": " + items[slot]);
            }
        }
    }

    private static String plain(Component component) {
        return ChatColor.stripColor(LegacyComponentSerializer.legacySection().serialize(component));
    }
}
