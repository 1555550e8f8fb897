// Stand-in of the Bukkit API: a colour by its red, green and blue parts.
package org.bukkit;

public final class Color {

    public static final Color RED = new Color(255, 0, 0);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
