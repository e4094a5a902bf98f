/**
 * Runs the login check and score post away from the caller, then leaves the canvas in a state that
 * shows the outcome. A result of 0 means success.
 */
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
		HighScoreCanvas.changeState(game, 3);

		int msgID;
		
		// Verify that the login and password are OK
		msgID=HighScoreCanvas.validateUser(game, HighScoreCanvas.getNameBuffer(game).toString(),HighScoreCanvas.getPassBuffer(game).toString());
		if (msgID==0)
		{
			// Proceed to post the score
			HighScoreCanvas.changeState(game, 5);
		
			// Temporarily store the name and password into the tables
			HighScoreCanvas.getNames(game)[HighScoreCanvas.getTableIndex(game)][HighScoreCanvas.getSelectedRow(game)]=HighScoreCanvas.getNameBuffer(game).toString();
			HighScoreCanvas.getPasswords(game)[HighScoreCanvas.getTableIndex(game)][HighScoreCanvas.getSelectedRow(game)]=HighScoreCanvas.getPassBuffer(game).toString();
			
			// A successful check gives way to the post's own result, so a failed post reaches the
			// message or error states below.
			msgID=HighScoreCanvas.sendScore(game, HighScoreCanvas.getSelectedRow(game));
			
			if (msgID==0)
			{
				// Score Posted Successfully!
				HighScoreCanvas.getEditable(game)[HighScoreCanvas.getTableIndex(game)][HighScoreCanvas.getSelectedRow(game)]=true;
			}
			
			// Save the scores, including the Password invalidation
			game.saveScores();
			
			// Scores are saved whether or not the post succeeded. Only success returns to the
			// table. Other results fall through to the check below.
			if (msgID==0)
			{
				// Exit back to the best-10 table
				HighScoreCanvas.changeState(game, 2);
			}
		}
		
		// positive: message, negative: error
		if (msgID>0)
			HighScoreCanvas.changeState(game, 7);
		else if (msgID<0)
			HighScoreCanvas.changeState(game, 6);
		
		game.render();
	}

}
