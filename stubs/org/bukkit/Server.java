// Stand-in for the Minecraft server and its Bukkit API: it loads the plug-in from plugin.yml, runs tasks in
// order on its one server thread, holds the tick rate and the online players, and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final Map<String, Player> players = new ConcurrentSkipListMap<>();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    public final Map<String, Command> commands = new HashMap<>();
    private JavaPlugin plugin;
    private volatile float tickRate = 20.0f;

    /** Loads the plug-in that plugin.yml names, registers its commands and enables it. */
    public static Server start() throws Exception {
        Server server = Bukkit.server = new Server();
        Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        server.plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) server.commands.put((String) name, new Command((String) name));
        server.thread.submit(server.plugin::onEnable).get();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) server.console(line);
        server.stop();
    }

    /** Runs one console line on the server thread and waits for it. */
    public void console(String line) throws InterruptedException {
        try {
            thread.submit(() -> {
                String[] words = line.split(" ", 3);
                switch (words[0]) {
                    case "join" -> players.put(words[1], new Player(words[1], words.length == 3 && words[2].equals("op")));
                    case "quit" -> players.remove(words[1]);
                    case "as" -> dispatch(getPlayer(words[1]), words[2], false);
                    case "tab" -> dispatch(getPlayer(words[1]), words[2], true);
                    default -> dispatch(console, line, false);
                }
                return null;
            }).get();
        } catch (ExecutionException e) {
            System.out.println("error: " + e.getCause());
        }
    }

    private void dispatch(CommandSender sender, String line, boolean tab) {
        String[] words = line.split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command.");
        else if (!tab) command.executor.onCommand(sender, command, words[0], args);
        else {
            List<String> list = command.tabCompleter.onTabComplete(sender, command, words[0], args);
            sender.receive("tab: " + (list == null ? "server default completion" : list));
        }
    }

    public void stop() throws Exception {
        if (thread.isShutdown()) return;
        thread.submit(() -> getPluginManager().disablePlugin(plugin)).get();
        thread.shutdown();
    }

    public Player getPlayer(String name) {
        // This stub throws NullPointerException for a name that is not online and matches names
        // exactly, whereas Bukkit returns null and also matches a unique name prefix.
        return Objects.requireNonNull(players.get(name), "no player " + name);
    }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    // The tick manager, plug-in manager and scheduler are this server itself.
    public Server getServerTickManager() { return this; }
    public Server getPluginManager() { return this; }
    public Server getScheduler() { return this; }

    public float getTickRate() { return tickRate; }

    public void setTickRate(float rate) {
        tickRate = rate;
        System.out.println("tick rate: " + rate);
    }

    /**
     * This stub only calls onDisable, whereas Bukkit's plugin manager also cancels the plug-in's
     * scheduled tasks and unregisters its listeners.
     */
    public void disablePlugin(JavaPlugin plugin) { plugin.onDisable(); }

    /**
     * The plugin argument is ignored and nothing is returned, whereas Bukkit's scheduler returns a
     * task handle for the scheduled task.
     */
    public void runTask(JavaPlugin plugin, Runnable task) { thread.execute(task); }
}
