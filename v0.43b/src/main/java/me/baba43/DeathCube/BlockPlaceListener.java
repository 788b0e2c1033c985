/*
 * Passes block place and break events to the DeathCube plugin, cancelling each one it rejects.
 */
package me.baba43.DeathCube;

import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlaceListener extends BlockListener {

    private DeathCube cb;

    public BlockPlaceListener(DeathCube cb){
        this.cb = cb;
    }

    public void onBlockPlace(BlockPlaceEvent event){
        // A false result from the plugin cancels the placement; true leaves the event unchanged.
        if(!cb.blockPlace(event))
            event.setCancelled(true);
    }

    public void onBlockBreak(BlockBreakEvent event){
        if(!cb.blockBreak(event))
            event.setCancelled(true);
    }
}
