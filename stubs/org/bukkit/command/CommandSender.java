// Stand-in for the Minecraft server's Bukkit API: whoever sends commands, the console or a player. What it
// receives is printed as one line and kept in received.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandSender {
    private final String name;
    private final boolean op;
    public final List<String> received = new CopyOnWriteArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public boolean isOp() { return op; }

    // Permissions in plugin.yml default to op.
    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) { receive("chat: " + message); }

    public void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
