// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
        if (ingredients.size() == 9) {
            throw new IllegalArgumentException("A shapeless recipe holds at most nine ingredients");
        }
        ingredients.add(ingredient);
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    /**
     * Returns the live Material list, unlike Bukkit, which returns copied ItemStacks.
     */
    public List<Material> getIngredients() {
        return ingredients;
    }
}
