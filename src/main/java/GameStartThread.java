/**
 * Runs syncScores on its own thread, saves the scores, then switches the canvas to state 2 and
 * redraws it.
 */
final class GameStartThread extends Thread
{
	private final HighScoreCanvas game;
	
	GameStartThread(final HighScoreCanvas game)
	{
		this.game=game;
	}
	
	public final void run()
	{
		HighScoreCanvas.syncScores(game);
		game.saveScores();
		// back to the best-10 table
		HighScoreCanvas.changeState(game, 2);
		game.render();
	}

}
