/*
 * Plugin entry point that stores itself in a static instance for ListCmd to read config from, then
 * registers ListCmd as the list command executor and as a listener.
 */
package com.braderen.PlayerList;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerList extends JavaPlugin{
	FileConfiguration config = getConfig();
	public static PlayerList instance;
	public static String[] listmsg;
	public static PlayerList getInstance(){
		return instance;
	}
	public void onEnable(){
		instance = this;
		getCommand("list").setExecutor(new ListCmd());
		Bukkit.getServer().getPluginManager().registerEvents(new ListCmd(),this);
	}
}
