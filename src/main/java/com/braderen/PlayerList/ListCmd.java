/*
 * Answers the list command either with chat lines counting staff and players or, when useGui is
 * true, with a 54-slot chest of player heads, and cancels clicks inside that chest. Staff are told
 * apart by the staffpermission node. All texts, titles and permission nodes are read from the
 * shared config reached through PlayerList.getInstance(), so onEnable must have set that instance
 * first.
 */
package com.braderen.PlayerList;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

@SuppressWarnings("deprecation")
public class ListCmd implements CommandExecutor, Listener{
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("list")) {
		// Senders without the configured permission get the nopermission message and a false
		// return.
		if(sender.hasPermission(PlayerList.getInstance().config.getString("permission"))){
		// A useGui value other than true, including a missing key that getBoolean reads as false,
		// selects the text mode.
		if(PlayerList.getInstance().config.getBoolean("useGui") != true){
		Integer staff = 0;
		Integer players = 0;
		for (Player p : Bukkit.getOnlinePlayers()) {	
			// Each online player is counted once; for example, 5 online with 2 holding
			// staffpermission gives staff 2 and players 3.
			if(p.hasPermission(PlayerList.getInstance().config.getString("staffpermission"))){
				staff = staff + 1;
			} else {
				players = players + 1;
			}
		}
		List<String> message = PlayerList.getInstance().config.getStringList("SendMessage");
		for(String s : message){
			// The placeholders hold no regex metacharacters, so replaceAll matches them literally.
			s = s.replaceAll("%players%", players.toString());
			s = s.replaceAll("%staff%", staff.toString());
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
		}
		return true;
	}else{
		if (sender instanceof Player) {
			 List<Player> players = (List<Player>)Bukkit.getServer().getOnlinePlayers();
			 Inventory inv = Bukkit.getServer().createInventory(null,54, ChatColor.translateAlternateColorCodes('&',PlayerList.getInstance().config.getString("inventory-name")));
			 // Fills slots 0 to 53 in online-player order. With fewer players online, players.get
			 // throws and the empty catch leaves those slots blank.
			 for(int i=0;i<54;i++) {  
				 try{ 
			       ItemStack head = new ItemStack(Material.SKULL_ITEM);
			       SkullMeta meta = (SkullMeta)head.getItemMeta();
			       // Data value 3 turns the skull item into a player head, so setOwner shows that
			       // player's skin.
			       head.setDurability((short) 3);
			       meta.setOwner(players.get(i).getName());
			       // Staff and other players get different configured name patterns, with %player%
			       // replaced by the name.
			       if(!players.get(i).hasPermission(PlayerList.getInstance().config.getString("staffpermission"))){
			       meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', PlayerList.getInstance().config.getString("default-name-appearance-in-gui").replaceAll("%player%", players.get(i).getName())));
			       }else{
			    	   meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', PlayerList.getInstance().config.getString("staff-name-appearance-in-gui").replaceAll("%player%", players.get(i).getName())));
			       }
			       head.setItemMeta(meta);
			       inv.setItem(i,head);
				 }catch(IndexOutOfBoundsException e){	
				 }
			 }
		     Bukkit.getServer().getPlayer(sender.getName()).openInventory(inv);
		     return true;
		}
		// Non-player senders such as the console cannot open a chest, so they get not_player and
		// fall through to return false.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PlayerList.getInstance().config.getString("not_player")));
		}
		return false;		
		}
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PlayerList.getInstance().config.getString("nopermission")));
		return false;
	}
	return false;	
}
	
@EventHandler
public void onInventoryClick(InventoryClickEvent e) {
   // The chest is recognised only by its title, case-insensitively, so any inventory with that
   // name blocks clicks and its heads cannot be taken.
   if (e.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&',PlayerList.getInstance().config.getString("inventory-name")))) {
     e.setCancelled(true);
   }
}
}
