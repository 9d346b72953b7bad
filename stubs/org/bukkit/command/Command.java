// Stand-in for the Minecraft server's Bukkit API: a command that plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public final class Command {
    private final String name;
    public JavaPlugin executor, tabCompleter;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
    public void setExecutor(JavaPlugin executor) { this.executor = executor; }
    public void setTabCompleter(JavaPlugin tabCompleter) { this.tabCompleter = tabCompleter; }
}
