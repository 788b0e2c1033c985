/*
 * Keeps one plugin configuration, backed by config.yml under plugins/DeathCube and held in static
 * fields, so all instances share it. createConfig must run before the other methods, since they
 * all use the configuration it loads. On first run it creates the folder and file and seeds empty
 * world names for two positions plus theme 0. Missing keys read as an empty string or 100.
 */
package me.baba43.DeathCube;

import java.io.File;
import java.util.List;

import org.bukkit.util.config.Configuration;

public class FileManager {
	private static String ordner = "plugins/DeathCube";
	private static File configFile = new File(ordner + File.separator + "config.yml");
	private static Configuration config;
	private static boolean unreadable;
	/**
	 * Clears the unreadable flag on each call; a failed load sets it again and returns an unloaded
	 * configuration for the same file.
	 */
	private Configuration loadConfig(){
		unreadable=false;
		try{
			Configuration config=new Configuration(configFile);
			config.load();
			return config;
		}catch(Exception e){
			e.printStackTrace();
			// an empty configuration: the defaults are used, the file is kept
			unreadable=true;
			return new Configuration(configFile);
		}
	}
	public boolean isUnreadable(){
		return unreadable;
	}
	public void createConfig(){
		new File(ordner).mkdir();
		if(!configFile.exists()){
			try{
				configFile.createNewFile();
				config = loadConfig();
				config.setProperty("pos.1.world","");
				config.setProperty("pos.2.world","");
				config.setProperty("options.theme",0);
				config.setProperty("options.theme",0);
				config.save();
			}catch(Exception e){
				System.out.println("Unknown Error creating config file");
				e.printStackTrace();
			}
		}
		config = loadConfig();
	}
	public List<String> getKeys(String path){
		return config.getKeys(path);
	}
	public void save() {
		config.save();
	}
	public void load() {
		config.load();}
	public String getString(String path){
		return config.getString(path, "");// "" if the key is missing
		}
	public void removeProperty(String path){
		config.removeProperty(path);
	}
	
	public boolean exist(String path){
		if (config.getProperty(path)==null)return false;
		else return true;
		}
	public int readInt(String key) {
		return config.getInt(key, 100);// 100 if the key is missing
	}

	public double readDouble(String key) {
		return config.getDouble(key, 100);// 100 if the key is missing
	}

	public void setProperty(String header, Object eigenschaft){
		config.setProperty(header, eigenschaft);
	}
}
