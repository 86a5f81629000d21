/*
 * Runs the game's menu screens. screenState picks the screen that handleKey reads keys for and
 * paint draws. The canvas's gameState decides whether screen 0 is the seven-item start menu
 * (gameState 2) or the five-item pause menu (gameState 7). handleKey moves selectedIndex and
 * switches screenState, and previousState holds the screen that a dialog's back key returns to.
 * selectedIndex is kept while sub-screens are open, and screen 7 reads it to choose between the
 * exit prompt and the portal prompt. Leaving the menu to play calls releaseResources, and
 * resetGame also deletes the saved record store.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameMenu {
    private GameMIDlet midlet;
    private BrickBreakerCanvas canvas;
    private int screenWidth;
    private int screenHeight;
    private Image borderImage;
    private Image menuImage;
    /**
     * Width and height of one label row in menu.png, which stacks the seven start-menu labels
     * vertically.
     */
    private int menuItemWidth;
    private int menuItemHeight;
    private Image menu1Image;
    /**
     * Height of one row of menu1.png, which holds the five pause-menu labels and is drawn as a
     * whole image.
     */
    private int menu1ItemHeight;
    private Image iconImage;
    private Image backgroundImage;
    private String[] exitPromptText;
    private String[] exitMenuText;
    private String[] moreGamesText;
    private String[] confirmResetText;
    /**
     * Screen shown: 0 menu, 2 sound, 3 scrolling instructions, 4 about, 6 exit question, 7 exit or
     * portal prompt, 8 return-to-main-menu question, 9 new-game confirmation.
     */
    private int screenState;
    /**
     * Set to 10 in the constructor and by the back keys; screens 2 and 3 are left only when it is
     * 10.
     */
    private int subState;
    /**
     * Screen restored when the left key cancels dialogs 6, 7 (exit prompt) and 8.
     */
    private int previousState;
    /**
     * Menu row under the icon: 0..6 in the start menu (1..6 without a saved game), 0..4 in the
     * pause menu.
     */
    public byte selectedIndex;
    private Image prenextImage;
    private Font font;
    /**
     * Vertical distance in pixels between instruction lines, and the step of one scroll key press.
     */
    private int lineSpacing;
    /**
     * Top and bottom y limits of the instruction text area.
     */
    private int scrollTop;
    private int scrollBottom;
    /**
     * Distance of the soft-key labels above the bottom edge.
     */
    private int fontLineHeight;
    private int scrollOffset;

    /**
     * Drawn on screen 4 at 30-pixel steps from y 20.
     */
    private String[] aboutText = new String[]{"Об игре!", "Веб-сайт:", "www.studio.example", "Телефон:", "000-0000000", "Почта:", "support@studio.example"};

    /**
     * Entries 23 to 31 are nine property names drawn three to a row with icons; the ones before 23
     * are plain lines. The scroll limit depends on the length of 32.
     */
    private String[] instructionsText = new String[]{"         Описание:", "                  ", "Корова из-за неудовлетворенности ", "существующих пастбищ, не",
        "желая терпеть текущего владельца,", "решила уехать! Только", "мужество и стойкость поможет", "ей преодолеть различные",
        "трудности и препятствия, и ", "успешно сбежать", "с ранчо.", "                    ", "                    ", "           Инструкция:", "                    ", "4 - движение влево", "5 - запуск", "6- движение вправо",
        "Левая софт-клавиша - меню", "", "                   ", "                   ", "            Свойства:", "Скор", "Редуктор", "Длина", "Короче", "Реверс",
        "3 мяча", "Магнит", "Два места", "Телескопические"};

    // Icon columns (in tool cells) of the three items per property row
    private final int[] columnPositions = new int[]{2, 5, 8};

    /**
     * Flips between -2 and 2 to wobble the selection icon horizontally.
     */
    private int iconOffset = -2;
    /**
     * Counts paint calls on screen 0 between icon flips.
     */
    private int animationCounter;

    /**
     * Reads the screen size from the canvas, so the canvas must set screenWidth and screenHeight
     * before this runs.
     */
    public GameMenu(GameMIDlet midlet, BrickBreakerCanvas canvas) {
        this.lineSpacing = 30;
        this.scrollTop = 30;
        this.scrollBottom = 250;
        this.scrollOffset = this.scrollTop;
        this.selectedIndex = 0;
        this.font = null;
        this.exitPromptText = new String[]{"Вы перейдете на GamePortal.example!", "Закрыть игру?"};
        this.exitMenuText = new String[]{"Выйти?", "В главное меню?"};
        this.moreGamesText = new String[]{"Больше игр", "на", "gameportal.example"};
        this.confirmResetText = new String[]{"Подтвердите", "Переиграть?"};
        this.screenWidth = canvas.screenWidth;
        this.screenHeight = canvas.screenHeight;
        this.midlet = midlet;
        this.canvas = canvas;
        this.borderImage = ImageUtils.loadImage("/border.png");
        this.menuImage = ImageUtils.loadImage("/menu.png");
        this.menuItemWidth = this.menuImage.getWidth();
        // Seven label rows, so a 140-pixel-tall menu.png gives rows 20 pixels high.
        this.menuItemHeight = this.menuImage.getHeight() / 7;
        this.backgroundImage = ImageUtils.loadImage("/last.png");
        this.prenextImage = ImageUtils.loadImage("/prenext.png");
        this.menu1Image = ImageUtils.loadImage("/menu1.png");
        this.menu1Image.getWidth();
        this.menu1ItemHeight = this.menu1Image.getHeight() / 5;
        this.iconImage = ImageUtils.loadImage("/menuicon.png");
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One and a half lines of the small font; a font height of 14 gives 21.
        this.fontLineHeight = this.font.getHeight() + this.font.getHeight() / 2;
        this.subState = 10;
        this.screenState = 0;
        // Item 0 (continue) is hidden in the start menu when there is no saved game, so the
        // selection starts on item 1 instead.
        if (!BrickBreakerCanvas.hasSavedGame && canvas.gameState != 7) {
            this.selectedIndex = 1;
        } else {
            this.selectedIndex = 0;
        }

    }

    /**
     * Routes one key code to the current screen. Directions arrive as key codes -1 and -2, as game
     * actions 1 and 6, or as digit keys 2 and 8, and selection as -5, 8 or 5. -6 and -7 match the
     * left and right soft-key labels drawn by drawDialog.
     */
    protected final void handleKey(int keyCode) {

        switch (this.screenState) {
        case 0:
            if (this.canvas.gameState == 2) {
                switch (keyCode) {

                // up: soft key, UP game action, key 2
                case -1:
                case 1:
                case 50:
                    --this.selectedIndex;
                    // The lower bound is 0 with a saved game and 1 without, so moving up from the
                    // first visible item wraps to item 6.
                    if (this.selectedIndex < (BrickBreakerCanvas.hasSavedGame ? 0 : 1)) {
                        this.selectedIndex = 6;
                    }
                    break;

                // down: soft key, DOWN game action, key 8
                case -2:
                case 6:
                case 56:
                    ++this.selectedIndex;
                    if (this.selectedIndex > 6) {
                        this.selectedIndex = (byte) (BrickBreakerCanvas.hasSavedGame ? 0 : 1);
                    }
                    break;

                // select: soft key, FIRE game action, key 5
                case -5:
                case 8:
                case 53:
                    switch (this.selectedIndex) {
                    case 0:
                        // Restores the saved progress before play starts; the menu's images are
                        // then dropped because play does not draw them.
                        this.canvas.loadProgress();
                        this.canvas.gameState = 1;
                        this.releaseResources();
                        System.gc();
                        break;
                    case 1:
                        // With a saved game, screen 9 asks for confirmation first, because
                        // resetGame deletes the save.
                        if (!BrickBreakerCanvas.hasSavedGame) {
                            this.resetGame();
                            break;
                        } else {
                            this.screenState = 9;
                            break;
                        }
                    case 2:
                        this.screenState = 2;
                        break;
                    case 3:
                        this.screenState = 3;
                        break;
                    case 4:
                        this.screenState = 4;
                        break;
                    case 5:
                        // Remembers screen 0 so the back key on the prompt returns here.
                        this.previousState = this.screenState;
                        this.screenState = 7;
                        break;
                    case 6:
                        this.previousState = this.screenState;
                        this.screenState = 6;
                        break;
                    }
                    break;
                default:
                    break;
                }
            } else if (this.canvas.gameState == 7) {
                switch (keyCode) {

                case -1:
                case 1:
                case 50:
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 4;
                    }
                    break;

                case -2:
                case 6:
                case 56:
                    ++this.selectedIndex;
                    if (this.selectedIndex > 4) {
                        this.selectedIndex = 0;
                    }
                    break;

                case -5:
                case 8:
                case 53:
                    switch (this.selectedIndex) {
                    case 0:
                        // Resumes play by restoring the state the pause came from, and restarts
                        // music track 0 if sound is on.
                        this.canvas.gameState = this.canvas.returnState;
                        if (this.canvas.soundEnabled) {
                            this.canvas.playMusic(0, -1);
                        }
                        break;
                    case 1:
                        this.screenState = 2;
                        break;
                    case 2:
                        this.screenState = 3;
                        break;
                    case 3:
                        this.previousState = this.screenState;
                        // Screen 8 asks whether to return to the main menu.
                        this.screenState = 8;
                        break;
                    case 4:
                        this.previousState = this.screenState;
                        this.screenState = 6;
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case 2:
            // right soft key leaves, any other key toggles the sound
            if (keyCode == -7) {
                // The right key leaves only when subState is 10; any other value is first reset to
                // 10.
                if (this.subState == 10) {
                    this.screenState = 0;
                } else {
                    this.subState = 10;
                }
            } else {
                // paint shows the label matching the new value on the next frame.
                this.canvas.soundEnabled = !this.canvas.soundEnabled;
            }
            break;

        case 3:
            switch (keyCode) {

            case -1:
            case 50:
                if (this.scrollOffset < this.scrollTop) {
                    this.scrollOffset += this.lineSpacing;
                }

                if (this.scrollOffset > this.scrollTop) {
                    this.scrollOffset = this.scrollTop;
                }
                break;

            default:
                break;

            case -2:
            case 56:
                if (this.scrollOffset + (this.instructionsText.length - 6) * this.lineSpacing > this.scrollBottom) {
                    this.scrollOffset -= this.lineSpacing;
                }
                break;

            // Resets the scroll so the next visit starts at the top.
            case -6:
                if (this.subState == 10) {
                    this.scrollOffset = this.scrollTop;
                    this.screenState = 0;
                } else {
                    this.subState = 10;
                }
            }
            break;

        case 4:
            if (keyCode == -6) {
                this.screenState = 0;
            }
            break;

        case 6:
            switch (keyCode) {

            // The right key goes on to screen 7, which shows the portal prompt because
            // selectedIndex is still 6 (or 4 when paused).
            case -7:
                this.screenState = 7;
                break;

            case -6:
                this.screenState = this.previousState;
                break;

            }
            break;

        case 7:
            // Screen 7 serves two dialogs chosen by selectedIndex. For the exit prompt (item 5)
            // the left key goes back; for the portal prompt it opens the website.
            if (keyCode == -6) {
                if (this.selectedIndex == 5) {
                    this.screenState = this.previousState;
                    break;
                }

                if (this.selectedIndex == 6 || this.canvas.gameState == 7 && this.selectedIndex == 4) {
                    this.openWebsite();
                    break;
                }
            } else if (keyCode == -7) {
                if (this.selectedIndex == 5) {
                    this.openWebsite();
                    break;
                }

                if (this.selectedIndex == 6 || this.canvas.gameState == 7 && this.selectedIndex == 4) {
                    this.midlet.quit();
                    break;
                }
            }
            break;
        case 9:
            // The left key cancels the new game and the right key confirms it.
            if (keyCode == -6) {
                this.screenState = 0;
            } else if (keyCode == -7) {
                this.resetGame();
            }
            break;
        case 8:
            switch (keyCode) {

            // Returns to the start menu with the selection on its first visible item; gameState 2
            // makes screen 0 draw the start menu.
            case -7:
                if (BrickBreakerCanvas.hasSavedGame) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex = 1;
                }
                this.screenState = 0;
                this.canvas.gameState = 2;
                break;

            case -6:
                this.screenState = this.previousState;
                break;
            }
        }

    }

    // mode 2 and 3 draw only the first or second line of the text
    private final void drawDialog(String[] lines, Graphics graphics, int mode) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.backgroundImage, 0, 0, 0);
        graphics.setColor(16777215);
        int i;
        if (mode != 2 && mode != 3) {
            for (i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], this.screenWidth / 2, this.screenHeight / 2 + i * 30 - 50, 17);
            }
        } else {
            if (mode == 2) {
                graphics.drawString(lines[0], this.screenWidth / 2, this.screenHeight / 2 + 30 - 50, 17);
            } else {
                graphics.drawString(lines[1], this.screenWidth / 2, this.screenHeight / 2 + 30 - 50, 17);
            }
        }

        // Mode 0 labels the left key as select and the right key as exit; other modes label the
        // left key as back and the right as select. handleKey reads these as key codes -6 and -7.
        graphics.setColor(8651304);
        if (mode == 0) {
            graphics.drawString("Выбрать", 10, this.screenHeight - this.fontLineHeight, 0);
            graphics.drawString("Выход", this.screenWidth - this.font.stringWidth("Выход") - 5, this.screenHeight - this.fontLineHeight, 0);
        } else {
            graphics.drawString("Назад", 10, this.screenHeight - this.fontLineHeight, 0);
            graphics.drawString("Выбрать", this.screenWidth - this.font.stringWidth("Выбрать") - 5, this.screenHeight - this.fontLineHeight, 0);
        }

    }

    /**
     * Draws one frame of the current screen from the same fields handleKey changes; on screen 0 it
     * also advances the icon animation.
     */
    public final void paint(Graphics graphics) {
        int i;
        switch (this.screenState) {
        case 0:
            if (this.canvas.gameState == 2) {
                graphics.setColor(16777198);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // releaseResources sets the border image to null, so it is reloaded here; paint
                // reloads no other image.
                if (this.borderImage == null) {
                    this.borderImage = ImageUtils.loadImage("/border.png");
                }

                graphics.drawImage(this.borderImage, 0, 0, 20);
                // The icon's y follows the selected row: with rows 20 pixels high, item 3 puts it
                // at 110 + 60 = 170.
                graphics.drawImage(this.iconImage, 15 + this.iconOffset, 110 + this.selectedIndex * this.menuItemHeight, 20);

                for (i = 0; i < 7; ++i) {
                    // Skips row 0 when there is no saved game; rows 1 to 6 keep their usual slots,
                    // so the icon still lines up with them.
                    if (!BrickBreakerCanvas.hasSavedGame && i == 0) {
                        ++i;
                    }
                    // Row i of menuImage, at source y i * menuItemHeight, is drawn at y 110 + i *
                    // menuItemHeight and x 42.
                    ImageUtils.drawClipped(graphics, this.menuImage, 0, i * this.menuItemHeight, this.menuItemWidth, this.menuItemHeight, 42, 110 + i * this.menuItemHeight);
                }
            } else {
                graphics.setColor(16777198);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawImage(this.borderImage, 0, 0, 20);
                // The pause menu image is drawn whole at y 130, and the icon steps by
                // menu1ItemHeight to point at one of its five rows.
                graphics.drawImage(this.iconImage, 15 + this.iconOffset, 130 + this.selectedIndex * this.menu1ItemHeight, 20);
                graphics.drawImage(this.menu1Image, 45, 130, 20);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }

            // the selection icon wobbles every few frames
            ++this.animationCounter;
            // The counter flips the offset once it reaches 9, so the icon holds x 13 or x 17 for
            // nine frames at a time.
            if (this.animationCounter > 8) {
                this.iconOffset = -this.iconOffset;
                this.animationCounter = 0;
            }

            break;
        case 2:
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
            graphics.setColor(16777215);
            String[] volumeText = new String[]{"Громкость меньше", "Громкость больше"};
            // Both labels are centred using the width of the first one, so the x position stays
            // the same when the sound setting toggles.
            graphics.drawString(volumeText[this.canvas.soundEnabled ? 1 : 0], this.screenWidth / 2 - this.font.stringWidth(volumeText[0]) / 2, this.screenHeight / 2, 0);
            graphics.setColor(8651304);
            graphics.drawString("Выбрать", this.screenWidth - this.font.stringWidth("Выбрать") - 5, this.screenHeight - this.fontLineHeight, 0);
            break;
        case 3:
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
            // The top marker shows only when the text can scroll up; its 11 by 6 clip shows the
            // top six rows of prenextImage.
            if (this.scrollOffset < this.scrollTop) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.clipRect(this.screenWidth / 2 - 5, 4, 11, 6);
                graphics.drawImage(this.prenextImage, this.screenWidth / 2 - 5, 4, 20);
            }

            // Clips away everything above y = lineSpacing, so lines scrolled past the top do not
            // overlap the marker area.
            graphics.setClip(0, this.lineSpacing, this.screenWidth, this.screenHeight);
            graphics.setColor(240, 128, 128);

            for (i = 0; i < this.instructionsText.length; ++i) {
                // property rows hold three entries each, so later rows move up
                int lineY;
                if (i == 26) {
                    lineY = this.scrollOffset + (i - 2) * this.lineSpacing;
                } else if (i == 29) {
                    lineY = this.scrollOffset + (i - 4) * this.lineSpacing;
                } else {
                    lineY = this.scrollOffset + i * this.lineSpacing;
                }

                // Skips lines above the text area and stops at the first line below scrollBottom.
                if (lineY + this.font.getHeight() >= this.scrollTop - 5) {
                    if (lineY > this.scrollBottom) {
                        break;
                    }

                    // Each entry's text goes at column * toolCellWidth + 3. Its icon is clipped to
                    // one cell at (column - 1) * toolCellWidth, and toolsImage is shifted left k
                    // cells to show cell k, for k from 0 to 8. With 20-pixel cells, entry 24 clips
                    // x 80..100 and draws the strip at x 60, so strip cell 1 fills the clip and
                    // the text starts at 103.
                    if (i == 23) {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawString(this.instructionsText[i], this.columnPositions[0] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[0] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[0] - 1) * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        // i is advanced inside the branch, so the loop's own increment moves from
                        // 25 to 26 after the third entry of the row.
                        ++i;
                        graphics.drawString(this.instructionsText[i], this.columnPositions[1] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[1] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[1] - 1) * this.canvas.toolCellWidth - 1 * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++i;
                        graphics.drawString(this.instructionsText[i], this.columnPositions[2] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[2] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[2] - 1) * this.canvas.toolCellWidth - 2 * this.canvas.toolCellWidth, lineY, 20);
                    } else if (i == 26) {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawString(this.instructionsText[i], this.columnPositions[0] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[0] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[0] - 1) * this.canvas.toolCellWidth - 3 * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++i;
                        graphics.drawString(this.instructionsText[i], this.columnPositions[1] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[1] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[1] - 1) * this.canvas.toolCellWidth - 4 * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++i;
                        graphics.drawString(this.instructionsText[i], this.columnPositions[2] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[2] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[2] - 1) * this.canvas.toolCellWidth - 5 * this.canvas.toolCellWidth, lineY, 20);
                    } else if (i == 29) {
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawString(this.instructionsText[i], this.columnPositions[0] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[0] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[0] - 1) * this.canvas.toolCellWidth - 6 * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++i;
                        graphics.drawString(this.instructionsText[i], this.columnPositions[1] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[1] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[1] - 1) * this.canvas.toolCellWidth - 7 * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++i;
                        graphics.drawString(this.instructionsText[i], this.columnPositions[2] * this.canvas.toolCellWidth + 3, lineY, 20);
                        graphics.clipRect((this.columnPositions[2] - 1) * this.canvas.toolCellWidth, lineY, this.canvas.toolCellWidth, this.canvas.toolCellHeight);
                        graphics.drawImage(this.canvas.toolsImage, (this.columnPositions[2] - 1) * this.canvas.toolCellWidth - 8 * this.canvas.toolCellWidth, lineY, 20);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else if (i < 23) {
                        graphics.drawString(this.instructionsText[i], 10, lineY, 20);
                    }
                }
            }

            // Uses the same test as the scroll-down key. The image is drawn six pixels above its
            // clip, so rows 6 to 11 of prenextImage show at the bottom.
            if (this.scrollOffset + (this.instructionsText.length - 6) * this.lineSpacing > this.scrollBottom) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.clipRect(this.screenWidth / 2 - 5, this.screenHeight - 8, 11, 6);
                graphics.drawImage(this.prenextImage, this.screenWidth / 2 - 5, this.screenHeight - 8 - 6, 20);
            }

            // Restores the full clip so the back label is not cut off by the text-area clip.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(8651304);
            graphics.drawString("Назад", 10, this.screenHeight - this.fontLineHeight, 0);
            break;
        case 4:
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
            graphics.setColor(240, 128, 128);

            for (i = 0; i < this.aboutText.length; ++i) {
                graphics.drawString(this.aboutText[i], 10, 20 + this.lineSpacing * i, 20);
            }

            graphics.setColor(8651304);
            graphics.drawString("Назад", 10, this.screenHeight - this.fontLineHeight, 0);
            break;
        case 6:
            this.drawDialog(this.exitMenuText, graphics, 2);
            break;
        case 7:
            // The item that opened screen 7 picks the dialog: the last item gives the portal text,
            // and item 5 of the start menu gives the exit prompt.
            if (this.selectedIndex == 6 || this.canvas.gameState == 7 && this.selectedIndex == 4) {
                this.drawDialog(this.moreGamesText, graphics, 0);
            } else {
                if (this.selectedIndex == 5) {
                    this.drawDialog(this.exitPromptText, graphics, 1);
                }
            }
            break;
        case 8:
            this.drawDialog(this.exitMenuText, graphics, 3);
            break;
        case 9:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
            graphics.setColor(16777215);
            for (i = 0; i < this.confirmResetText.length; ++i) {
                graphics.drawString(this.confirmResetText[i], this.screenWidth / 2, this.screenHeight / 2 - 50 + i * 20, 17);
            }
            graphics.setColor(8651304);
            graphics.drawString("Назад", 10, this.screenHeight - this.fontLineHeight, 0);
            graphics.drawString("Выбрать", this.screenWidth - this.font.stringWidth("Выбрать") - 5, this.screenHeight - this.fontLineHeight, 0);
        }

    }

    /**
     * Asks the platform to open the portal address. The finally block quits the MIDlet whether the
     * request returns or throws ConnectionNotFoundException.
     */
    private final void openWebsite() {
        try {
            this.midlet.platformRequest("http://gameportal.example");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        } finally {
            this.midlet.quit();
        }

    }

    /**
     * Starts a new game from level 1 and removes the saved progress. Any exception from deleting
     * the store is ignored, so a missing store does not stop the reset. Clearing hasSavedGame
     * hides the continue item in the start menu.
     */
    private void resetGame() {
        this.canvas.level = 1;
        this.canvas.gameState = 1;
        this.releaseResources();

        try {
            RecordStore.deleteRecordStore(this.canvas.recordStoreName);
        } catch (Exception e) {
            // no saved game to delete
        }

        BrickBreakerCanvas.hasSavedGame = false;
        System.gc();
    }

    /**
     * Drops the menu images and empties the text arrays. paint reloads only the border image, so
     * the other images and text entries stay null after this.
     */
    private final void releaseResources() {
        this.borderImage = null;
        this.menuImage = null;
        this.backgroundImage = null;
        this.prenextImage = null;
        this.menu1Image = null;
        this.iconImage = null;
        // The bound comes from exitPromptText but also covers exitMenuText and confirmResetText,
        // which rests on all three holding two entries.
        for (int i = 0; i < this.exitPromptText.length; ++i) {
            this.exitPromptText[i] = null;
            this.exitMenuText[i] = null;
            this.confirmResetText[i] = null;
        }

        for (int i = 0; i < this.moreGamesText.length; ++i) {
            this.moreGamesText[i] = null;
        }

        for (int i = 0; i < this.aboutText.length; ++i) {
            this.aboutText[i] = null;
        }

        for (int i = 0; i < this.instructionsText.length; ++i) {
            this.instructionsText[i] = null;
        }

    }
}
