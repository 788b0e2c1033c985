/*
 * Sends block place and break events to the shared DeathCube instance, which decides whether each
 * is allowed.
 */
package me.baba43.DeathCube;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlaceListener implements Listener {

	private DeathCube cb;
	
	public BlockPlaceListener (DeathCube cb) {
		this.cb = cb;
	}
	
	@EventHandler
	public void onBlockPlace (BlockPlaceEvent event) {
		// A false answer cancels the event, so the block is not placed or broken.
		if (!cb.blockPlace(event)) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onBlockBreak (BlockBreakEvent event) {
		if (!cb.blockBreak(event)) {
			event.setCancelled(true);
		}
	}
}
