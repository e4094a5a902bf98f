/*
 * Plays looping MIDI or WAV resources through one Player. load records parallel tables of paths
 * and type indexes, 0 for MIDI and 1 for WAV. play(id) builds a new player when id differs from
 * the one playing, or rewinds the current one, then loops it. playingIndex[0] holds the id in use
 * or -1; stopPlayer closes and forgets the player, so the next play rebuilds it. setEnabled(false)
 * stops everything and makes play do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

	private static final String mimeTypes[] = {"audio/midi","audio/x-wav"};
	private int playingIndex[];
	private Player players[];
	private boolean enabled;
	private boolean loaded;
	private String paths[];
	private byte types[];
	private byte priorities[];
	private int volumes[];

	// a single player is used regardless of the requested count
	public SoundPlayer(final int maxPlayers)
	{
		this.enabled = true;
		this.volumes = new int[1];
		this.players = new Player[1];
		this.playingIndex = new int[1];
		// Counts down from 1, so the body runs once, for slot 0.
		for (int i = 1; i-- != 0;)
		{
			this.volumes[i] = 100;
			this.playingIndex[i] = -1;
		}
	}

	private Player createPlayer(Player player, final String res, final int type) 
	{
		try
		{
			player = Manager.createPlayer(this.getClass().getResourceAsStream(res),mimeTypes[type]);
			player.realize();
			return player;
		}
		catch (Throwable t)
		{
			// Closes whichever player the parameter refers to at the moment of failure, such as
			// the new one when realize throws.
			if(player != null)
			{
				player.close();
			}
			return null;
		}
	}

	public final boolean load(String paths[], byte types[], byte priorities[])
	{
		if(this.loaded)
		{
			// Stops the current sound before the tables are replaced, so no player keeps an id
			// from the old tables.
			for (int j = 0; j < this.priorities.length; j++)
			{
				if (this.playingIndex[0] == j)
				{
					this.playingIndex[0] = -1;
					this.stopPlayer(0);
				}
			}
			this.priorities = null;
			this.loaded = false;
		}
		this.priorities = priorities;
		this.paths = paths;
		this.types = types;
		this.loaded = true;
		return true;
	}

	// the channel argument is ignored; playback always loops on the single player
	public final boolean play(final int id, final int channel)
	{
		// Disabled, unloaded or muted playback is not treated as failure and returns true.
		if (!this.enabled || !this.loaded)
		{
			return true;
		}
		if (this.volumes[0] == 0)
		{
			return true;
		}
		if (this.playingIndex[0] != id)
		{
			this.stopPlayer(0);
			this.players[0] = this.createPlayer(this.players[0], this.paths[id], this.types[id]);
		}
		else
		{
			try
			{
				this.players[0].stop();
				// Same id: rewind instead of rebuilding; a negative media time is taken as zero.
				this.players[0].setMediaTime(-1L);
			}
			catch (Throwable t)
			{
			}
		}
		if (this.players[0] == null)
		{
			return false;
		}
		// A loop count of -1 repeats indefinitely.
		this.players[0].setLoopCount(-1);
		try
		{
			this.players[0].prefetch();
			final VolumeControl vc = (VolumeControl)this.players[0].getControl("VolumeControl");
			if (vc != null)
			{
				vc.setLevel(this.volumes[0]);
			}
			this.players[0].start();
		}
		catch (Throwable t2)
		{
			// A failed start leaves the id unset, so the next play of the same id rebuilds the
			// player.
			this.playingIndex[0] = -1;
			return false;
		}
		this.playingIndex[0] = id;
		return true;
	}

	public final void stopAll()
	{
		int i = 0;
		while (i < this.players.length)
		{
			this.stopPlayer(i);
			i++;
		}
	}

	private void stopPlayer(final int playerIndex)
	{
		if (this.players[playerIndex] == null)
		{
			return;
		}
		try
		{
			final int state = this.players[playerIndex].getState();
			// Only prefetched or started players need stop before close.
			if (state == Player.PREFETCHED || state == Player.STARTED)
			{
				this.players[playerIndex].stop();
			}
		}
		catch (Throwable t)
		{
		}
		this.players[playerIndex].close();
		this.players[playerIndex] = null;
		this.playingIndex[playerIndex] = -1;
	}

	public final void setEnabled(final boolean enable)
	{
		this.enabled = enable;
		if (!enable)
		{
			this.stopAll();
		}
	}
}
