/*
 * Starts the plugin: onEnable writes the default config if needed, builds one JuggernautManager
 * and loads it through reload, then hands that same manager to the event listener and to the
 * /juggernaut command as executor and tab completer. onDisable calls shutdown to end any game and
 * remove the recipe.
 */
package com.melrivo;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class JuggernautPlugin extends JavaPlugin {

    private JuggernautManager juggernautManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        juggernautManager = new JuggernautManager(this);
        juggernautManager.reload();

        JuggernautListener listener = new JuggernautListener(juggernautManager);
        getServer().getPluginManager().registerEvents(listener, this);

        JuggernautCommand commandExecutor = new JuggernautCommand(juggernautManager);
        PluginCommand juggernaut = getCommand("juggernaut");
        if (juggernaut != null) {
            juggernaut.setExecutor(commandExecutor);
            juggernaut.setTabCompleter(commandExecutor);
        } else {
            getLogger().warning("Failed to register /juggernaut command (command entry missing from plugin.yml)");
        }
    }

    @Override
    public void onDisable() {
        // The manager is null if onEnable did not get far enough to create it.
        if (juggernautManager != null) {
            juggernautManager.shutdown();
        }
    }
}
