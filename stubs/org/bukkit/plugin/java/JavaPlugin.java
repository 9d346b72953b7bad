// Stand-in for the Minecraft server's Bukkit API: the base class of a plug-in.
package org.bukkit.plugin.java;

import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
    /**
     * This stub names the logger after the class, whereas Bukkit gives each plug-in a logger
     * prefixed with its plugin.yml name.
     */
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }
    public Server getServer() { return Bukkit.getServer(); }
    public Command getCommand(String name) { return getServer().commands.get(name); }

    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }
}
