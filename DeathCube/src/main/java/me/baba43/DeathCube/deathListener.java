/*
 * Picks out player deaths from all entity deaths and hands them to DeathCube.playerDied.
 */
package me.baba43.DeathCube;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class deathListener implements Listener {

	private DeathCube dc;
	
	public deathListener(DeathCube dc) {
		this.dc = dc;
	}
	
	/**
	 * Players are found by their runtime class name, so only entities whose class name contains
	 * CraftPlayer count.
	 */
	@EventHandler
	public void onEntityDeath (EntityDeathEvent event) {
		// only player deaths are passed on
		if (event.getEntity().getClass().getSimpleName().contains("CraftPlayer")) {
			dc.playerDied(event);
		}
	}
}
