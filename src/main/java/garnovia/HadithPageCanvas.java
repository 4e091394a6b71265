package garnovia;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class HadithPageCanvas
extends Canvas
implements CommandListener {

    private Image offscreenImage;
    private Image bismImage;
    private Sprite glyphSprite;
    private TiledLayer background;
    private int[] frameSequence;
    private char[] textData;
    private int linesPerPage;
    private int nextPageStart = 0;
    private int cellSize = 23;
    private int topMargin;
    private int lastAya = 1;
    private int ayaNumber = 1;
    private Vector pageStarts = new Vector();
    private boolean backNavigation = false;
    private boolean atEnd = false;
    private boolean pageFlag;
    private boolean jumping = false;
    private GarnoviaCanvas parent;
    static int ayaIndex = -1;
    private Command translateCommand;
    private Command menuCommand;
    private Command exitCommand;
    private Command gotoCommand;
    private Command okCommand;
    private Command cancelCommand;
    private Form gotoForm;
    private TextField ayaField;

    public HadithPageCanvas(GarnoviaCanvas parent) {
        this.parent = parent;
        try {
            this.gotoForm = new Form("Goto Aya");
            this.gotoForm.setCommandListener(this);
            this.ayaField = new TextField("Enter Aya number", "", 3, TextField.PHONENUMBER);
            this.gotoForm.append(this.ayaField);
            this.okCommand = new Command("Ok", Command.OK, 0);
            this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            this.gotoForm.addCommand(this.okCommand);
            this.gotoForm.addCommand(this.cancelCommand);
            this.setCommandListener(this);
            this.cellSize = this.parent.ready ? 23 : 0;
            this.translateCommand = new Command("Terjemah", Command.BACK, 1);
            this.menuCommand = new Command("Menu", Command.OK, 0);
            this.addCommand(this.menuCommand);
            this.addCommand(this.translateCommand);
            this.exitCommand = new Command("Keluar", Command.EXIT, 2);
            this.gotoCommand = new Command("Goto Aya", Command.SCREEN, 3);
            this.addCommand(this.exitCommand);
            this.addCommand(this.gotoCommand);
            this.linesPerPage = (this.getHeight() - 2) / 27;
            this.topMargin = (this.getHeight() - this.linesPerPage * 27) / 2;
            try {
                this.bismImage = Image.createImage("/garnovia/Image/bism.png");
            }
            catch (Exception exception) {
            }
            this.background = new TiledLayer(this.getWidth() / 23 + 1, this.getHeight() / 23 + 1, this.parent.groundImage, 23, 23);
            this.background.fillCells(0, 0, this.background.getColumns(), this.background.getRows(), 1);
            this.background.setPosition(0, 0);
            this.offscreenImage = Image.createImage(this.getWidth(), this.getHeight());
            this.glyphSprite = new Sprite(this.parent.spriteImage, 14, 27);
            this.loadAya(this.parent.position);
            HadithPageCanvas.ayaIndex = this.parent.position;
            this.layoutPage(0);
            this.drawPage();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.exitCommand) {
            Garnovia.exitApp();
        } else if (c == this.translateCommand) {
            Garnovia.instance.display.setCurrent(new TranslationCanvas(this));
        }
        if (c == this.menuCommand) {
            Garnovia.instance.display.setCurrent(this.parent);
            return;
        }
        if (c == this.gotoCommand) {
            Garnovia.instance.display.setCurrent(this.gotoForm);
            return;
        }
        if (c == this.okCommand) {
            if (this.ayaField.getString().equals("")) {
                return;
            }
            // what is not a number (a phone-number symbol such as * or #) counts as above 42: the error
            int number = 43;
            try {
                number = Integer.parseInt(this.ayaField.getString());
            }
            catch (NumberFormatException exception) {
            }
            if (number > 42) {
                Alert alert = new Alert("Error", "Aya number must be lower or equal to 42", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Garnovia.instance.display.setCurrent(alert, this.gotoForm);
                return;
            }
            this.gotoAya(number);
            return;
        }
        if (c == this.cancelCommand) {
            Garnovia.instance.display.setCurrent(this);
            return;
        }
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == this.getKeyCode(LEFT) || keyCode == KEY_NUM1 || keyCode == -3) {
            if (!this.jumping) {
                try {
                    this.parent.clickPlayer.start();
                }
                catch (Exception exception) {
                }
            }
            if (!this.atEnd) {
                this.backNavigation = false;
                this.pageFlag = false;
                this.layoutPage((Integer)this.pageStarts.elementAt(this.pageStarts.size() - 1));
                this.glyphSprite.setFrameSequence(this.frameSequence);
            } else {
                // last page of this aya reached: move on to the next one
                this.backNavigation = false;
                HadithPageCanvas.ayaIndex = HadithPageCanvas.ayaIndex + 1;
                if (HadithPageCanvas.ayaIndex > 42) {
                    HadithPageCanvas.ayaIndex = 1;
                }
                this.parent.keyPressed(this.getKeyCode(DOWN));
                this.loadAya(HadithPageCanvas.ayaIndex);
                this.layoutPage(0);
                if (this.pageStarts.size() > 1) {
                    this.atEnd = false;
                }
            }
            if (!this.jumping) {
                this.drawPage();
            }
        } else if (keyCode == this.getKeyCode(RIGHT) || keyCode == KEY_NUM3 || keyCode == -4) {
            if (!this.jumping) {
                try {
                    this.parent.clickPlayer.start();
                }
                catch (Exception exception) {
                }
            }
            this.backNavigation = true;
            if (this.pageStarts.size() > 2) {
                if (!this.atEnd) {
                    this.pageStarts.removeElementAt(this.pageStarts.size() - 1);
                } else {
                    this.atEnd = false;
                }
                this.layoutPage((Integer)this.pageStarts.elementAt(this.pageStarts.size() - 2));
                if (!this.jumping) {
                    this.drawPage();
                }
            } else if (this.pageStarts.size() == 2) {
                this.atEnd = false;
                this.layoutPage((Integer)this.pageStarts.elementAt(this.pageStarts.size() - 2));
                if (!this.jumping) {
                    this.drawPage();
                }
            }
        }
    }

    private void loadAya(int aya) {
        this.pageStarts.removeAllElements();
        this.lastAya = 1;
        this.pageStarts.addElement(new Integer(0));
        StringBuffer buffer = new StringBuffer();
        InputStream is = this.getClass().getResourceAsStream("data/" + aya);
        try {
            int i;
            while ((i = is.read()) != -1) {
                buffer.append((char)i);
            }
            is.close();
        }
        catch (Exception exception) {
            return;
        }
        this.textData = buffer.toString().toCharArray();
    }

    private void drawPage() {
        this.glyphSprite.setFrameSequence(this.frameSequence);
        Graphics handle = this.offscreenImage.getGraphics();
        handle.setColor(0xffffff);
        handle.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.background.paint(handle);
        handle.setColor(102, 153, 102);
        handle.drawRect(2, 2, this.getWidth() - 5, this.getHeight() - 5);
        handle.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        int y = this.topMargin + 1;
        int x = this.getWidth() - this.glyphSprite.getWidth() - 10;
        // glyphs are drawn right to left; each code moves the pen by its own width
        while (this.glyphSprite.getFrame() != this.glyphSprite.getFrameSequenceLength() - 1) {
            int glyph = this.frameSequence[this.glyphSprite.getFrame()];
            if (glyph == 92) {
                x -= 3;
            } else if (glyph == 96 || glyph == 97) {
                --x;
            }
            if (glyph > 83 && glyph < 92) {
                x += 14;
                this.glyphSprite.setPosition(x - 6, y);
            } else {
                this.glyphSprite.setPosition(x, y);
            }
            if (glyph != 94) {
                this.glyphSprite.paint(handle);
            }
            if (glyph == 92) {
                this.glyphSprite.setPosition(x + 7, y);
                this.glyphSprite.setTransform(Sprite.TRANS_MIRROR);
                this.glyphSprite.paint(handle);
                this.glyphSprite.setTransform(Sprite.TRANS_NONE);
            }
            if (glyph > 43 && glyph < 53) {
                x += 7;
            } else if (glyph > 52 && glyph < 55) {
                x += 9;
            } else if (glyph > 37 && glyph < 44) {
                x += 10;
            } else if (glyph > 54 && glyph < 59) {
                x += 4;
            } else if (glyph == 59) {
                x += 5;
            } else if (glyph == 60) {
                x += 7;
            } else if (glyph > 60 && glyph < 71) {
                x += 6;
            } else if (glyph > 70 && glyph < 80) {
                x += 3;
            } else if (glyph > 79 && glyph < 82) {
                x += 2;
            } else if (glyph > 81 && glyph < 84) {
                // no adjustment for these glyphs
            } else if (glyph > 9 && glyph < 27) {
                x += 7;
            } else if (glyph > 26 && glyph < 36) {
                x += 5;
            } else if (glyph > 35 && glyph < 38) {
                x += 3;
            } else if (glyph == 95) {
                x += 12;
            } else if (glyph == 93) {
                x += 9;
            } else if (glyph == 96 || glyph == 97) {
                --x;
            } else if (glyph == 92) {
                // aya marker: digit count followed by the digits
                x -= 9;
                this.glyphSprite.nextFrame();
                int numberLength = this.frameSequence[this.glyphSprite.getFrame()];
                int digitX = x;
                if (numberLength == 1) {
                    digitX += 2;
                } else if (numberLength == 2) {
                    digitX += 4;
                } else if (numberLength == 3) {
                    digitX += 6;
                }
                this.glyphSprite.nextFrame();
                for (int i = 0; i < numberLength; ++i) {
                    this.glyphSprite.setPosition(digitX, y - 1);
                    this.glyphSprite.paint(handle);
                    this.glyphSprite.nextFrame();
                    digitX -= 6;
                }
                this.glyphSprite.prevFrame();
            } else if (glyph == 94) {
                // line break
                y += 27;
                this.glyphSprite.nextFrame();
                x = this.getWidth() - 10;
                this.glyphSprite.prevFrame();
            }
            this.glyphSprite.nextFrame();
            x -= this.glyphSprite.getWidth();
        }
        this.repaint();
    }

    private void layoutPage(int start) {
        if (this.textData[start] == ']') {
            ++start;
        }
        StringBuffer page_glyphs = new StringBuffer();
        StringBuffer word_accumulated = new StringBuffer();
        int line_number = 1;
        int charSum = 0;
        boolean first_word_on_line = true;
        boolean aya_number_set = false;
        int n_pages = this.pageStarts.size();
        int horizontal_space_free = this.getWidth() - 10;
        for (int i = start; i < this.textData.length; ++i) {
            char ch = this.textData[i];
            // add the width of this glyph to the current word
            charSum += ch > 43 && ch < 53 ? 7 : (ch > 52 && ch < 55 ? 5 : (ch > 37 && ch < 44 ? 4 : (ch > 54 && ch < 59 ? 10 : (ch == 59 ? 9 : (ch == 60 ? 7 : (ch > 60 && ch < 71 ? 8 : (ch > 70 && ch < 80 ? 11 : (ch > 79 && ch < 82 ? 12 : (ch > 81 && ch < 84 ? 14 : (ch > 9 && ch < 27 ? 7 : (ch > 26 && ch < 36 ? 9 : (ch > 35 && ch < 38 ? 11 : 0))))))))))));
            if (ch == ']') {
                int x = horizontal_space_free - (charSum + (first_word_on_line ? 0 : 5));
                if (x < 10) {
                    // justify the finished line by stretching it with '_' glyphs
                    int rem = horizontal_space_free;
                    int insert_position = -1;
                    for (int j = page_glyphs.length() - 1; !(j <= 0 || page_glyphs.charAt(j) == '^' || rem <= 11); --j) {
                        if (page_glyphs.charAt(j) > 9 && page_glyphs.charAt(j) < 38 && page_glyphs.charAt(j) != 31 && page_glyphs.charAt(j) != 30) {
                            insert_position = j + 1;
                            if (page_glyphs.charAt(j + 1) > 83) {
                                insert_position = page_glyphs.charAt(j + 2) > 83 ? j + 3 : j + 2;
                            }
                            break;
                        }
                    }
                    while (rem > 11 && insert_position != -1) {
                        rem -= 2;
                        page_glyphs.insert(insert_position, '_');
                    }
                    ++line_number;
                    if (line_number <= this.linesPerPage) {
                        page_glyphs.append('^');
                        page_glyphs.append(word_accumulated);
                        horizontal_space_free = this.getWidth() - 10 - charSum;
                        charSum = 0;
                        word_accumulated = new StringBuffer();
                    } else {
                        this.nextPageStart = i - word_accumulated.length();
                        if (!this.backNavigation) {
                            this.pageStarts.addElement(new Integer(this.nextPageStart));
                        }
                        break;
                    }
                } else {
                    if (!first_word_on_line) {
                        horizontal_space_free -= charSum + 5;
                        page_glyphs.append(']');
                    } else {
                        horizontal_space_free -= charSum;
                    }
                    page_glyphs.append(word_accumulated);
                    charSum = 0;
                    word_accumulated = new StringBuffer();
                }
                first_word_on_line = false;
            } else if (ch == '\\' || ch == 'a' || ch == '`') {
                if (charSum != 0) {
                    int x = horizontal_space_free - (charSum + (first_word_on_line ? 0 : 5));
                    if (x < 10) {
                        int rem = horizontal_space_free;
                        int insert_position = -1;
                        for (int j = page_glyphs.length() - 1; !(j <= 0 || page_glyphs.charAt(j) == '^' || rem <= 11); --j) {
                            if (page_glyphs.charAt(j) > 9 && page_glyphs.charAt(j) < 38 && page_glyphs.charAt(j) != 31 && page_glyphs.charAt(j) != 30) {
                                insert_position = j + 1;
                                if (page_glyphs.charAt(j + 1) > 83) {
                                    insert_position = page_glyphs.charAt(j + 2) > 83 ? j + 3 : j + 2;
                                }
                                break;
                            }
                        }
                        while (rem > 11 && insert_position != -1) {
                            rem -= 2;
                            page_glyphs.insert(insert_position, '_');
                        }
                        ++line_number;
                        if (line_number <= this.linesPerPage) {
                            page_glyphs.append('^');
                            page_glyphs.append(word_accumulated);
                            horizontal_space_free = this.getWidth() - 10 - charSum;
                            charSum = 0;
                            word_accumulated = new StringBuffer();
                        } else {
                            this.nextPageStart = i - word_accumulated.length();
                            if (!this.backNavigation) {
                                this.pageStarts.addElement(new Integer(this.nextPageStart));
                            }
                            break;
                        }
                    } else {
                        if (!first_word_on_line) {
                            horizontal_space_free -= charSum + 5;
                            page_glyphs.append(']');
                        } else {
                            horizontal_space_free -= charSum;
                        }
                        page_glyphs.append(word_accumulated);
                        charSum = 0;
                        word_accumulated = new StringBuffer();
                    }
                }
                if (ch == '\\') {
                    // aya marker; the following bytes encode the aya number
                    int x = horizontal_space_free - 26;
                    if (x < 10) {
                        int rem = horizontal_space_free;
                        int insert_position = -1;
                        for (int j = page_glyphs.length() - 1; !(j <= 0 || page_glyphs.charAt(j) == '^' || rem <= 11); --j) {
                            if (page_glyphs.charAt(j) > 9 && page_glyphs.charAt(j) < 38 && page_glyphs.charAt(j) != 31 && page_glyphs.charAt(j) != 30) {
                                insert_position = j + 1;
                                if (page_glyphs.charAt(j + 1) > 83) {
                                    insert_position = page_glyphs.charAt(j + 2) > 83 ? j + 3 : j + 2;
                                }
                                break;
                            }
                        }
                        while (rem > 11 && insert_position != -1) {
                            rem -= 2;
                            page_glyphs.insert(insert_position, '_');
                        }
                        ++line_number;
                        if (line_number <= this.linesPerPage) {
                            page_glyphs.append('^');
                            page_glyphs.append('\\');
                            ++i;
                            String aya_number_str;
                            if (this.textData[i] == 1) {
                                aya_number_str = String.valueOf(this.lastAya = this.textData[++i]);
                                if (!aya_number_set) {
                                    this.ayaNumber = this.lastAya;
                                    aya_number_set = true;
                                }
                            } else {
                                aya_number_str = String.valueOf(this.lastAya = 255 + this.textData[++i]);
                                if (!aya_number_set) {
                                    this.ayaNumber = this.lastAya;
                                    aya_number_set = true;
                                }
                            }
                            page_glyphs.append((char)aya_number_str.length());
                            int digit = aya_number_str.length() - 1;
                            while (digit >= 0) {
                                page_glyphs.append((char)Integer.parseInt(String.valueOf(aya_number_str.charAt(digit))));
                                --digit;
                            }
                            ch = '\\';
                            first_word_on_line = true;
                            horizontal_space_free = this.getWidth() - 10 - 26;
                        } else {
                            this.nextPageStart = i - word_accumulated.length();
                            if (!this.backNavigation) {
                                this.pageStarts.addElement(new Integer(this.nextPageStart));
                            }
                            break;
                        }
                    } else {
                        horizontal_space_free -= 26;
                        page_glyphs.append('\\');
                        ++i;
                        String aya_number_str;
                        if (this.textData[i] == 1) {
                            aya_number_str = String.valueOf(this.lastAya = this.textData[++i]);
                            if (!aya_number_set) {
                                this.ayaNumber = this.lastAya;
                                aya_number_set = true;
                            }
                        } else {
                            aya_number_str = String.valueOf(this.lastAya = 255 + this.textData[++i]);
                            if (!aya_number_set) {
                                this.ayaNumber = this.lastAya;
                                aya_number_set = true;
                            }
                        }
                        page_glyphs.append((char)aya_number_str.length());
                        int digit = aya_number_str.length() - 1;
                        while (digit >= 0) {
                            page_glyphs.append((char)Integer.parseInt(String.valueOf(aya_number_str.charAt(digit))));
                            --digit;
                        }
                        ch = '\\';
                        first_word_on_line = true;
                    }
                } else if (ch == '`' || ch == 'a') {
                    int x = horizontal_space_free - 16;
                    if (x < 10) {
                        int rem = horizontal_space_free;
                        int insert_position = -1;
                        for (int j = page_glyphs.length() - 1; !(j <= 0 || page_glyphs.charAt(j) == '^' || rem <= 11); --j) {
                            if (page_glyphs.charAt(j) > 9 && page_glyphs.charAt(j) < 38 && page_glyphs.charAt(j) != 31 && page_glyphs.charAt(j) != 30) {
                                insert_position = j + 1;
                                if (page_glyphs.charAt(j + 1) > 83) {
                                    insert_position = page_glyphs.charAt(j + 2) > 83 ? j + 3 : j + 2;
                                }
                                break;
                            }
                        }
                        while (rem > 11 && insert_position != -1) {
                            rem -= 2;
                            page_glyphs.insert(insert_position, '_');
                        }
                        ++line_number;
                        if (line_number <= this.linesPerPage) {
                            page_glyphs.append('^');
                            page_glyphs.append(ch);
                            ch = '\\';
                            first_word_on_line = true;
                            horizontal_space_free = this.getWidth() - 10 - 16;
                        } else {
                            this.nextPageStart = i - word_accumulated.length();
                            if (!this.backNavigation) {
                                this.pageStarts.addElement(new Integer(this.nextPageStart));
                            }
                            break;
                        }
                    } else {
                        horizontal_space_free -= 16;
                        page_glyphs.append(ch);
                        ch = '\\';
                        first_word_on_line = true;
                    }
                }
            }
            if (ch == '\\' || ch == ']') continue;
            word_accumulated.append(ch);
        }
        page_glyphs.append(']');
        if (!this.backNavigation && n_pages == this.pageStarts.size()) {
            this.atEnd = true;
        }
        this.frameSequence = new int[page_glyphs.length()];
        for (int i = 0; i < this.frameSequence.length; ++i) {
            this.frameSequence[i] = page_glyphs.charAt(i);
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.offscreenImage, 0, 0, 0);
    }

    private void gotoAya(int ayaNumber) {
        if (ayaNumber <= 0) {
            return;
        }
        if (ayaNumber > this.lastAya) {
            while (this.lastAya < ayaNumber) {
                this.jumping = true;
                this.keyPressed(this.getKeyCode(LEFT));
            }
            this.drawPage();
        } else if (ayaNumber < this.ayaNumber) {
            this.jumping = true;
            while (this.lastAya != ayaNumber) {
                this.keyPressed(this.getKeyCode(LEFT));
            }
            this.drawPage();
        }
        this.jumping = false;
        Garnovia.instance.display.setCurrent(this);
    }
}
