// Stand-in for the Paper API.
package org.bukkit.potion;

public enum PotionEffectType {
    FIRE_RESISTANCE, GLOWING, REGENERATION, RESISTANCE, STRENGTH;

    /**
     * A null name gives null here, unlike Paper, which throws.
     */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
