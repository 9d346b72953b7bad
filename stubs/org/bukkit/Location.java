// Stand-in for the Minecraft server's Bukkit API: a point in the world.
package org.bukkit;

public record Location(double x, double y, double z) {
    public Location add(double dx, double dy, double dz) { return new Location(x + dx, y + dy, z + dz); }
}
