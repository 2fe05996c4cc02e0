package com.melrivo;

import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /juggernaut and its completion. The game rules and their messages stay in the manager; this
 * class only picks the subcommand.
 */
public class JuggernautCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("start", "stop", "reload", "status");
    private final JuggernautManager manager;

    public JuggernautCommand(JuggernautManager manager) {
        this.manager = manager;
    }

    /**
     * Always true: the usage goes through the manager's prefix rather than the server's own reply.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "") {
            case "start" -> manager.startGame(sender);
            case "stop" -> manager.message(sender, manager.stopGame()
                    ? ChatColor.GREEN + "Juggernaut game stopped."
                    : ChatColor.YELLOW + "No Juggernaut game was running.");
            case "reload" -> manager.handleReloadCommand(sender);
            case "status" -> manager.message(sender, manager.getStatusLine());
            default -> manager.message(sender, ChatColor.YELLOW + "Usage: /" + label + " <start|stop|reload|status>");
        }
        return true;
    }

    /**
     * No subcommand takes an argument, so nothing completes after the first word.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        String typed = args[0].toLowerCase(Locale.ROOT);
        return SUBCOMMANDS.stream().filter(sub -> sub.startsWith(typed)).toList();
    }
}
