// Stand-in for the Paper API.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public class Team {

    private final String name;
    private final Scoreboard scoreboard;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();
    private NamedTextColor color;

    Team(String name, Scoreboard scoreboard) {
        this.name = name;
        this.scoreboard = scoreboard;
    }

    public String getName() {
        return name;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }

    public void color(NamedTextColor color) {
        this.color = color;
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    /**
     * Does not take the entry out of another team, unlike Bukkit, where an entry is on at most one
     * team per scoreboard.
     */
    public void addEntry(String entry) {
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public Set<String> getEntries() {
        return new LinkedHashSet<>(entries);
    }

    public void unregister() {
        scoreboard.teams.remove(name);
    }
}
