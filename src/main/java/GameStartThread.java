final class GameStartThread extends Thread
{
	private final HighScoreCanvas game;
	
	GameStartThread(final HighScoreCanvas game)
	{
		this.game=game;
	}
	
	public final void run()
	{
		game.syncWithServer();
		game.saveScores();
		// back to the best-10 table
		game.changeState(2);
		game.render();
	}

}
