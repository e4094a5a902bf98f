final class GameMoveThread extends Thread
{
	private final HighScoreCanvas game;
	
	GameMoveThread(final HighScoreCanvas game)
	{
		this.game=game;
	}
	
	public final void run()
	{
		// connecting
		game.changeState(3);

		int msgID;
		
		// Verify that the login and password are OK
		msgID=game.verifyCredentials(game.nameBufferOf().toString(),game.passBufferOf().toString());
		if (msgID==0)
		{
			// Proceed to post the score
			game.changeState(5);
		
			// Temporarily store the name and password into the tables
			game.namesOf()[game.tableIndexOf()][game.selectedRowOf()]=game.nameBufferOf().toString();
			game.passwordsOf()[game.tableIndexOf()][game.selectedRowOf()]=game.passBufferOf().toString();
			
			msgID=game.submitRow(game.selectedRowOf());
			
			if (msgID==0)
			{
				// Score Posted Successfully!
				game.editableOf()[game.tableIndexOf()][game.selectedRowOf()]=true;
			}
			
			// Save the scores, including the Password invalidation
			game.saveScores();
			
			if (msgID==0)
			{
				// Exit back to the best-10 table
				game.changeState(2);
			}
		}
		
		// positive: message, negative: error
		if (msgID>0)
			game.changeState(7);
		else if (msgID<0)
			game.changeState(6);
		
		game.render();
	}

}
