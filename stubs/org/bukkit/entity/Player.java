// Stand-in for the Minecraft server's Bukkit API: an online player, standing at the world's spawn.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public final class Player extends CommandSender {
    public Player(String name, boolean op) { super(name, op); }

    public Player spigot() { return this; }

    public void sendMessage(ChatMessageType type, BaseComponent component) {
        receive(type.name().toLowerCase().replace('_', ' ') + ": " + component.toPlainText());
    }

    /**
     * The fade and stay times are ignored and only the text is recorded, whereas Bukkit shows the
     * title with those timings.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound: " + sound + " pitch " + pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        receive("particle: " + particle + " x" + count);
    }

    public Location getLocation() { return new Location(0, 64, 0); }
}
