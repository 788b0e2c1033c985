/*
 * Passes a death to the plugin's playerDied only when the dead entity's runtime class name
 * contains CraftPlayer, and then casts that entity to Player.
 */
package me.baba43.DeathCube;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityListener;

public class deathListener extends EntityListener{
	private DeathCube dc;

	public deathListener(DeathCube dc) {
		this.dc = dc;
	}

	@Override
	public void onEntityDeath(EntityDeathEvent event) {
	if(event.getEntity().getClass().getSimpleName().contains("CraftPlayer")) {
		dc.playerDied((Player)event.getEntity());
	}
	}

}
