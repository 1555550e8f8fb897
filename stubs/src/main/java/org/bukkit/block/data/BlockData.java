// Stand-in of the Bukkit API: the data of a block, its material and its states as written, such as
// "[facing=east]"; equal by both.
package org.bukkit.block.data;

import java.util.Objects;

import org.bukkit.Material;

public class BlockData {

    private final Material material;
    private final String data;

    public BlockData(Material material, String data) {
        this.material = material;
        this.data = data;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockData d && d.material == material && d.data.equals(data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, data);
    }

    @Override
    public String toString() {
        return material + data;
    }
}
