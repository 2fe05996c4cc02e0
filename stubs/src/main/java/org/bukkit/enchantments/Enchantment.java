// Stand-in for the Paper API.
package org.bukkit.enchantments;

public enum Enchantment {
    BREACH, DENSITY, FEATHER_FALLING, FIRE_ASPECT, LOOTING, MENDING, PROTECTION, SHARPNESS, THORNS, UNBREAKING
}
