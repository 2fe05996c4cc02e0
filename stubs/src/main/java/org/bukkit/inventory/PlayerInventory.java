// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[41];

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public void setArmorContents(ItemStack[] items) {
        System.arraycopy(items, 0, slots, 36, 4);
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /**
     * Puts each stack in the first empty slot from 0 to 35, unlike Bukkit, which first merges with
     * matching stacks.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = Arrays.asList(slots).subList(0, 36).indexOf(null);
            if (free < 0) {
                left.put(i, items[i]);
            } else {
                slots[free] = items[i];
            }
        }
        return left;
    }

    /**
     * Always slot 0, unlike Bukkit, which uses the held hotbar slot and gives AIR, not null, when
     * empty.
     */
    public ItemStack getItemInMainHand() {
        return slots[0];
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    public ItemStack getItemInOffHand() {
        return slots[40];
    }

    public void setItemInOffHand(ItemStack item) {
        slots[40] = item;
    }

    public ItemStack getBoots() {
        return slots[36];
    }

    public void setBoots(ItemStack item) {
        slots[36] = item;
    }

    public ItemStack getLeggings() {
        return slots[37];
    }

    public void setLeggings(ItemStack item) {
        slots[37] = item;
    }

    public ItemStack getChestplate() {
        return slots[38];
    }

    public void setChestplate(ItemStack item) {
        slots[38] = item;
    }

    public ItemStack getHelmet() {
        return slots[39];
    }

    public void setHelmet(ItemStack item) {
        slots[39] = item;
    }
}
