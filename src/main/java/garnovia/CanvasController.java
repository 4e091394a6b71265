/*
 * Shows a full-screen splash screen with a double frame, a centered image and a web address on a
 * green strip at the bottom, then hands the display to the next screen. The constructor makes this
 * canvas current. showNotify loads the image once and starts a 20-second timeout. Any key press, a
 * pointer press or the timeout calls close, which switches to the stored displayable.
 */
package garnovia;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CanvasController extends Canvas	{
	private Display display;
	private Displayable nextDisplayable;
	private Timer timer = new Timer();
	private Image image = null;
	
	private int imageHeight = 0;
	private int imageWidth = 0;
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int urlWidth = 0;
	private int fontHeight = 0;
	private String siteUrl = "kitab-garnovia.example";

	public CanvasController(Display display, Displayable next)	{
		// Measured once so that paint can center the address without measuring it again on every
		// repaint.
		urlWidth = font.stringWidth(siteUrl);
		fontHeight = font.getHeight();
		setFullScreenMode(true);
		this.display = display;
		this.nextDisplayable = next;
		display.setCurrent(this);
	}

	protected final void keyPressed(int keyCode)	{
		this.close();
	}

	protected final void paint(Graphics g) {
		g.setColor(16777149);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(24063);
		g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		g.drawRect(3, 3, getWidth() - 7, getHeight() - 7);
		g.setColor(16711680);
		g.setFont(this.font);
		g.setColor(0);
		g.drawImage(this.image, (getWidth() - this.imageWidth) / 2, (getHeight() - this.imageHeight) / 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(65280);
		// The strip starts fontHeight+6 above the bottom and is fontHeight+2 tall, so it ends 4
		// pixels above the bottom, inside the inner frame. For a height of 320 and a font height
		// of 14, it covers y 300 to 315.
		g.fillRect(4, getHeight() - (this.fontHeight + 6), getWidth() - 8, this.fontHeight + 2);
		g.setColor(0);
		g.drawString(this.siteUrl, (getWidth() - this.urlWidth) / 2, getHeight() - (this.fontHeight + 6), Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
	}

	protected final void pointerPressed(int x, int y) {
		close();
	}

	protected final void showNotify() {
		if (image == null) {
			try {
				image = Image.createImage("/arbain-nawawi.png");
			} catch (Exception e) {
				return;
			}
		}
		imageHeight = image.getHeight();
		imageWidth = image.getWidth();
		// The task calls close on the timer's thread after 20000 ms.
		timer.schedule(new SplashTimeoutTask(this), 20000L);
	}

	// Menghentikan timer dan pindah ke tampilan berikutnya
	void close() {
		// Cancelling drops the pending timeout, so an early key press does not lead to a second
		// switch later.
		timer.cancel();
		display.setCurrent(nextDisplayable);
	}
}
