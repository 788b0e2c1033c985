// Stand-in for the Minecraft server and its Bukkit API: something that happened, which a listener may cancel.
package org.bukkit.event;

/**
 * Every event can be cancelled here; in Bukkit only events implementing Cancellable can.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
