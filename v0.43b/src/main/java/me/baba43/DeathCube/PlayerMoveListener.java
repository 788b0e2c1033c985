/*
 * Forwards player move, quit and respawn events to the DeathCube plugin; move passes the whole
 * event, while quit and respawn pass only the player.
 */
package me.baba43.DeathCube;

import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerMoveListener extends PlayerListener {

    private DeathCube main;

    public PlayerMoveListener(DeathCube main){
        this.main = main;
    }

    public void onPlayerMove(PlayerMoveEvent event){
        // No cancellation here; the plugin decides any response to the move.
        main.playerMove(event);
    }

    public void onPlayerQuit(PlayerQuitEvent event){
        main.playerQuitted(event.getPlayer());
    }

    public void onPlayerRespawn(PlayerRespawnEvent event){
        main.playerRespawn(event.getPlayer());
    }
}
