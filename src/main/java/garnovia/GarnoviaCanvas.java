/*
 * Runs the main menu: it draws the menu labels centred over a tiled ground, moves the highlight
 * with the keys and hands the chosen label to an alert, a number search form or a page canvas. All
 * setup happens once, from the constructor. It reads a bundled index resource whose first 1105
 * bytes become a sprite frame sequence and page table, and whose next 1550 bytes become the sprite
 * image; it also loads the other images and a click sound. The 1-based cursor fields position,
 * row, columnOffset, cellCounter and pageIndex are moved together by keyPressed, and commandAction
 * sets position before it shows the page canvas.
 */
package garnovia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GarnoviaCanvas extends Canvas implements CommandListener{
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String[] menuItems = {"Awal","Cari Garnovia","Petunjuk","Infaq","About","Keluar"};
    private String[] suraNames = {"Souar"};
    /**
     * Index into pages; entry 0 holds the start offset 0, so the key handlers keep this between 1
     * and pages.size() - 1.
     */
    private int pageIndex = 1;
    private int lineHeight;
    private String[] currentItems;
    private int selectedIndex;
    private int linesPerPage;
    private int cellsPerRow;
    private int cellCounter = 1;
    private int columnOffset = 1;
    /**
     * Package-visible. The search form can set it to any value from 1 to 42, and the key handlers
     * keep it within 1 to 114.
     */
    int position = 1;
    private int rowCount;
    private int  row =1;
    private int[] frameSequence;
    boolean ready = true;
    private boolean menuOpen = false;
    private Command selectCommand;
    private Command menuCommand;
    private TiledLayer background;
    Image groundImage;
    Image spriteImage;
    private Image offscreen;
    private Image arrowImage;
    private Image pageImage;
    private Sprite sprite;
    /**
     * Holds Integer start offsets into frameSequence, filled by buildPages.
     */
    private Vector pages = new Vector();
    private byte[] data;
    Player clickPlayer;

   private Form searchForm;
    private TextField numberField;
    private Command  okCommand,cancelCommand;

    public GarnoviaCanvas() {

        // A failure in initialize is only printed, and construction still completes.
        try {
            this.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initialize() throws Exception {



      searchForm= new Form("Cari Garnovia");
      searchForm.setCommandListener(this);

      // Takes at most three characters; PHONENUMBER input also allows symbols, which the OK
      // handler rejects.
      numberField = new TextField("masukan nomor garnovia yang dicari 1 sampai 42","",3,TextField.PHONENUMBER);
      searchForm.append(numberField);

      okCommand= new Command("Ok", Command.OK,0);
      cancelCommand= new Command("Cancel", Command.CANCEL,1);
      searchForm.addCommand(okCommand);
      searchForm.addCommand(cancelCommand);
      
      setCommandListener(this);

        lineHeight = font.getHeight();
        currentItems = menuItems;
        selectedIndex = 0;
        // Row count for a 20-pixel row after a 20-pixel margin, e.g. height 320 gives (320 - 20) /
        // 20 = 15.
        linesPerPage = (getHeight() - 20) / 20;
        // Columns of 85 pixels, e.g. width 240 gives 2.
        cellsPerRow = getWidth() / 85;
        // Ceiling of 114 / linesPerPage, e.g. 114 / 15 = 7 with remainder 9, giving 8.
        rowCount =  114 / linesPerPage + (114 % linesPerPage != 0 ? 1 : 0);
        pages.addElement(new Integer(0));
        selectCommand = new Command("Select.", Command.OK, 0);
        menuCommand = new Command("Menu", Command.OK, 1);
        addCommand(selectCommand);
        addCommand(menuCommand); 
        // loadIndex must run before the image copy below and before buildPages, because both read
        // data.
        data = loadIndex();
        // the sprite image is stored in the index file right after the 1105 frame bytes
        byte[] rawImage = new byte[1550];
        for (int i = 0; i < rawImage.length; i++) {
            rawImage[i] = data[1105 + i];
        }
        spriteImage = Image.createImage(rawImage, 0, rawImage.length);
        groundImage = Image.createImage("/garnovia/Image/ground.png");
        arrowImage = Image.createImage("/garnovia/Image/arrow.png");
        Image.createImage("/garnovia/Image/bas.png");
        pageImage = Image.createImage("/garnovia/Image/fahress.png");
        Image.createImage(90, 20);




       // One extra column and row of 23-pixel tiles cover any remainder, e.g. 240 x 320 gives 11 x
       // 14 cells.
       background = new TiledLayer(this.getWidth() / 23 + 1,
                                   this.getHeight() / 23 + 1,
                                   groundImage,
                                   23,
                                   23);
       background.fillCells(0,
                            0,
                            background.getColumns(),
                            background.getRows(),
                            2);
       background.setPosition(0, 0);

        // Must exist before buildPages, which sets its frame sequence; a byte that is not a valid
        // frame number makes setFrameSequence throw.
        sprite = new Sprite(spriteImage, 14, 27);

        offscreen = Image.createImage(this.getWidth(), this.getHeight());

      buildPages();

                // A relative path resolves against this class's package.
                clickPlayer =
                        Manager.createPlayer(this.getClass().getResourceAsStream(
                        "Image/clic.wav"),"audio/x-wav");

    }
    
    
           
    public final void commandAction(Command c, Displayable d) {
      if (c == selectCommand) {
            try {
                clickPlayer.start();
              } catch (Exception e){
              }

        // Actions are chosen by comparing the selected label with the menuItems strings, so
        // renaming a label means changing both places.
        if (currentItems[selectedIndex].equals("Awal")) {
             position = 1;
            Garnovia.instance.display.setCurrent(new HadithPageCanvas ( this));
        } else if (currentItems[selectedIndex].equals("Cari Garnovia")){
 
            Garnovia.instance.display.setCurrent(searchForm);
                   } else if (currentItems[selectedIndex].equals("Infaq")){
            Alert promptAlert = new Alert("Infaq");
            promptAlert.setTimeout(Alert.FOREVER);
            promptAlert.setString("Alhamdulillah. \nAplikasi ini gratis, Infaq berapapun dari anda mungkin membantu kami. \nBank Mandiri \n0000000000000 \na.n FULAN");
            // Passing this as the next screen brings the canvas back once the alert is dismissed.
            Garnovia.instance.display.setCurrent(promptAlert, this);

        
        } else if (currentItems[selectedIndex].equals("Keluar")) {
            Garnovia.exitApp();
        } else if (currentItems[selectedIndex].equals("Petunjuk")) {
            Alert promptAlert = new Alert("Petunjuk");
             promptAlert.setTimeout(Alert.FOREVER);
              promptAlert.setString("Gunakan tombol 1 atau geser ke kiri untuk melanjutkan, \nGunakan tombol 3 atau geser ke kanan untuk sebelumnya");
        Garnovia.instance.display.setCurrent(promptAlert, this);

        } else if (currentItems[selectedIndex].equals("About")) {
            Alert promptAlert = new Alert("About");
            promptAlert.setTimeout(Alert.FOREVER);
            promptAlert.setString("Matan Garnovia Arba'in Nawawiyah\nby\nhttp://garnovia-app.example\nModifikasi dari \nAplikasi Quran v 0.1\nby \nZaid");
            Garnovia.instance.display.setCurrent(promptAlert, this);
        }
       } else if (c == menuCommand) {
            // Restores the main list, and the next repaint draws it.
            menuOpen = false;
            currentItems = menuItems;    
            repaint();
       } else if (c == okCommand){
           // What is not a number (a phone-number symbol such as * or #) stays 0 and, as 0, shows the error.
           int number = 0;
           try {
               number = Integer.parseInt(numberField.getString());
           } catch (NumberFormatException e) {
           }
           // An empty field leaves the form on screen and shows no alert.
           if (numberField.getString().equals("")){
            return;
           } else if (number < 1 || number > 42 ){
           Alert errorAlert =  new Alert("Salah masukan", "Nomor garnovia 1 sampai 42", null, AlertType.ERROR);
           errorAlert.setTimeout(Alert.FOREVER);
           Garnovia.instance.display.setCurrent(errorAlert, searchForm);
           } else {
            position = number;
            Garnovia.instance.display.setCurrent(new HadithPageCanvas ( this));
           }
           
       } else if (c == cancelCommand){
           Garnovia.instance.display.setCurrent(this);
       }
    }

    // the raw key codes -2, -1 and -5 are accepted besides the game actions DOWN, UP and FIRE
    public final void keyPressed(int keyCode) {
        // With six labels, DOWN at index 5 wraps to 0, and UP at 0 wraps to 5.
        if (keyCode == getKeyCode(DOWN) || keyCode == -2) {
           if (this.currentItems == menuItems) {
                if (selectedIndex < currentItems.length - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
           } else if (this.currentItems == suraNames){
                columnOffset++;
                position++;
                if (columnOffset > linesPerPage || position > 114) {
                    columnOffset = 1;
                    if (position > 114){
                     position = 1;
                     cellCounter = 0;
                    }
                    // Subtracts linesPerPage so that the LEFT handler, which adds it back, moves
                    // to the next column. For example, with 15 rows, position 16 becomes 1 and
                    // LEFT makes it 16 again.
                    position = position - linesPerPage;
                    keyPressed(getKeyCode(LEFT));
                }
           }
            repaint();
        } else if (keyCode == getKeyCode(UP) || keyCode == -1) {
            if (this.currentItems == menuItems) {
                if (selectedIndex > 0) {
                   selectedIndex--;
                } else {
                   selectedIndex = currentItems.length - 1;
           }
            } else if (this.currentItems == suraNames){
                position--;
                if (position <= 0) {
                   position = 1;
                   // Returns before repaint, because nothing moved.
                   return;
                }
                  columnOffset--;
                   if ( columnOffset <= 0 || position <= 0) {
                   if (position <= 0) {
                     position = 114;
                   }
                   columnOffset = linesPerPage;
                   // Adds linesPerPage so that the RIGHT handler, which subtracts it again, moves
                   // to the previous column.
                   position = position + linesPerPage;

                   keyPressed(getKeyCode(RIGHT));
                }
            }
           repaint();
        } else if (keyCode == getKeyCode(FIRE) || keyCode == -5) {
            // FIRE takes the same path as the Select command.
            commandAction(selectCommand, this);
        } else if (keyCode == getKeyCode(LEFT) || keyCode == KEY_NUM1) {
            // Array equals compares references, so this matches only when currentItems is the
            // suraNames array itself.
            if (this.currentItems.equals(suraNames)) {

            row++;
            // Moves one row of linesPerPage down the same column until rowCount rows are used.
            // Otherwise it goes back to the top at columnOffset and spends a whole cell row of
            // cellCounter.
            if(position != 114 && row <= rowCount) {
                position = position + linesPerPage;
            }else{
                position = columnOffset;
                cellCounter = cellCounter + cellsPerRow;
                row = 1;
            }
            cellCounter++;

              // When the step passes 114, position is pulled back and walked forward until
              // columnOffset wraps or the row limit is reached.
              if (position > 114){
              position = position - linesPerPage;
                    for (; position < 114; position++) {
                        if (row > rowCount) {
                            break;
                        }
                        columnOffset++;
                        if (columnOffset > linesPerPage) {
                            columnOffset = 1;
                            position++;
                            break;
                        }
                    }
              }
           // Passing cellsPerRow cells turns to the next page; after the last page it wraps to
           // page 1.
           if (cellCounter > cellsPerRow) {
             cellCounter = 1;
             pageIndex++;
            if (pageIndex > pages.size() - 1) {
                pageIndex = 1;
            }
          }
          repaint();
            }
        } else if (keyCode == getKeyCode(RIGHT) || keyCode == KEY_NUM3) {
            // Runs for any current list, not only suraNames.
            row--;
            position = position - linesPerPage;
            // If stepping back goes to 0 or below, the step and row change are undone, and the
            // method returns with no repaint. For example, position 10 with 15 rows gives -5 and
            // goes back to 10.
            if (position <= 0 ){
                position = position + linesPerPage;
                row++;
                return;
            }
           cellCounter--;
         // Going before the first cell moves to the last cell of the previous page, and page 1
         // wraps to the last page.
         if (cellCounter <= 0) {
            cellCounter = cellsPerRow;
            pageIndex--;
            if (pageIndex <= 0) {
               pageIndex = pages.size() - 1;
            }
           }
            this.repaint();
        }
    }



    private byte[] loadIndex() {
        // Sized for 1105 frame bytes followed by 1550 image bytes, all of which are read.
        byte[] data = new byte[2655];
        InputStream is =  this.getClass().getResourceAsStream("data/index");
        try {
            new DataInputStream(is).readFully(data);
            is.close();
        } catch (Exception ex) {
            Garnovia.exitApp();
        }
        return data;
    }

    protected final void paint(Graphics g) {
        g.setFont(font);
        background.paint(g);
        // Centres the whole list vertically, e.g. height 320 with six labels of 13 pixels starts
        // at (320 - 78) / 2 = 121.
        int y = (getHeight() - (currentItems.length * lineHeight)) / 2;
        for (int i = 0; i < currentItems.length; i++) {
            if (i == selectedIndex) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0x000000);
            }
            // Anchor 0 is taken as TOP | LEFT, so the x value centres each label by its own width.
            g.drawString(currentItems[i],
                        (getWidth() - font.stringWidth(currentItems[i])) / 2,
                        y,
                        0);
            y += lineHeight;
        }


    }



    /**
     * Copies the 1105 frame bytes into frameSequence and records a page start each time
     * linesPerPage * cellsPerRow bytes of value 94 have been counted. For example, with 15 rows
     * and 2 columns, a new page begins after every 30 such bytes.
     */
    private void buildPages() {
        frameSequence = new int[1105];
        int index = 0;
        int counter = 0;
        for (int i = 0; i < frameSequence.length; i++) {
            byte dataElem = data[i];
            if (dataElem == 94 ) {
                counter++;
            }
            if (counter == linesPerPage * cellsPerRow) {
                // Stores index + 1 because index has not yet been advanced past the current byte.
                pages.addElement(new Integer(index + 1));
                counter = 0;
            }
            frameSequence[index++] = dataElem;
        }
        // Leftover markers that do not fill a page still get a final page entry, at offset 1104.
        if (counter != 0) {
            pages.addElement(new Integer(1104));
        }
        sprite.setFrameSequence(frameSequence);
        // Releases the loaded bytes, so buildPages relies on data and can run only once.
        data = null;
    }

}
