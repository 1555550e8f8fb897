// Stand-in of the Bukkit API: an entity with health and potion effects; it dies at 0 health.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private double health;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);

    public LivingEntity(Location location, double health) {
        super(location);
        this.health = health;
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount) {
        // Health drops by the raw amount; Bukkit also applies armor and resistance.
        health = Math.max(0, health - amount);
        if (health == 0) {
            remove();
        }
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        // A live view here; Bukkit returns a copy.
        return effects.values();
    }

    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
