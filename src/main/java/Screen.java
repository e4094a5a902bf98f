/*
 * Contract the canvas uses to drive the active screen: per-frame update, drawing, and key and
 * touch events.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen
{
	public abstract void update(final long t);
	public abstract void render(final Graphics g);
	public abstract void fire();
	public abstract void release();
	public abstract void pointerPressed(int x, int y);
	public abstract void pointerReleased(int x);
}
