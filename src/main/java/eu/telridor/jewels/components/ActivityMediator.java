/*
 * Declares game-flow commands: end-game dialog, pause, resume, restart.
 */
package eu.telridor.jewels.components;

public interface ActivityMediator {

	void openEndGameDialog();

	void pauseGame();

	void resumeGame();

	void restartGame();
}
