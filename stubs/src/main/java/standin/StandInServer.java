/*
 * Stand-in for the Bukkit server API: a small console server that plays the host's part, not the
 * real server. It loads the plug-in named by plugin.yml, then reads one action a line:
 * join NAME [WORLD X Y Z] · tp NAME WORLD X Y Z · give NAME MATERIAL [AMOUNT] · op NAME ·
 * cmd NAME|console COMMAND LINE · tab NAME COMMAND LINE · click NAME RAWSLOT · shiftclick NAME RAWSLOT ·
 * close NAME · quit NAME · tick [N] · show NAME · stop.
 * Every message that a player or the console receives is printed as [name] text.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private final PrintStream out;
    private final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private boolean enabled;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(getName(), message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** Loads the plug-in that plugin.yml names, with its data folder under pluginsFolder, and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of()))
            .forEach((command, settings) -> commands.put(command, new PluginCommand(command, settings.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name), name, commands);
        enabled = true;
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        boolean echo = System.console() == null;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (echo) {
                System.out.println("> " + line);
            }
            server.run(line);
        }
        server.stop();
    }

    /** Carries out one console action. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        String rest = words.length > 2 ? line.stripLeading().split(" +", 3)[2] : "";
        try {
            switch (words[0]) {
                case "join" -> join(words);
                case "tp" -> player(words[1]).location = location(words);
                case "give" -> player(words[1]).getInventory().addItem(new ItemStack(
                    Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "op" -> player(words[1]).op = true;
                case "cmd" -> command(words[1].equals("console") ? console : player(words[1]), rest.trim().split(" +"), false);
                case "tab" -> command(player(words[1]), rest.split(" ", -1), true);
                case "click", "shiftclick" -> player(words[1]).click(Integer.parseInt(words[2]), words[0].equals("shiftclick"));
                case "close" -> player(words[1]).closeInventory();
                case "quit" -> quit(player(words[1]));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "show" -> show(player(words[1]));
                case "" -> { }
                default -> out.println("Unknown action: " + words[0]);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e.getMessage());
        }
    }

    public void stop() {
        disablePlugin(plugin);
    }

    void print(String name, String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String[] words) {
        if (players.containsKey(words[1].toLowerCase())) {
            throw new IllegalArgumentException(words[1] + " is already online");
        }
        Location location = location(words.length > 2 ? words : new String[] {"join", words[1], "world", "0", "64", "0"});
        players.put(words[1].toLowerCase(), new StandInPlayer(this, words[1], location));
    }

    /** WORLD X Y Z from the third word on. */
    private Location location(String[] words) {
        return new Location(worlds.computeIfAbsent(words[2], StandInWorld::new),
            Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
    }

    private void command(CommandSender sender, String[] words, boolean tab) {
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (tab) {
            print(sender.getName(), "tab: " + String.join(", ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    /**
     * Only the quit event fires, unlike the real server, which also closes an open window first; a
     * stack left on the cursor is therefore not handed back.
     */
    private void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
        players.values().remove(player);
    }

    /**
     * Time moves only when this is called; the real scheduler advances by itself, about twenty
     * ticks a second.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.due == currentTick) {
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    task.due += task.period;
                    task.cancelled |= task.period <= 0;
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    private void show(StandInPlayer player) {
        if (player.view != null) {
            StandInInventory window = (StandInInventory) player.view.getTopInventory();
            out.println("window: " + ChatColor.stripColor(window.title));
            list("slot", window);
        }
        list("own", player.getInventory());
        if (player.cursor != null) {
            out.println("  cursor: " + describe(player.cursor));
        }
        ((StandInWorld) player.getWorld()).dropped.forEach((stack, place) -> {
            if (place.distance(player.getLocation()) < 1) {
                out.println("  dropped: " + describe(stack));
            }
        });
    }

    private void list(String label, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) {
                out.println("  " + label + " " + i + ": " + describe(inventory.getItem(i)));
            }
        }
    }

    private String describe(ItemStack stack) {
        String name = stack.getItemMeta() == null ? null : stack.getItemMeta().getDisplayName();
        return stack.getType() + " x" + stack.getAmount() + (name == null ? "" : " \"" + ChatColor.stripColor(name) + "\"");
    }

    /** Hands the event to every registered handler whose parameter takes it. */
    public void callEvent(Event event) {
        // Handlers run in registration order, with no priorities, and still receive events that
        // are already cancelled; Bukkit sorts handlers by EventPriority and honors
        // ignoreCancelled.
        for (Map.Entry<Listener, Method> handler : new ArrayList<>(handlers)) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found this way; Bukkit also registers non-public @EventHandler
        // methods declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (enabled) {
            enabled = false;
            ((JavaPlugin) plugin).onDisable();
            handlers.clear();
            tasks.clear();
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is ignored and any size is accepted, whereas Bukkit rejects sizes that are not
        // a multiple of 9 between 9 and 54.
        return new StandInInventory(size, title);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot is returned, whereas Bukkit returns an unmodifiable view that follows joins
        // and quits.
        return List.copyOf(players.values());
    }

    @Override
    public int broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        return players.size();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private static class Task implements BukkitTask {

        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
