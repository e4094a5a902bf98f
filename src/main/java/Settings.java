/*
 * Keeps five settings in one record of the "settings" record store, written as boolean, byte,
 * boolean, byte, boolean in that order. load reads that record. On any failure it falls back to
 * defaults and creates the record if the store is empty. save overwrites record 1 with the current
 * values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Settings
{

	public static boolean musicOn;
	private static int volume;
	private static boolean vibration;
	private static int level;
	public static boolean sfxOn;
	private static RecordStore store;

	public static void load()
	{
		boolean loaded = true;
		try
		{
			RecordEnumeration r;
			store = RecordStore.openRecordStore("settings",false);
			// Reads whichever record the enumeration yields first; the store is expected to hold
			// just the one.
			r = store.enumerateRecords(null, null, false);
			byte data[];
			data = store.getRecord(r.nextRecordId());
			final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

			musicOn = dis.readBoolean();
			volume = dis.readByte();
			vibration = dis.readBoolean();
			level = dis.readByte();
			sfxOn = dis.readBoolean();
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			loaded = false;
			// store may be null or an older handle here; any error while closing is ignored.
			try{store.closeRecordStore();}
			catch(Exception any){}
		}
		if(!loaded)
		{
			musicOn = true;
			volume = 100;
			vibration = true;
			level = 100;
			sfxOn = true;
			try
			{
				// Creating the store when missing means a first run ends with record 1 holding the
				// defaults, which save depends on.
				store = RecordStore.openRecordStore("settings",true);
				if(store.getNumRecords() == 0)
				{
					final ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
					final DataOutputStream dos = new DataOutputStream(bytesout);
					dos.writeBoolean(musicOn);
					// writeByte keeps the low 8 bits; 100 fits, so readByte returns it unchanged.
					dos.writeByte(volume);
					dos.writeBoolean(vibration);
					dos.writeByte(level);
					dos.writeBoolean(sfxOn);
					store.addRecord(bytesout.toByteArray(),0,bytesout.toByteArray().length);
				}
				store.closeRecordStore();
			}
			catch(Exception e)
			{}
		}
	}

	public static void save()
	{
		try
		{
			store = RecordStore.openRecordStore("settings",false);
			final ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bytesout);
			dos.writeBoolean(musicOn);
			dos.writeByte(volume);
			dos.writeBoolean(vibration);
			dos.writeByte(level);
			dos.writeBoolean(sfxOn);
			// If record 1 does not exist the exception is swallowed and nothing is stored.
			store.setRecord(1,bytesout.toByteArray(),0,bytesout.toByteArray().length);
			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}
}
