// Stand-in for the Paper API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {

    private final List<ItemStack> dropped = new ArrayList<>();

    /**
     * Only records and prints the item instead of spawning an Item entity.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
        System.out.println("drop: " + item);
    }

    public List<ItemStack> getDropped() {
        return dropped;
    }
}
