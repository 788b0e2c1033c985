/*
 * Runnable that forwards every run to the given DeathCube's tickMe.
 */
package me.baba43.DeathCube;

public class DeathTick implements Runnable {
	private DeathCube dc;
	public DeathTick(DeathCube dc) {
        this.dc = dc;
    }

	@Override
	public void run() {
		this.dc.tickMe();
	}

}
