// Stand-in for the Paper API.
package org.bukkit.attribute;

public class AttributeInstance {

    /**
     * Always starts at 20.0, unlike Paper, which reads the entity's value.
     */
    private double baseValue = 20.0;

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }
}
