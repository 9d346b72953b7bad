/*
 * Bukkit plugin that changes the server's tick rate to a random value after a repeating 100-second
 * countdown. A single daemon scheduler thread counts seconds and, when the countdown runs out,
 * plays a 2-second roulette of random speeds. Anything that touches players or the tick manager is
 * handed to the main server thread with runTask. timeLeft, currentTickRate and isRolling are
 * shared between those two threads. isRolling stops the countdown while a roll is in progress, and
 * the /tickrandomizer command changes the upper limit of the random range.
 */
package calnevan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class tickRandomizer extends JavaPlugin {

    private static final int ROUND_LENGTH_SECONDS = 100;
    private static final float MIN_TICK = 1.0f;
    /**
     * Volatile because the command writes it on the main thread while randomTickRate may read it
     * on the scheduler thread.
     */
    private volatile float maxTick = 100.0f;

    /**
     * 20 frames of 100 ms each, so the roulette lasts about 2 seconds: the first frame runs at 0
     * ms and the last at 1900 ms.
     */
    private static final int ROULETTE_FRAMES = 20;
    private static final long ROULETTE_FRAME_MILLIS = 100L;

    private final Random random = new Random();
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> countdownFuture;
    private ScheduledFuture<?> rouletteFuture;

    private int timeLeft = ROUND_LENGTH_SECONDS;
    private float currentTickRate = 20.0f;
    private volatile boolean isRolling = false;

    @Override
    public void onEnable() {
        // Without the tick manager nothing here can work, so the plugin disables itself before any
        // thread or command is set up.
        if (!isTickManagerSupported()) {
            getLogger().severe("This plugin requires Paper/Spigot 1.20.3 or newer for the ServerTickManager!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Daemon thread, so this clock cannot keep the JVM alive on shutdown. Being a single
        // thread, it also runs roulette frames one after another with the countdown ticks.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "TickRandomizer-Clock");
            t.setDaemon(true);
            return t;
        });

        // The first tick comes after a 1-second delay and then one tick every second.
        this.countdownFuture = scheduler.scheduleAtFixedRate(this::onSecondElapsed, 1, 1, TimeUnit.SECONDS);

        // getCommand returns null when the command is not declared for the plugin, so it is looked
        // up again before each use.
        if (getCommand("tickrandomizer") != null) {
            getCommand("tickrandomizer").setExecutor(this);
            getCommand("tickrandomizer").setTabCompleter(this);
        }

        getLogger().info("TickRandomizer has been successfully enabled!");
    }

    @Override
    public void onDisable() {
        // The null checks matter because onDisable can run after onEnable disabled the plugin
        // early, before any of these were created.
        if (countdownFuture != null && !countdownFuture.isCancelled()) {
            countdownFuture.cancel(true);
        }
        if (rouletteFuture != null && !rouletteFuture.isCancelled()) {
            rouletteFuture.cancel(true);
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        // Puts the server back to the normal 20 ticks per second. Failures are ignored, including
        // the case where the tick-manager method does not exist.
        try {
            Bukkit.getServer().getServerTickManager().setTickRate(20.0f);
        } catch (Exception | NoSuchMethodError ignored) {}
    }

    private boolean isTickManagerSupported() {
        try {
            Bukkit.getServer().getServerTickManager();
            return true;
        } catch (NoSuchMethodError e) {
            return false;
        }
    }

    /**
     * Runs on the scheduler thread once per second.
     */
    private void onSecondElapsed() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            // A reset is only queued when something differs from the defaults, so an empty server
            // does not schedule one every second.
            if (currentTickRate != 20.0f || timeLeft != ROUND_LENGTH_SECONDS || isRolling) {
                Bukkit.getScheduler().runTask(this, this::resetToDefaultState);
            }
            return;
        }

        if (isRolling) return;

        timeLeft--;
        // When the counter reaches 0, isRolling blocks further countdown ticks until
        // finishRouletteAndApply clears it.
        if (timeLeft <= 0) {
            isRolling = true;
            startRouletteEffect();
        } else {
            Bukkit.getScheduler().runTask(this, this::updateActionBar);
        }
    }

    /**
     * Runs on the main thread. It cancels any running roulette and restores the 20-tick rate
     * together with a full countdown.
     */
    private void resetToDefaultState() {
        if (rouletteFuture != null && !rouletteFuture.isCancelled()) {
            rouletteFuture.cancel(true);
        }
        isRolling = false;
        timeLeft = ROUND_LENGTH_SECONDS;
        currentTickRate = 20.0f;
        Bukkit.getServer().getServerTickManager().setTickRate(20.0f);
    }

    private void updateActionBar() {
        String message = "§eCurrent speed: §cx" + currentTickRate + " §8| §f" + timeLeft + "s left";
        TextComponent component = new TextComponent(message);
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
        }
    }

    private void startRouletteEffect() {
        // A one-element array so the lambda can change the frame counter.
        int[] frame = {0};
        rouletteFuture = scheduler.scheduleAtFixedRate(() -> {
            frame[0]++;
            float tempRate = randomTickRate();
            // Форматируем в строку заранее
            String formattedTemp = String.format("%.1f", tempRate);
            // Высчитываем Pitch заранее для передачи в лямбду
            float currentPitch = 1.0f + (frame[0] / (float) ROULETTE_FRAMES);

            Bukkit.getScheduler().runTask(this, () -> {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendTitle("§6x" + formattedTemp, "§7Spinning the wheel...", 0, 20, 0);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, currentPitch);
                }
            });

            if (frame[0] >= ROULETTE_FRAMES) {
                // cancel(false) stops future frames without interrupting this frame, which still
                // has to queue the final step.
                rouletteFuture.cancel(false);
                Bukkit.getScheduler().runTask(this, this::finishRouletteAndApply);
            }
        }, 0, ROULETTE_FRAME_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void finishRouletteAndApply() {
        // Rounds to one decimal place, for example 37.46 gives round(374.6) = 375, which becomes
        // 37.5.
        currentTickRate = Math.round(randomTickRate() * 10) / 10.0f;
        Bukkit.getServer().getServerTickManager().setTickRate(currentTickRate);

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle("§cNew speed!", "§fx" + currentTickRate, 5, 60, 20);
            player.playSound(player.getLocation(), Sound.BLOCK_BELL_USE, 0.8f, 0.0f);
            player.spawnParticle(Particle.END_ROD, player.getLocation().add(0, 1.5, 0), 30, 0.5, 0.5, 0.5, 0.1);
        }
        // The countdown is reset before isRolling is cleared, so the next tick starts again from
        // 100.
        timeLeft = ROUND_LENGTH_SECONDS;
        isRolling = false;
    }

    private float randomTickRate() {
        // Spreads nextFloat over the range from MIN_TICK to maxTick: with maxTick 100, a draw of
        // 0.5 gives 1 + 0.5 × 99 = 50.5.
        return MIN_TICK + random.nextFloat() * (maxTick - MIN_TICK);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("tickrandomizer")) {
            // Either the permission or operator status is enough.
            if (!sender.hasPermission("tickrandomizer.admin") && !sender.isOp()) {
                sender.sendMessage("§cYou don't have permission to use this command.");
                return true;
            }

            if (args.length == 2 && args[0].equalsIgnoreCase("max")) {
                try {
                    float newValue = Float.parseFloat(args[1]);
                    // NaN must be checked on its own because every comparison with NaN is false.
                    // "Infinity" parses but fails the 10000 limit.
                    if (Float.isNaN(newValue) || newValue < MIN_TICK || newValue > 10000.0f) {
                        sender.sendMessage("§cValue must be between " + MIN_TICK + " and 10000.0!");
                        return true;
                    }
                    this.maxTick = newValue;
                    sender.sendMessage("§a[TickRandomizer] Max limit successfully set to: §e" + this.maxTick);
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number: '" + args[1] + "'. Please use numbers only.");
                }
                return true;
            }

            sender.sendMessage("§cUsage: /tickrandomizer max <value>");
            return true;
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("tickrandomizer")) {
            if (sender.hasPermission("tickrandomizer.admin") || sender.isOp()) {
                // Only "max" is offered as the first argument. For the second argument,
                // suggestions are filtered by prefix: typing "1" gives 100, 1000 and 10000.
                if (args.length == 1) {
                    return Collections.singletonList("max");
                }
                if (args.length == 2 && args[0].equalsIgnoreCase("max")) {
                    List<String> suggestions = Arrays.asList("100", "500", "1000", "5000", "10000");
                    List<String> result = new ArrayList<>();
                    for (String s : suggestions) {
                        if (s.startsWith(args[1])) result.add(s);
                    }
                    return result;
                }
            }
        }
        return null;
    }
}
