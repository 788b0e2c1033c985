/*
 * Passes player move, quit and respawn events straight to DeathCube, which does all the handling.
 * The listener keeps no state and never cancels an event.
 */
package me.baba43.DeathCube;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerMoveListener implements Listener {

	private DeathCube main;
	
	public PlayerMoveListener (DeathCube main) {
		this.main = main;
	}
	
	@EventHandler
	public void onPlayerMove (PlayerMoveEvent e) {
		// Called for every move event the server fires, so playerMove runs just as often.
		main.playerMove(e);
	}
	
	@EventHandler
	public void onPlayerQuit (PlayerQuitEvent e) {
		main.playerQuitted(e.getPlayer());
	}
	
	@EventHandler
	public void onPlayerRespawn (PlayerRespawnEvent e) {
		main.playerRespawn(e.getPlayer());
	}
}
