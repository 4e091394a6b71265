package garnovia;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 *	Canvas ketika translasi ditampilkan 
*/
public final class TranslationCanvas extends Canvas implements Runnable, CommandListener {
	private Font font;
	private Image buffer;
	private StringBuffer text;
	private Thread scrollThread;
	private String title;
	/**
	 * Offsets into text where pages begin, starting with 0. After a forward showPage fills the
	 * screen, the last entry is where the next page starts.
	 */
	private Vector pageStarts;
	private Vector lines;
	private boolean goingBack;
	private boolean atEnd;
	private int lineHeight;
	// Posisi judul ketika berjalan (scrolling)
	private int scrollX;
	private int titleWidth;
	private int headerHeight;
	private int linesPerPage;
	private int topMargin;
	private HadithPageCanvas parentDisplayable;
	private Command backCommand;
	/**
	 * Static, so it is shared by every instance, and clearing it stops whichever scroll thread is
	 * running.
	 */
	private static boolean scrolling = false;
	
	TranslationCanvas(HadithPageCanvas hpCanvas)
	{
		// Inisialisasi variabel
		font =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		pageStarts = new Vector();
		lines = new Vector();
		goingBack = false;
		atEnd = false;
		titleWidth = 0;
		parentDisplayable = hpCanvas;
		lineHeight = font.getHeight();
		headerHeight = lineHeight + 6;
		// Kotak scrollable
		scrollX = getWidth() - 10;
		// Membuat command
		backCommand = new Command("Ke Matan", Command.BACK, 0);
		new Command("Mulai", Command.BACK, 0);
		addCommand(backCommand);
		setCommandListener(this);
		// The layout must be known before the first page is broken into lines.
		computeLayout();
		buffer = Image.createImage(getWidth(), getHeight());
		// Memuat teks yang disimpan di folder /risalah/xx
		loadChapter(parentDisplayable.ayaIndex);
		showPage(0);
		render(false);
	}

	// Fungsi yang dipanggil saat tombol ditekan
 	public final void commandAction(Command aCmd, Displayable d) {
		if (aCmd == backCommand){
			// This canvas is left for good: its title stops scrolling.
			scrolling = false;
			Garnovia.instance.display.setCurrent(parentDisplayable);
		} 
		
	}

	// Fungsi yang dipanggil saat tekan tombol
	public final void keyPressed(int key)	{
		// Kalau pencet KANAN/3
		if (key == getKeyCode(RIGHT) || key == KEY_NUM3 || key == -4 )	{
			// At the end no next-page offset was pushed, so forward only redraws.
			if (!atEnd) {
				goingBack = false;
				showPage(((Integer) pageStarts.elementAt(pageStarts.size() - 1)).intValue());
			} else {
				goingBack = false;
			}
			render(false);
		} // Kalau pencet KIRI/1
		else if (key == getKeyCode(LEFT) || key == KEY_NUM1 || key == -3){
			// goingBack stops showPage from pushing an offset for a page already on the stack.
			goingBack = true;
			// Unless at the end, the top entry is the page after the current one. Dropping it
			// leaves the current page on top, so the entry below it is the previous page.
			if (pageStarts.size() > 2) {
				if (!atEnd) {
					pageStarts.removeElementAt(pageStarts.size() - 1);
				}	else {
					atEnd = false;
				}
				showPage(((Integer) pageStarts.elementAt(pageStarts.size() - 2)).intValue());
			}	else if (pageStarts.size() == 2) {
				atEnd = false;
				showPage(((Integer) pageStarts.elementAt(pageStarts.size() - 2)).intValue());
			}
			render(false);
		}
	}
	
	// Animasi berjalan/scroll
	public final void run() {
		while (scrolling) {
			try {
				Thread.sleep(100L);
				// The title moves 3 px every 100 ms, and only the header strip is repainted.
				scrollX -= 3;
				render(true);
				repaint(3, 3, getWidth() - 6, lineHeight + 2);
				// Once the title has passed fully beyond the left edge, it starts again from the
				// right.
				if (scrollX < -titleWidth)	{
					scrollX = getWidth() - 6;
				}
			} catch (Exception e) { }
		}
		// Cleared so that showPage can start a new thread after this one ends.
		scrollThread = null;
	}
	
	// Fungsi yang dipanggil saat ingin menggambar canvas ini
 	protected final void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(buffer, 0, 0, 0);
	}
 
 	// Untuk menggambar canvas ini, terdapat parameter boolean untuk scrolling
	private void render(boolean scrollingAnimation) {
		// Everything is drawn into the off-screen buffer, and paint only copies it.
		Graphics graphics = buffer.getGraphics();
		// Menggambar (non-scrolling), parameter render() nya false
		if (!scrollingAnimation) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.setColor(171, 214, 254);
			graphics.fillRect(0, 0, getWidth(), getHeight());
		}
		graphics.setColor(102, 153, 102);
		graphics.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
		// Menggambar area judul dan teks
		if (headerHeight != 0) {
			graphics.fillRect(3, 3, getWidth() - 6, lineHeight + 4);
			// Set warna teks jadi putih
			graphics.setFont(font);
			graphics.setColor(16777215);
			// Kondisi saat tdk scrolling, gambar teks judul di tengah
			if (!scrolling) {
				graphics.drawString(title, (getWidth() - titleWidth) / 2, 5, Graphics.TOP | Graphics.LEFT);
			} else {
				// Kalau lagi scrolling, gambar di kordinat scrollingX, yang mana mulai dari bagian paling
				// kanan dari kotak scrolling, dan terus berjalan ke bagian kiri
				graphics.drawString(title, scrollX, 5, Graphics.TOP | Graphics.LEFT);
			}
			// Menggambar garis tepi
			graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			// kalau scrolling, teks tidak digambar ulang
			if (scrollingAnimation) {
				return;
			}
			// The body starts below the header bar, moved down by topMargin so the lines sit
			// centred vertically.
			int yPos = topMargin + lineHeight + 5;
			for (int i = 0; i < lines.size(); i++) {
				graphics.setColor(0);
				graphics.setFont(font);
				graphics.drawString((String) lines.elementAt(i), 5, yPos, 0);
				yPos += lineHeight;
			}
		}
		repaint();
	}

	private void loadChapter(int index) {
		pageStarts.removeAllElements();
		pageStarts.addElement(new Integer(0));
		text = new StringBuffer();
		InputStream chapterInputStream = getClass().getResourceAsStream("/risalah/xx/" + index +
				 ".dat");
		int character;
		try {
			while ((character = chapterInputStream.read()) != -1) {
				// Each stored byte is one higher than its character, so subtracting 1 restores it.
				character--;
				text.append((char) character);
			}
			chapterInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// The trailing space ends the last word, so showPage's space search finds text.length() -
		// 1 and stops.
		text.append(' ');
	}

	private void showPage(int startIndex)	{
		int lineNoIncrement = 0;
		// lineWidth = lebar baris yang sedang disusun
		int lineWidth = 0;
		// jumlah baris
		int row = 0;
		// posisi kata berikutnya di teks
		int textOffset = 0;
		int lineStartIndex = 0;

		String line;
		String word;
		computeLayout();
		lines.removeAllElements();
		// Jika sekarang masih di awal, kemudian ubah
		if (startIndex == 0) {
			startIndex = text.toString().indexOf('\n');
			title = text.toString().substring(0, startIndex);
			titleWidth = textWidth(title);
			// Titles wider than width - 10 scroll, and a thread is started only if none exists.
			if (titleWidth > getWidth() - 10) {
				// Set variabel boolean false, dan cek lagi apakah thread scrolling sudah ada
				scrolling = false;
				// Kalau belum ada, mulai scrolling, set scrollX ke posisi paling ujung
				// horizontal sisi kanan
				if (scrollThread == null) {
					scrollThread = new Thread(this);
					scrolling = true;
					scrollThread.start();
				}
				scrolling = true;
				scrollX = getWidth() - 6;
			}	else {
				scrolling = false;
			}
		}
		// Cuplikan satu kata
		int fromIndex = startIndex;
		startIndex = text.toString().indexOf(' ', fromIndex);
		word = text.toString().substring(fromIndex, startIndex + 1);
		line = "";
		// If ada \n di awal scr teks, atau di argumen startIndex parameter showPage
		if (word.charAt(0) == '\n') {
			word = "   " + word.substring(1, word.length()); 
		} 
		while (startIndex != -1) {
			lineWidth += textWidth(word);
			if ((lineWidth > getWidth() - 10) || (lineNoIncrement != 0))	{
				row++;
				// Once the page is full, the offset of the word that did not fit becomes the next
				// page start.
				if (row > linesPerPage - 1)	{
					lines.addElement(line);
					// Tambah di akhir vector pageStarts, sebagai awal halaman berikutnya
					if (!goingBack)
						pageStarts.addElement(new Integer(lineStartIndex));
					break;
				}
				lines.addElement(line);
				line = word;
				lineWidth = textWidth(word);
				if (lineNoIncrement != 0) {
					lineNoIncrement = 0;
				}
			} else {
				line += word;
			}
			// Posisi kata berikutnya di teks
			textOffset = startIndex + 1;
			lineStartIndex = textOffset;
			startIndex = text.toString().indexOf(' ', textOffset);
			word = text.toString().substring(textOffset, startIndex + 1);
			if (word.charAt(0) == '\n') {
				word = "   " + word.substring(1, word.length());
				// This forces a line break before this word on the next pass.
				lineNoIncrement = 1;
			}
			// This is the space appended by loadChapter.
			if (startIndex == text.length() - 1) {
				// Akhir teks tercapai, tambahkan baris terakhir
				lines.addElement(line);
				break;
			}
		}
		if ((!goingBack) && (startIndex == text.length() - 1)) {
			atEnd = true;
		}
	}
	private void computeLayout() {
		// With a 320 px canvas and 16 px lines, headerHeight is 22, so (320 - 24) / 16 gives 18
		// lines and topMargin is (320 - 22 - 288) / 2 = 5.
		linesPerPage = (getHeight() - (2 + headerHeight)) / lineHeight;
		topMargin = (getHeight() - (headerHeight + linesPerPage * lineHeight)) / 2;
	}

	private int textWidth(String s) {
		return font.stringWidth(s);
	}
}
