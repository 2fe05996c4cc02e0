// Stand-in for the Paper API.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, DIAMOND, GOLD_INGOT, IRON_INGOT, TRIPWIRE_HOOK, MACE,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, NETHERITE_SWORD;

    /**
     * Unlike Bukkit, doesn't strip a minecraft: prefix or spaces.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
