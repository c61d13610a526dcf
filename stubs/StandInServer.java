// A stand-in for a Minecraft server: it plays the Server object, the console and the players;
// Bukkit's own classes load the plugins and run commands, events and inventories.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import net.minecraft.server.v1_8_R3.DispenserRegistry;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads and enables plugins from a folder (first argument, else "plugins") on a ByteBuddy-built
 * Server, then reads stdin: "join name perms…" adds a player, "click name" fires a left click on
 * that player's open inventory, and any other "sender command" line is dispatched.
 */
public class StandInServer {
	static List<Player> online = new ArrayList<>();
	static SimpleCommandMap commands;
	static SimplePluginManager plugins;

	public static void main(String[] args) throws Exception {
		DispenserRegistry.c();
		Server server = make(Server.class, (self, m, a) -> {
			switch (m.getName()) {
			case "getLogger": return Logger.getLogger("Minecraft");
			case "getOnlinePlayers": return online;
			case "getPluginManager": return plugins;
			case "getPluginCommand": return commands.getCommand((String) a[0]);
			case "getItemFactory": return CraftItemFactory.instance();
			case "createInventory": return new CraftInventoryCustom((InventoryHolder) a[0], (Integer) a[1], (String) a[2]);
			case "getPlayer": return player((String) a[0]);
			case "getUpdateFolder": return "update";
			}
			// Any Server method not matched above gives null here, unlike CraftBukkit, which
			// returns real values.
			return null;
		});
		Bukkit.setServer(server);
		commands = new SimpleCommandMap(server);
		plugins = new SimplePluginManager(server, commands);
		plugins.registerInterface(JavaPluginLoader.class);
		for (Plugin p : plugins.loadPlugins(new File(args.length > 0 ? args[0] : "plugins"))) {
			plugins.enablePlugin(p);
		}
		CommandSender console = make(ConsoleCommandSender.class, sender("CONSOLE", null));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.split(" ", 2);
			try {
				if (w[0].equals("join")) {
					String[] p = w[1].split(" ");
					online.add(make(Player.class, sender(p[0], Arrays.asList(p).subList(1, p.length))));
				} else if (w[0].equals("click")) {
					InventoryClickEvent e = new InventoryClickEvent(player(w[1]).getOpenInventory(), SlotType.CONTAINER, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
					plugins.callEvent(e);
					System.out.println("[" + w[1] + "] click " + (e.isCancelled() ? "cancelled" : "allowed"));
				} else {
					commands.dispatch(w[0].equals("console") ? console : player(w[0]), w[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static Player player(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) return p;
		}
		return null;
	}

	// perms null: the console, which holds every permission.
	static InvocationHandler sender(String name, List<String> perms) {
		InventoryView[] view = new InventoryView[1];
		return (self, m, a) -> {
			switch (m.getName()) {
			case "getName": return name;
			// Only the permissions named at join count, unlike CraftBukkit players, whose check
			// also falls back to each permission's default.
			case "hasPermission": return perms == null || perms.contains(a[0]);
			case "sendMessage": System.out.println("[" + name + "] " + a[0]); return null;
			case "getOpenInventory": return view[0];
			case "openInventory":
				Inventory inv = (Inventory) a[0];
				System.out.println("[" + name + "] chest " + inv.getTitle());
				for (int i = 0; i < inv.getSize(); i++) {
					ItemStack item = inv.getItem(i);
					if (item == null) continue;
					SkullMeta meta = (SkullMeta) item.getItemMeta();
					System.out.println("[" + name + "] " + i + ": " + meta.getDisplayName() + " (" + meta.getOwner() + ")");
				}
				return view[0] = make(InventoryView.class, (v, vm, va) -> vm.getName().equals("getTopInventory") ? inv : null);
			}
			return null;
		};
	}

	static <T> T make(Class<T> type, InvocationHandler handler) throws Exception {
		return new ByteBuddy().subclass(type).method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.of(handler))
				.make().load(StandInServer.class.getClassLoader()).getLoaded().newInstance();
	}
}
