/*
 * Runs the plug-in end to end on the stub server. Each test starts a fresh server, sends console
 * lines that join or quit players, run commands as them or ask for tab completions, and then
 * checks the lines each player received or the server's tick rate. Commands finish before console
 * returns because it waits on the server thread, so their replies can be read at once. Timed
 * effects are polled with await.
 */
package calnevan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.BooleanSupplier;
import org.bukkit.Server;
import org.junit.jupiter.api.*;

class TickRandomizerTest {
    private Server server;

    @BeforeEach
    void start() throws Exception { server = Server.start(); }

    @AfterEach
    void stop() throws Exception { server.stop(); }

    /**
     * The condition is checked before each 50 ms sleep, so one that already holds returns at once,
     * and the test fails on the first check made after the deadline.
     */
    private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Kind is a line prefix such as chat, title or tab; the empty prefix matches every line.
     */
    private List<String> received(String player, String kind) {
        return server.getPlayer(player).received.stream().filter(line -> line.startsWith(kind)).toList();
    }

    private BooleanSupplier got(String player, String text) {
        return () -> received(player, "").stream().anyMatch(line -> line.contains(text));
    }

    private String last(String player, String kind) {
        List<String> lines = received(player, kind);
        // Throws IndexOutOfBoundsException when the player has received no line of that kind.
        return lines.get(lines.size() - 1);
    }

    @Test
    void countsDownEverySecondAtNormalSpeed() throws Exception {
        server.console("join Steve");
        await(got("Steve", "x20.0 §8| §f99s left"), 3);
        await(got("Steve", "x20.0 §8| §f98s left"), 3);
    }

    @Test
    void maxCommandChecksPermissionAndValue() throws Exception {
        server.console("join Steve op");
        server.console("join Alex");
        server.console("as Alex tickrandomizer max 50");
        assertEquals("chat: §cYou don't have permission to use this command.", last("Alex", "chat"));
        // The empty case sends "tickrandomizer " with a trailing space, which the stub splits into
        // one empty argument rather than none, and that must still give the usage line.
        String[][] answers = {{"max 50", "§a[TickRandomizer] Max limit successfully set to: §e50.0"},
            {"max abc", "§cInvalid number: 'abc'. Please use numbers only."},
            {"max 0.5", "§cValue must be between 1.0 and 10000.0!"}, {"max NaN", "§cValue must be between 1.0 and 10000.0!"},
            {"max 10001", "§cValue must be between 1.0 and 10000.0!"},
            {"", "§cUsage: /tickrandomizer max <value>"}};
        for (String[] answer : answers) {
            server.console("as Steve tickrandomizer " + answer[0]);
            assertEquals("chat: " + answer[1], last("Steve", "chat"));
        }
    }

    @Test
    void tabCompletesMaxAndItsValuesForOperators() throws Exception {
        server.console("join Steve op");
        server.console("join Alex");
        server.console("tab Steve tickrandomizer ");
        assertEquals("tab: [max]", last("Steve", "tab"));
        // The plug-in receives the arguments max and 5 here, while the earlier line with a
        // trailing space gives it a single empty argument.
        server.console("tab Steve tickrandomizer max 5");
        assertEquals("tab: [500, 5000]", last("Steve", "tab"));
        server.console("tab Alex tickrandomizer ");
        assertEquals("tab: server default completion", last("Alex", "tab"));
    }

    @Test
    void rouletteSpinsThenAppliesARateUpToTheMax() throws Exception {
        server.console("tickrandomizer max 2");
        server.console("join Steve op");
        await(got("Steve", "New speed!"), 110);
        // The spin must show exactly twenty §6x titles before the final New speed! title.
        assertEquals(20, received("Steve", "title: §6x").size());
        float rate = server.getTickRate();
        assertTrue(rate >= 1 && rate <= 2, "rate " + rate);
        assertEquals("title: §cNew speed! / §fx" + rate, last("Steve", "title"));
        // Stopping disables the plug-in, which must put the rate back to 20; the later @AfterEach
        // stop then returns early because the server thread is already shut down.
        server.stop();
        assertEquals(20.0f, server.getTickRate());
    }

    @Test
    void resetsWhenNobodyIsOnline() throws Exception {
        server.console("join Steve");
        await(got("Steve", "98s left"), 3);
        server.setTickRate(7); // as the server's own tick command would
        server.console("quit Steve");
        await(() -> server.getTickRate() == 20.0f, 3);
        server.console("join Steve");
        await(got("Steve", "s left"), 3);
        // The first action bar line after rejoining ends in 99s, so the countdown started over
        // instead of resuming.
        assertTrue(received("Steve", "action bar").get(0).endsWith("99s left"));
    }
}
