// Stand-in for the Minecraft server and its Bukkit API: a player has placed a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockPlaceEvent extends BlockEvent {
    public BlockPlaceEvent(Block placed, Player player) {
        super(placed, player);
    }

    public Block getBlockPlaced() {
        return getBlock();
    }
}
