/*
 * Draws and drives an in-game menu layered over the GameScreen held in session. render paints the
 * game first, then, by the static mode, either one of two column menus (modes 1 and 2, drawn from
 * the menuImages sheet that layoutSlots loads and places) or a tabbed page built from the
 * pageImages sheet that layoutPanels places (mode 3), and finally a toast. Keys arrive through
 * setLayer, where filterKey decides whether the menu consumes them or passes them on to the game;
 * in mode 3, dispatchKey routes them by the dialogOpen and detailOpen flags and by tab. The key
 * handlers and the drawing methods share tab, option, listMode, the cursor indices, selSlot and
 * selTarget, so a change made by a key shows on the next render. layoutPanels reads tab, so it has
 * to run once tab holds its final value; handleTabKey calls it just before switching to mode 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuCanvas extends Scene {
    /**
     * The game whose world, hero and quest the menu reads and changes. filterKey sets it to null
     * when the player quits from the popup, after which session() fetches module 8 from the
     * navigator again on the next update.
     */
    public GameScreen session;
    /**
     * Module 5 of the canvas manager. It is used only to restart track 0 after quitting from the
     * popup, and only when LogoScene.musicEnabled is set.
     */
    public LogoScene music;
    /**
     * Static screen state shared by all instances. 0 leaves keys to the game, 1 shows the
     * six-entry column handled by handleTabKey, 2 shows the five-entry column handled by
     * handleMenuKey, 3 shows a tab page handled by dispatchKey, and resetMode turns 4 back into 0.
     */
    public static byte mode = 0;
    /**
     * Highlighted entry of the current column in modes 1 and 2, and the open page in mode 3.
     * Entering mode 3 keeps the value, so the column entry chosen becomes the page index that
     * drawModeScreen and dispatchKey switch on.
     */
    public byte tab = 0;
    /**
     * Highlighted entry in the detail options or dialog. handleConfirmKey wraps it within the
     * option count of the current tab, drawDragGhost moves its highlight bar by it, and the dialog
     * and drag handlers branch on it.
     */
    public byte option = 0;
    /**
     * 1 while the option box for the selected item is shown. dispatchKey then sends keys to
     * handleConfirmKey instead of the list handlers.
     */
    public byte detailOpen = 0;
    /**
     * On tab 1, 0 means the bag grid (inventory, four columns) has the cursor and 1 means the
     * equipped grid (two columns) has it. handleListKey flips it when the cursor leaves the top of
     * the bag or the bottom of the equipped grid.
     */
    public byte listMode = 0;
    /**
     * 1 while a confirmation or compare dialog is shown. dispatchKey checks it before detailOpen,
     * so an open dialog takes every key through handleDragKey.
     */
    public byte dialogOpen = 0;


    /**
     * Length of menuImages; the idx fields below name positions in that array as loaded by
     * GraphicsUtil.loadImageSet with menuPrefix.
     */
    public byte menuCount = 6;
    public Image[] menuImages = new Image[menuCount];
    public String menuPrefix = "z_TT_GameMenu_";
    public byte idxBack = 0;
    public byte idxPanel = 1;
    public byte idxSlotLeft = 2;
    public byte idxSlotRight = 3;
    public byte idxSlotAlt = 4;
    public byte idxSlotTwo = 5;
    /**
     * rowCount is the number of entries in the mode-1 column and also the number of strips stacked
     * in the idxSlotLeft and idxSlotRight sheets; colCount does the same for the mode-2 column.
     */
    public byte rowCount = 6;
    public byte colCount = 5;

    /**
     * Vertical gap between background slots; colGap, four less, separates the highlight panels, so
     * the two stacks use different pitches.
     */
    public byte rowGap = 10;
    public byte colGap = (byte) (rowGap - 4);

    /**
     * Positions and sizes for the column menus, filled by layoutSlots from image sizes. They stay
     * zero until layoutSlots has run.
     */
    public int slotW;
    public int slotH;
    public int originX;
    public int originY;

    public int panelW;
    public int panelH;
    public int panelX;
    public int panelY;

    public int slotImgW;
    public int slotImgH;
    public int slotImgX;
    public int slotImgY;
    public int barW;
    public int barH;
    public int barX;
    public int barY;

    /**
     * Origins for the five-entry column. drawSideSlots uses secondOriginX and secondSlotX as y
     * coordinates of the background stack and its labels.
     */
    public int secondOriginX;
    public int secondOriginY;
    public int secondSlotX;
    public int secondSlotY;
    /**
     * Length of pageImages, loaded with optionPrefix by layoutPanels; the idx fields that follow
     * name positions in that array.
     */
    public byte pageCount = 34;
    public Image[] pageImages = new Image[pageCount];
    public String optionPrefix = "z_TT_Option_";
    public byte idxFrame = 0;
    public byte idxTop = 1;
    public byte idxMid = 2;
    public byte idxSide = 3;
    public byte idxCorner = 4;
    public byte idxGridBg = 5;
    public byte idxHeader = 6;
    public byte idxFooter = 7;
    public byte idxInfo = 8;
    public byte idxCell = 9;
    public byte idxCursor = 10;
    public byte idxTag = 11;
    public byte idxSelect = 12;
    public byte idxVBar = 13;
    public byte idxHBar = 14;
    public byte idxLBar = 15;
    public byte idxRBar = 16;
    public byte idxMarker = 17;
    public byte idxIconA = 18;
    public byte idxIconB = 19;
    public byte idxStatOn = 20;
    public byte idxStatUp = 21;
    public byte idxStatDown = 22;
    public byte idxStatMid = 23;
    public byte idxStatAlt = 24;
    public byte idxPortrait = 25;
    public byte idxGold = 26;
    public byte idxNote = 27;
    public byte idxEquip1 = 28;
    public byte idxEquip2 = 29;
    public byte idxEquip3 = 30;
    public byte idxEquip4 = 31;
    public byte idxItemIcon = 32;
    public byte idxBadge = 33;
    public int slotOriginX;
    public int slotOriginY;
    public int frameX;

    public int frameY;
    public int topW;
    public int topH;
    public int topX;
    public int topY;
    public int sideW;
    public int sideH;
    public int sideX;
    public int sideY;
    public int sideAltX;
    public int sideAltY;
    public byte sideGap;
    public byte sideCount;
    public int cornerW;
    public int cornerH;
    public int cornerX;
    public int cornerY;
    public int rowW;
    public int rowH;
    public int rowX;
    public int rowY;

    /**
     * Vertical gap between rows in the stat column, the banner stack and the ribbon stack.
     */
    public byte cellGap = 2;
    public byte cellCount = 7;

    /**
     * Static, so the values from the latest layoutPanels call are shared with drawItemNames, which
     * reads them through the class name.
     */
    public static int cellW;
    public static int cellH;
    public static int gridX;
    public static int gridY;

    /**
     * Horizontal spacing added after each equipped-grid cell; layoutPanels sets it to cellW, so
     * columns sit two cell widths apart.
     */
    public int cellSpacingX;
    public byte cellSpacingY = 3;
    /**
     * Equipped grid size, 2 columns by 3 rows for six slots, matching the six equipped items
     * drawInventory draws and the selSlot formula row * 2 + column in handleListKey.
     */
    public byte gridCols = 2;
    public byte gridRows = 3;

    public int headerW;
    public int headerH;
    public int headerX;
    public int headerY;
    public int footW;
    public int footH;
    public int footX;
    public int footY;
    public int infoW;
    public int infoH;
    public int infoX;
    public int infoY;

    public static int itemW;
    public static int itemH;
    public static int itemX;
    public static int itemY;

    /**
     * Bag grid of 4 columns by 2 rows, showing eight items per view; pageIdx shifts which eight.
     */
    public byte itemCols = 4;
    public byte itemRows = 2;
    public byte itemGap = 5;

    public int cursorW;
    public int cursorH;
    public int cursorX;

    public int cursorY;
    /**
     * Bag cursor position, column 0..3 and row 0..1 within the visible two rows, clamped by setY
     * and handleListKey.
     */
    public byte cursorColX = 0;
    public byte cursorRowY = 0;
    public int gridCurX;
    public int gridCurY;

    /**
     * Equipped-grid cursor; the row starts at 2, the last row, which is where the cursor arrives
     * when it leaves the bag grid upward.
     */
    public byte gridColIdx = 0;
    public byte gridRowIdx = 2;
    public int tagW;
    public int tagH;
    public int tagX;

    public int tagY;
    public int tagAltY;
    public int selW;
    public int selH;
    public int selX;
    public int selY;

    /**
     * Number of bag rows scrolled past; selSlot adds it to the cursor row, so with four columns
     * pageIdx 1 shifts the view by four items.
     */
    public int pageIdx = 0;
    /**
     * Scroll limits: with hasTop pageIdx tops out at 1, otherwise with hasMid at 2. The defaults
     * give three scroll positions, so the bag covers four rows of four (slots 0..15). drawPointer
     * also picks its indicator layout from these flags.
     */
    public boolean hasTop = false;
    public boolean hasMid = true;
    public int markW;

    public int markH;
    public int markX;
    public int markY;

    public int markAltX;
    public int markAltY;
    /**
     * Number of strips in the idxVBar sheet; layoutPanels divides the sheet height by it to get
     * markH.
     */
    public byte markCount = 4;
    public byte markGap = 3;
    public int bannerW;
    public int bannerH;
    public int bannerX;
    public int bannerY;
    public byte bannerCount = 5;

    public int ribbonW;
    public int ribbonH;
    public int ribbonX;
    public int ribbonY;

    public byte ribbonCount = 2;
    public int knobW;
    public int knobH;
    public int knobX;

    public int knobY;
    public int knobCount = 4;
    public byte knobGap = 2;
    public int statW;
    public int statH;
    public int statX;
    public int statY;

    public byte statCount = 2;
    public byte statStep;
    public int iconAW;
    public int iconAH;
    public int iconAX;

    public int iconAY;
    public int iconBW;
    public int iconBH;
    public int iconBX;
    public int iconBY;

    public int portraitW;
    public int portraitH;
    public int portraitX;
    public int portraitY;

    public int goldW;
    public int goldH;
    public int goldX;
    public int goldY;
    public int noteH;
    public int equipW;
    public int equipH;
    public int equipX;
    public int equipY;

    public int equip2W;
    public int equip2H;
    public int equip2X;
    public int equip2Y;
    public int equip3W;
    public int equip3H;
    public int equip3X;

    public int equip3Y;
    public int equip4W;
    public int equip4H;
    public int equip4X;
    public int equip4Y;
    public int itemIconW;
    public int itemIconH;
    public int itemDrawX;
    public int itemDrawY;
    public int badgeW;
    public int badgeH;
    public int badgeX;
    public int badgeY;
    public int detailX;

    public int detailY;
    /**
     * Rows in the tab-3 list; handleEquipKey clamps listIdx to 0..visibleRows-1, and rowPad
     * separates those rows.
     */
    public byte visibleRows = 4;
    public byte rowPad = 10;
    /**
     * Selected row in the tab-3 list. It also picks the element counter tested before selectedArm
     * is set and the spell-name list shown in that tab's dialog.
     */
    public byte listIdx = 0;
    /**
     * Message shown by drawToast while not null; toastTicks counts the remaining frames and
     * drawToast clears the text once it drops below zero.
     */
    public String toastText;
    public byte toastTicks;
    /**
     * Index of the selected item. It is recomputed from the cursor on each list key and then
     * indexes getItems, getInventory or getEquipped, depending on tab and listMode.
     */
    private byte selSlot;
    /**
     * Slot chosen as the target for socketing. It starts at findFirstSlot, moves with findPrevSlot
     * and findNextSlot, and holds -1 when findFirstSlot finds none, in which case handleConfirmKey
     * opens no dialog.
     */
    private byte selTarget;
    /**
     * X of the scrolling description in drawInfoFrame, lowered by two each frame.
     */
    public int scrollX = 0;
    /**
     * Set by the fourth entry of the mode-2 column. While true, drawSideSlots paints the quit
     * confirmation and filterKey consumes every key.
     */
    private boolean showPopup = false;
    /**
     * Lines of quest text that fit in the tab-4 list. Longer texts enable scrolling down in
     * handleScrollKey and the arrows in drawSlotCompare.
     */
    public byte listVisible = 7;
    /**
     * Tab-4 text scroll state: listTop is the resting y of the first line, listCursor is the
     * current y, and listEnd is listTop cast to a byte, used as both the clip top and the upper
     * bound of listCursor.
     */
    public int listTop;

    public int listX;
    public int listW;
    public int listCursor;
    /**
     * Scroll step and line pitch for the quest text, taken from Config.lineHeight when the object
     * is built.
     */
    public int listStep = Config.lineHeight;
    public byte listEnd;

    /**
     * Loads menuImages once, detected by a null first entry, and computes every column-menu
     * position from the image sizes. The stacks are bottom-aligned to a 320-pixel-high screen.
     * Example: slotH 30 with six rows and rowGap 10 gives originY = 320 - (180 + 50) = 90.
     */
    public final void layoutSlots() {
        if (this.menuImages[0] == null) {
            GraphicsUtil.loadImageSet(this.menuImages, this.menuCount, this.menuPrefix);
        }

        this.slotW = GraphicsUtil.getImageWidth(this.menuImages, this.idxBack);
        this.slotH = GraphicsUtil.getImageHeight(this.menuImages, this.idxBack);
        this.originX = 0;
        this.originY = 320 - (this.slotH * this.rowCount + this.rowGap * (this.rowCount - 1));
        this.panelW = GraphicsUtil.getImageWidth(this.menuImages, this.idxPanel);
        this.panelH = GraphicsUtil.getImageHeight(this.menuImages, this.idxPanel);
        this.panelX = this.originX;
        this.panelY = 320 - (this.panelH * this.rowCount + this.colGap * (this.rowCount - 1));
        this.slotImgW = GraphicsUtil.getImageWidth(this.menuImages, this.idxSlotLeft);
        // The label sheet holds rowCount strips stacked vertically, so one label is the sheet
        // height divided by six; a 180-pixel sheet gives 30-pixel labels.
        this.slotImgH = GraphicsUtil.getImageHeight(this.menuImages, this.idxSlotLeft) / this.rowCount;
        // Labels and highlight bars are centred inside their slot and panel images by halving the
        // size difference.
        this.slotImgX = this.originX + (this.slotW - this.slotImgW) / 2;
        this.slotImgY = this.originY + (this.slotH - this.slotImgH) / 2;
        this.barW = GraphicsUtil.getImageWidth(this.menuImages, this.idxSlotRight);
        this.barH = GraphicsUtil.getImageHeight(this.menuImages, this.idxSlotRight) / this.rowCount;
        this.barX = this.panelX + (this.panelW - this.barW) / 2;
        this.barY = this.panelY + (this.panelH - this.barH) / 2;

        // Same bottom alignment for the five-entry column. Example: slotH 30 and rowGap 10 give
        // 320 - (150 + 40) = 130.
        this.secondOriginX = 320 - (this.slotH * this.colCount + this.rowGap * (this.colCount - 1));
        this.secondOriginY = 320 - (this.panelH * this.colCount + this.colGap * (this.colCount - 1));
        GraphicsUtil.getImageHeight(this.menuImages, this.idxSlotAlt);
        // The label offset reuses slotImgH and barH from the six-entry sheets, so both columns are
        // expected to use labels of the same height.
        this.secondSlotX = this.secondOriginX + (this.slotH - this.slotImgH) / 2;
        GraphicsUtil.getImageHeight(this.menuImages, this.idxSlotTwo);
        this.secondSlotY = this.secondOriginY + (this.panelH - this.barH) / 2;
    }

    /**
     * Paints the six-entry column. Each row clips to its background and draws it, then clips to
     * the label rectangle and draws the label sheet moved up by slotImgH * i, so inside the clip
     * the i-th strip shows. Example: row 2 with slotImgH 30 shifts the sheet up 60 pixels.
     */
    private void drawMainSlots(Graphics g) {
        for (int i = 0; i < this.rowCount; i++) {
            g.setClip(this.originX, this.originY + (this.slotH + this.rowGap) * i, this.slotW, this.slotH);
            GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxBack, this.originX, this.originY + (this.slotH + this.rowGap) * i);
            g.setClip(this.slotImgX, this.slotImgY + (this.slotH + this.rowGap) * i, this.slotImgW, this.slotImgH);
            GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxSlotLeft, this.slotImgX, this.slotImgY + (this.slotH + this.rowGap) * i - this.slotImgH * i);
        }

        // The highlight panel and the matching strip of the idxSlotRight sheet are placed at row
        // tab, two pixels lower, using the panel pitch panelH + colGap.
        g.setClip(this.panelX, this.panelY + (this.panelH + this.colGap) * this.tab + 2, this.panelW, this.panelH);
        GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxPanel, this.panelX, this.panelY + (this.panelH + this.colGap) * this.tab + 2);
        g.setClip(this.barX, this.barY + (this.panelH + this.colGap) * this.tab + 2, this.barW, this.barH);
        GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxSlotRight, this.barX, this.barY + (this.panelH + this.colGap) * this.tab - this.barH * this.tab + 2);
    }

    /**
     * Paints the five-entry column the same way as drawMainSlots, with the idxSlotAlt and
     * idxSlotTwo sheets and the second origins.
     */
    private void drawSideSlots(Graphics g) {
        for (int i = 0; i < this.colCount; i++) {
            g.setClip(this.originX, this.secondOriginX + (this.slotH + this.rowGap) * i, this.slotW, this.slotH);
            GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxBack, this.originX, this.secondOriginX + (this.slotH + this.rowGap) * i);
            g.setClip(this.slotImgX, this.secondSlotX + (this.slotH + this.rowGap) * i, this.slotImgW, this.slotImgH);
            GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxSlotAlt, this.slotImgX, this.secondSlotX + (this.slotH + this.rowGap) * i - this.slotImgH * i);
        }

        g.setClip(this.panelX, this.secondOriginY + (this.panelH + this.colGap) * this.tab + 2, this.panelW, this.panelH);
        GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxPanel, this.panelX, this.secondOriginY + (this.panelH + this.colGap) * this.tab + 2);
        g.setClip(this.barX, this.secondSlotY + (this.panelH + this.colGap) * this.tab + 2, this.barW, this.barH);
        GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxSlotTwo, this.barX, this.secondSlotY + (this.panelH + this.colGap) * this.tab - this.barH * this.tab + 2);

        // When the quit popup is open, the header box and two page icons are drawn, then a clip 16
        // pixels high shows part of the idxSlotTwo sheet. The full-screen clip is restored
        // afterwards for later drawing.
        if (showPopup) {
            drawBar(g);
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.pageImages[this.idxIconA], 95, 200, 40);
            g.drawImage(this.pageImages[this.idxIconB], 145, 200, 36);
            g.setClip(0, 129, 240, 16);
            g.drawImage(this.menuImages[this.idxSlotTwo], 120, 160, 33);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Chooses the column menu for mode 1 or 2; other modes draw no column here.
     */
    private void drawPage(Graphics g) {
        if (mode == 1) {
            drawMainSlots(g);
        } else if (mode == 2) {
            drawSideSlots(g);
        }
    }

    /**
     * Loads pageImages once, detected by a null first entry, then places every tab-page element
     * from image sizes and from tab. Boxes are built from one quarter image mirrored into four, so
     * a box is twice the quarter size. Example: a 100 by 120 frame quarter gives frameX = (240 -
     * 200) / 2 = 20 and frameY = (320 - 240) / 2 = 40.
     */
    public final void layoutPanels() {
        if (this.pageImages[0] == null) {
            GraphicsUtil.loadImageSet(this.pageImages, this.pageCount, this.optionPrefix);
        }

        this.slotOriginX = GraphicsUtil.getImageWidth(this.pageImages, this.idxFrame);
        this.slotOriginY = GraphicsUtil.getImageHeight(this.pageImages, this.idxFrame);
        this.frameX = (240 - this.slotOriginX * 2) / 2;
        this.frameY = (320 - this.slotOriginY * 2) / 2;
        this.topW = GraphicsUtil.getImageWidth(this.pageImages, this.idxTop);
        this.topH = GraphicsUtil.getImageHeight(this.pageImages, this.idxTop);
        this.topX = this.frameX + this.topW / 3 * 2;
        this.topY = this.frameY + this.topH / 2;
        this.sideW = GraphicsUtil.getImageWidth(this.pageImages, this.idxMid);
        this.sideH = GraphicsUtil.getImageHeight(this.pageImages, this.idxMid);
        cellW = GraphicsUtil.getImageWidth(this.pageImages, this.idxGridBg);
        cellH = GraphicsUtil.getImageHeight(this.pageImages, this.idxGridBg);
        gridX = this.frameX + cellW / 2;
        gridY = this.frameY + cellH / 2;
        this.cellSpacingX = cellW;
        // The stat-row column differs per tab: three rows on tab 0 and four rows beside the
        // equipped grid on tab 1. For other tabs sideX, sideY, sideGap and sideCount keep the
        // values of the previous layout.
        switch (tab) {
            case 0:
                this.sideX = this.frameX + this.topW * 4;
                this.sideY = this.frameY + this.topH;
                this.sideGap = (byte) (this.sideH * 2);
                this.sideCount = 3;
                break;
            case 1:
                this.sideX = gridX + cellW * 2 + this.cellSpacingX + this.sideW / 2 + this.sideH;
                this.sideY = gridY + cellH - this.sideH / 2;
                this.sideGap = (byte) (this.sideH * 2);
                this.sideCount = 4;
        }
        this.sideAltX = this.topX + this.sideW / 2;
        this.sideAltY = this.topY + this.topH * 2;
        this.cornerW = GraphicsUtil.getImageWidth(this.pageImages, this.idxSide);
        this.cornerH = GraphicsUtil.getImageHeight(this.pageImages, this.idxSide);
        this.cornerX = this.topX;
        this.cornerY = this.sideAltY + this.sideH * 2;
        this.rowW = GraphicsUtil.getImageWidth(this.pageImages, this.idxCorner);
        this.rowH = GraphicsUtil.getImageHeight(this.pageImages, this.idxCorner);
        this.rowX = this.cornerX + this.rowW * 2;
        this.rowY = this.cornerY + this.rowH / 3 * 2;
        this.headerW = GraphicsUtil.getImageWidth(this.pageImages, this.idxHeader);
        this.headerH = GraphicsUtil.getImageHeight(this.pageImages, this.idxHeader);
        // Header, footer and info boxes are centred horizontally in the frame by halving the
        // difference between the frame width and the box width. The info box starts just under the
        // equipped grid, gridRows cell pitches below gridY.
        this.headerX = this.frameX + (this.slotOriginX * 2 - this.headerW * 2) / 2;
        this.headerY = this.frameY + (this.slotOriginY * 2 - this.headerH * 2) / 2;
        this.footW = GraphicsUtil.getImageWidth(this.pageImages, this.idxFooter);
        this.footH = GraphicsUtil.getImageHeight(this.pageImages, this.idxFooter);
        this.footX = this.frameX + (this.slotOriginX * 2 - this.footW * 2) / 2;
        this.footY = this.frameY + this.footH / 2;
        this.infoW = GraphicsUtil.getImageWidth(this.pageImages, this.idxInfo);
        this.infoH = GraphicsUtil.getImageHeight(this.pageImages, this.idxInfo);
        this.infoX = this.frameX + (this.slotOriginX * 2 - this.infoW * 2) / 2;
        this.infoY = gridY + (cellH + this.cellSpacingY) * this.gridRows;
        itemW = GraphicsUtil.getImageWidth(this.pageImages, this.idxCell);
        itemH = GraphicsUtil.getImageHeight(this.pageImages, this.idxCell);
        itemX = this.infoX + 10;
        this.detailX = this.frameX + (this.slotOriginX * 2 - this.barW) / 2;
        this.detailY = this.frameY + this.barH;
        // Bag items sit centred in the info box on tabs 1 and 2 and below the detail bar on tab 3;
        // other tabs keep the previous itemY.
        switch (this.tab) {
            case 1:
            case 2:
                itemY = this.infoY + (this.infoH - itemH + this.itemGap * 2) / 2;
                break;
            case 3:
                itemY = this.detailY + itemH;
        }
        this.cursorW = GraphicsUtil.getImageWidth(this.pageImages, this.idxCursor);
        this.cursorH = GraphicsUtil.getImageHeight(this.pageImages, this.idxCursor);
        // Cursor images are placed three pixels up and left of the cell they frame, for both the
        // bag grid and the equipped grid.
        this.cursorX = itemX - 3;
        this.cursorY = itemY - 3;
        this.gridCurX = gridX - 3;
        this.gridCurY = gridY - 3;
        this.tagW = GraphicsUtil.getImageWidth(this.pageImages, this.idxTag);
        this.tagH = GraphicsUtil.getImageHeight(this.pageImages, this.idxTag);
        this.tagX = this.infoX + this.infoW * 2 - this.tagW - this.tagW / 2;
        this.tagY = this.infoY + this.tagH;
        this.tagAltY = this.infoY + this.infoH * 2 - this.tagH * 2;
        this.selW = GraphicsUtil.getImageWidth(this.pageImages, this.idxSelect);
        this.selH = GraphicsUtil.getImageHeight(this.pageImages, this.idxSelect);
        this.selX = this.tagX;
        this.selY = this.infoY + (this.infoH * 2 - this.selH * 2) / 2;
        this.markW = GraphicsUtil.getImageWidth(this.pageImages, this.idxVBar);
        // Stacked-strip sheets are split by their counts: the idxVBar sheet into markCount strips,
        // idxHBar into bannerCount, idxLBar into ribbonCount, idxRBar into knobCount and idxMarker
        // into statCount.
        this.markH = GraphicsUtil.getImageHeight(this.pageImages, this.idxVBar) / this.markCount;
        this.markX = this.sideX - this.markW + 1;
        this.markY = this.frameY + this.markH * 3 / 2;
        this.markAltX = this.sideAltX - this.markW + 1;
        this.markAltY = this.topY + this.topH * 2 - this.markH / 2;
        this.bannerW = GraphicsUtil.getImageWidth(this.pageImages, this.idxHBar);
        this.bannerH = GraphicsUtil.getImageHeight(this.pageImages, this.idxHBar) / this.bannerCount;
        this.bannerX = this.cornerX + (this.cornerW * 2 - this.bannerW) / 2;
        this.bannerY = this.rowY;
        this.ribbonW = GraphicsUtil.getImageWidth(this.pageImages, this.idxLBar);
        this.ribbonH = GraphicsUtil.getImageHeight(this.pageImages, this.idxLBar) / this.ribbonCount;
        this.ribbonX = this.cornerX + (this.cornerW * 2 - this.ribbonW) / 2;
        this.ribbonY = this.bannerY + (this.bannerH + this.cellGap) * this.bannerCount;
        this.knobW = GraphicsUtil.getImageWidth(this.pageImages, this.idxRBar);
        this.knobH = GraphicsUtil.getImageHeight(this.pageImages, this.idxRBar) / this.knobCount;
        this.knobX = this.sideX - this.knobW + 1;
        this.knobY = this.sideY - this.knobH / 2;
        this.statW = GraphicsUtil.getImageWidth(this.pageImages, this.idxMarker);
        this.statH = GraphicsUtil.getImageHeight(this.pageImages, this.idxMarker) / this.statCount;
        this.statX = this.headerX + (this.headerW * 2 - this.statW) / 2;
        this.statY = this.headerY + this.statH;
        // statStep is half a stat strip and spaces the option rows in the detail box, so each row
        // is 1.5 strip heights below the last.
        this.statStep = (byte) ((byte) this.statH / 2);
        this.iconAW = GraphicsUtil.getImageWidth(this.pageImages, this.idxIconA);
        this.iconAH = GraphicsUtil.getImageHeight(this.pageImages, this.idxIconA);
        this.iconAX = this.frameX + this.iconAW / 3;
        // Both page icons sit at the bottom of the frame, half an icon height above its lower
        // edge, one near the left and one near the right.
        this.iconAY = this.frameY + this.slotOriginY * 2 - this.iconAH - this.iconAH / 2;
        this.iconBW = GraphicsUtil.getImageWidth(this.pageImages, this.idxIconB);
        this.iconBH = GraphicsUtil.getImageHeight(this.pageImages, this.idxIconB);
        this.iconBX = this.frameX + this.slotOriginX * 2 - this.iconBW - this.iconBW / 3;
        this.iconBY = this.frameY + this.slotOriginY * 2 - this.iconBH - this.iconBH / 2;
        this.portraitW = GraphicsUtil.getImageWidth(this.pageImages, this.idxPortrait);
        this.portraitH = GraphicsUtil.getImageHeight(this.pageImages, this.idxPortrait);
        this.portraitX = itemX + (itemW + this.itemGap) * 1;
        // The portrait is centred vertically in the space between the bottom of the footer box and
        // the top of the info box, then moved down five pixels.
        this.portraitY = this.infoY - (this.infoY - (this.footY + this.footH)) / 2 + 5;
        this.goldW = GraphicsUtil.getImageWidth(this.pageImages, this.idxGold);
        this.goldH = GraphicsUtil.getImageHeight(this.pageImages, this.idxGold);
        this.goldX = itemX + itemW + this.goldW / 4;
        this.goldY = itemY + (itemH - this.goldH) / 2;
        GraphicsUtil.getImageWidth(this.pageImages, this.idxNote);
        this.noteH = GraphicsUtil.getImageHeight(this.pageImages, this.idxNote);
        this.equipW = GraphicsUtil.getImageWidth(this.pageImages, this.idxEquip1);
        this.equipH = GraphicsUtil.getImageHeight(this.pageImages, this.idxEquip1);
        this.equipX = itemX + (itemW - this.equipW) / 2;
        // The four equipment rows share itemX and step by itemH + rowPad, matching the tab-3 list
        // rows that drawGridSlots and drawCursor use.
        this.equipY = itemY + (itemH - this.equipH) / 2 + (itemH + this.rowPad) * 0;
        this.equip2W = GraphicsUtil.getImageWidth(this.pageImages, this.idxEquip2);
        this.equip2H = GraphicsUtil.getImageHeight(this.pageImages, this.idxEquip2);
        this.equip2X = itemX + (itemW - this.equip2W) / 2;
        this.equip2Y = itemY + (itemH - this.equip2H) / 2 + (itemH + this.rowPad) * 1;
        this.equip3W = GraphicsUtil.getImageWidth(this.pageImages, this.idxEquip3);
        this.equip3H = GraphicsUtil.getImageHeight(this.pageImages, this.idxEquip3);
        this.equip3X = itemX + (itemW - this.equip3W) / 2;
        this.equip3Y = itemY + (itemH - this.equip3H) / 2 + (itemH + this.rowPad) * 2;
        this.equip4W = GraphicsUtil.getImageWidth(this.pageImages, this.idxEquip4);
        this.equip4H = GraphicsUtil.getImageHeight(this.pageImages, this.idxEquip4);
        this.equip4X = itemX + (itemW - this.equip4W) / 2;
        this.equip4Y = itemY + (itemH - this.equip4H) / 2 + (itemH + this.rowPad) * 3;
        this.itemIconW = GraphicsUtil.getImageWidth(this.pageImages, this.idxItemIcon);
        // The counter sheet used for numbers is split into 11 strips of equal height.
        this.itemIconH = GraphicsUtil.getImageHeight(this.pageImages, this.idxItemIcon) / 11;
        this.badgeW = GraphicsUtil.getImageWidth(this.pageImages, this.idxBadge);
        this.badgeH = GraphicsUtil.getImageHeight(this.pageImages, this.idxBadge);
        // The badge sits at the bottom of the top box on tab 0 and beside the frame's left edge on
        // tab 1; other tabs keep the previous position.
        switch (this.tab) {
            case 0:
                this.badgeX = this.topX + (this.topW * 2 - this.badgeW) / 2;
                this.badgeY = this.topY + this.topH * 2 - this.badgeH;
                break;
            case 1:
                this.badgeX = this.frameX + this.badgeW - 5;
                this.badgeY = this.frameY + (this.infoY - this.frameY - this.badgeW) / 2;
        }
        // Resets the tab-4 text scroll so its first line rests five pixels below the detail bar.
        this.listTop = this.detailY + this.barH + 5;
        this.listX = this.frameX + 10;
        this.listCursor = this.listTop;
        this.listW = this.slotOriginX * 2;
        this.listEnd = (byte) this.listTop;
    }

    /**
     * Paints the page frame as four copies of one quarter: the plain image at the top left and
     * transformed copies, codes 1, 2 and 3, at the other three corners.
     */
    private void drawTopPanel(Graphics g) {
        g.setClip(this.frameX, this.frameY, this.slotOriginX * 2, this.slotOriginY * 2);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxFrame, this.frameX, this.frameY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxFrame, 0, 0, this.slotOriginX, this.slotOriginY, 1, this.frameX, this.frameY + this.slotOriginY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxFrame, 0, 0, this.slotOriginX, this.slotOriginY, 2, this.frameX + this.slotOriginX, this.frameY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxFrame, 0, 0, this.slotOriginX, this.slotOriginY, 3, this.frameX + this.slotOriginX, this.frameY + this.slotOriginY);
    }

    /**
     * Same four-quarter construction for the top box on tab 0.
     */
    private void drawSecondPanel(Graphics g) {
        g.setClip(this.topX, this.topY, this.topW * 2, this.topH * 2);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxTop, this.topX, this.topY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTop, 0, 0, this.topW, this.topH, 1, this.topX, this.topY + this.topH);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTop, 0, 0, this.topW, this.topH, 2, this.topX + this.topW, this.topY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTop, 0, 0, this.topW, this.topH, 3, this.topX + this.topW, this.topY + this.topH);
    }

    /**
     * One clip covers the whole column of stat rows, and each row is drawn a pitch of sideH +
     * sideGap lower. Tab 0 adds one extra row at the alternate position.
     */
    private void drawRowList(Graphics g) {
        g.setClip(this.sideX, this.sideY, this.sideW, (this.sideH + this.sideGap) * this.sideCount);
        for (byte i = 0; i < this.sideCount; i = (byte) (i + 1)) {
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxMid, this.sideX, this.sideY + (this.sideH + this.sideGap) * i);
        }
        if (this.tab == 0) {
            g.setClip(this.sideAltX, this.sideAltY, this.sideW, this.sideH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxMid, this.sideAltX, this.sideAltY);
        }
    }

    /**
     * Four-quarter construction for the box holding the stat column of tab 0.
     */
    private void drawFrameRow(Graphics g) {
        g.setClip(this.cornerX, this.cornerY, this.cornerW * 2, this.cornerH * 2);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSide, this.cornerX, this.cornerY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSide, 0, 0, this.cornerW, this.cornerH, 1, this.cornerX, this.cornerY + this.cornerH);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSide, 0, 0, this.cornerW, this.cornerH, 2, this.cornerX + this.cornerW, this.cornerY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSide, 0, 0, this.cornerW, this.cornerH, 3, this.cornerX + this.cornerW, this.cornerY + this.cornerH);
    }

    /**
     * Each of the cellCount rows is built from the corner image and a copy with transform 2 to its
     * right, under a clip one row high.
     */
    private void drawSideColumn(Graphics g) {
        for (byte i = 0; i < this.cellCount; i = (byte) (i + 1)) {
            g.setClip(this.rowX, this.rowY + (this.rowH + this.cellGap) * i, this.rowW * 2, this.rowH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCorner, this.rowX, this.rowY + (this.rowH + this.cellGap) * i);
            GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxCorner, 0, 0, this.rowW, this.rowH, 2, this.rowX + this.rowW, this.rowY + (this.rowH + this.cellGap) * i);
        }
    }

    /**
     * Paints the 2 by 3 equipped-grid backgrounds, stepping columns by cellW + cellSpacingX and
     * rows by cellH + cellSpacingY.
     */
    private void drawGrid(Graphics g) {
        g.setClip(gridX, gridY, (cellW + this.cellSpacingX) * this.gridCols, (cellH + this.cellSpacingY) * this.gridRows);
        for (int i = 0; i < this.gridCols; i++) {
            for (int j = 0; j < this.gridRows; j++) {
                GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxGridBg, gridX + (cellW + this.cellSpacingX) * i, gridY + (cellH + this.cellSpacingY) * j);
            }
        }
    }

    /**
     * Four-quarter construction for the header box, used as the backdrop of option boxes, dialogs
     * and the quit popup.
     */
    private void drawBar(Graphics g) {
        g.setClip(this.headerX, this.headerY, this.headerW * 2, this.headerH * 2);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxHeader, this.headerX, this.headerY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxHeader, 0, 0, this.headerW, this.headerH, 1, this.headerX, this.headerY + this.headerH);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxHeader, 0, 0, this.headerW, this.headerH, 2, this.headerX + this.headerW, this.headerY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxHeader, 0, 0, this.headerW, this.headerH, 3, this.headerX + this.headerW, this.headerY + this.headerH);
    }

    /**
     * Paints the footer box and, when the selected tab-2 item exists, its name and description
     * scrolling inside a fixed 140 by 47 window.
     */
    private void drawInfoFrame(Graphics g) {
        g.setClip(this.footX, this.footY, this.footW * 2, this.footH * 2);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxFooter, this.footX, this.footY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxFooter, 0, 0, this.footW, this.footH, 1, this.footX, this.footY + this.footH);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxFooter, 0, 0, this.footW, this.footH, 2, this.footX + this.footW, this.footY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxFooter, 0, 0, this.footW, this.footH, 3, this.footX + this.footW, this.footY + this.footH);
        // selSlot here indexes getItems, the list that setY fills on tab 2.
        if (session.hero.getItems()[GameMenuCanvas.this.selSlot] != null) {
            String description = new StringBuffer(String.valueOf(Item.getName(session.hero.getItems()[GameMenuCanvas.this.selSlot].type))).append(": ").append(Item.getDescription(session.hero.getItems()[GameMenuCanvas.this.selSlot].type)).toString();
            g.setClip(50, 75, 140, 47);
            g.setColor(15641292);
            // scrolls the description text leftwards, wrapping back to the right edge
            GameMenuCanvas.this.scrollX -= 2;
            // The text restarts at 190, the right edge of the 50..190 clip, once its estimated
            // right end passes the left edge. Example: 10 characters with charLarge 12 restart
            // when scrollX drops below -70.
            if (GameMenuCanvas.this.scrollX < 50 - description.length() * Config.charLarge) {
                GameMenuCanvas.this.scrollX = 190;
            }
            g.drawString(description, GameMenuCanvas.this.scrollX, 95, 20);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Four-quarter construction for the info box that holds the bag grid.
     */
    private void drawPanelSlots(Graphics g) {
        g.setClip(this.infoX, this.infoY, this.infoW * 2, this.infoH * 2);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxInfo, this.infoX, this.infoY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxInfo, 0, 0, this.infoW, this.infoH, 1, this.infoX, this.infoY + this.infoH);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxInfo, 0, 0, this.infoW, this.infoH, 2, this.infoX + this.infoW, this.infoY);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxInfo, 0, 0, this.infoW, this.infoH, 3, this.infoX + this.infoW, this.infoY + this.infoH);
    }

    /**
     * Tabs 1 and 2 paint the 4 by 2 bag cells; tab 3 paints one column of visibleRows cells spaced
     * by rowPad.
     */
    private void drawGridSlots(Graphics g) {
        switch (tab) {
            case 1:
            case 2:
                g.setClip(itemX, itemY, (itemW + this.itemGap) * this.itemCols, (itemH + this.itemGap) * this.itemRows);
                for (int i = 0; i < this.itemCols; i++) {
                    for (int j = 0; j < this.itemRows; j++) {
                        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCell, itemX + (itemW + this.itemGap) * i, itemY + (itemH + this.itemGap) * j);
                    }
                }
                break;
            case 3:
                g.setClip(itemX, itemY, itemW, (itemH + this.rowPad) * this.visibleRows);
                for (int i = 0; i < this.visibleRows; i++) {
                    GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCell, itemX, itemY + (itemH + this.rowPad) * i);
                }
        }
    }

    /**
     * Places the cursor by tab and list. In the bag grid it steps by cursorW - 1 per column and
     * cursorH - 1 per row; in the equipped grid it uses the cell pitch; on tab 3 it moves down by
     * listIdx rows.
     */
    private void drawCursor(Graphics g) {
        switch (tab) {
            case 1:
            case 2:
                switch (listMode) {
                    case 0:
                        g.setClip(this.cursorX + (this.cursorW - 1) * this.cursorColX, this.cursorY + (this.cursorH - 1) * this.cursorRowY, this.cursorW, this.cursorH);
                        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCursor, this.cursorX + (this.cursorW - 1) * this.cursorColX, this.cursorY + (this.cursorH - 1) * this.cursorRowY);
                        break;
                    case 1:
                        g.setClip(this.gridCurX + (cellW + this.cellSpacingX) * gridColIdx, this.gridCurY + (cellH + this.cellSpacingY) * gridRowIdx, this.cursorW, this.cursorH);
                        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCursor, this.gridCurX + (cellW + this.cellSpacingX) * gridColIdx, this.gridCurY + (cellH + this.cellSpacingY) * gridRowIdx);
                }
                break;
            case 3:
                g.setClip(this.cursorX, this.cursorY + (itemH + this.rowPad) * this.listIdx, this.cursorW, this.cursorH);
                GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCursor, this.cursorX, this.cursorY + (itemH + this.rowPad) * this.listIdx);
        }
    }

    /**
     * Paints the two tag images beside the info box: one plain at tagY and one with transform 1 at
     * tagAltY.
     */
    private void drawSelect(Graphics g) {
        g.setClip(this.tagX, this.tagY, this.tagW, this.tagH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxTag, this.tagX, this.tagY);
        g.setClip(this.tagX, this.tagAltY, this.tagW, this.tagH);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 1, this.tagX, this.tagAltY);
    }

    /**
     * Draws the tags, then a scroll indicator whose two halves move with pageIdx. Under hasTop
     * there are two positions, under hasMid three (top, half a selH lower and a full selH lower);
     * with neither flag it is drawn in one fixed spread.
     */
    private void drawPointer(Graphics g) {
        drawSelect(g);
        if (this.hasTop) {
            switch (this.pageIdx) {
                case 0:
                    g.setClip(this.selX, this.selY, this.selW, this.selH * 2);
                    GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSelect, this.selX, this.selY);
                    GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSelect, 0, 0, this.selW, this.selH, 1, this.selX, this.selY + 2);
                    break;
                case 1:
                    g.setClip(this.selX, this.selY, this.selW, this.selH * 2);
                    GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSelect, this.selX, this.selY + this.selH - 2);
                    GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSelect, 0, 0, this.selW, this.selH, 1, this.selX, this.selY + this.selH);
            }
        } else if (this.hasMid) {
            switch (this.pageIdx) {
                case 0:
                    g.setClip(this.selX, this.selY, this.selW, this.selH * 2);
                    GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSelect, this.selX, this.selY);
                    GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSelect, 0, 0, this.selW, this.selH, 1, this.selX, this.selY + 2);
                    break;
                case 1:
                    g.setClip(this.selX, this.selY, this.selW, this.selH * 2);
                    GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSelect, this.selX, this.selY + (this.selH / 2 - 2));
                    GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSelect, 0, 0, this.selW, this.selH, 1, this.selX, this.selY + this.selH / 2);
                    break;
                case 2:
                    g.setClip(this.selX, this.selY, this.selW, this.selH * 2);
                    GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSelect, this.selX, this.selY + this.selH - 2);
                    GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSelect, 0, 0, this.selW, this.selH, 1, this.selX, this.selY + this.selH);
            }
        } else {
            g.setClip(this.selX, this.selY, this.selW, this.selH * 2);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxSelect, this.selX, this.selY);
            GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxSelect, 0, 0, this.selW, this.selH, 1, this.selX, this.selY + this.selH);
        }
    }

    /**
     * Draws the first markCount - 1 strips of the idxVBar sheet down the stat column, then the
     * last strip at the alternate mark position.
     */
    private void drawStack(Graphics g) {
        for (int i = 0; i < this.markCount - 1; i++) {
            g.setClip(this.markX, this.markY + (this.markH + this.markGap) * i, this.markW, this.markH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxVBar, this.markX, this.markY + (this.markH + this.markGap) * i - this.markH * i);
        }
        g.setClip(this.markAltX, this.markAltY, this.markW, this.markH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxVBar, this.markAltX, this.markAltY - this.markH * (this.markCount - 1));
    }

    /**
     * The banner, ribbon and knob stacks all use the strip trick: row i clips to one strip and
     * shifts its sheet up by the strip height times i.
     */
    private void drawLeftStack(Graphics g) {
        for (byte i = 0; i < this.bannerCount; i = (byte) (i + 1)) {
            g.setClip(this.bannerX, this.bannerY + (this.bannerH + this.cellGap) * i, this.bannerW, this.bannerH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxHBar, this.bannerX, this.bannerY + (this.bannerH + this.cellGap) * i - this.bannerH * i);
        }
    }

    private void drawMiddleStack(Graphics g) {
        for (byte i = 0; i < this.ribbonCount; i = (byte) (i + 1)) {
            g.setClip(this.ribbonX, this.ribbonY + (this.ribbonH + this.cellGap) * i, this.ribbonW, this.ribbonH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxLBar, this.ribbonX, this.ribbonY + (this.ribbonH + this.cellGap) * i - this.ribbonH * i);
        }
    }

    private void drawRightStack(Graphics g) {
        for (byte i = 0; i < this.knobCount; i = (byte) (i + 1)) {
            g.setClip(this.knobX, this.knobY + (this.knobH + this.knobGap) * i, this.knobW, this.knobH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxRBar, this.knobX, this.knobY + (this.knobH + this.knobGap) * i - this.knobH * i);
        }
    }

    /**
     * Draws strip cellIndex of the marker sheet in option row index0, so a row can show a
     * different frame from its position.
     */
    private void drawStatRow(Graphics g, int index0, int cellIndex) {
        g.setClip(this.statX, this.statY + (this.statH + this.statStep) * index0, this.statW, this.statH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxMarker, this.statX, this.statY + (this.statH + this.statStep) * index0 - this.statH * cellIndex);
    }

    /**
     * With an option box or dialog open, the icon moves to sit beside the header box. The y
     * expression simplifies to headerY + 2 * headerH - iconAH - 4, four pixels above the header's
     * bottom edge; otherwise the icon stays at its layout position.
     */
    private void drawPortraitBox(Graphics g) {
        int x = this.iconAX + this.headerX - this.iconAW - this.iconAW / 2;
        int y = this.iconAY - (this.iconAY - this.headerY - this.headerH * 2) - this.iconAH - 4;
        if (detailOpen == 1 || dialogOpen == 1) {
            g.setClip(x, y, this.iconAW, this.iconAH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxIconA, x, y);
        } else {
            g.setClip(this.iconAX, this.iconAY, this.iconAW, this.iconAH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxIconA, this.iconAX, this.iconAY);
        }
    }

    /**
     * Same move as drawPortraitBox for the second icon, whose x goes one icon width plus six
     * pixels left.
     */
    private void drawNameBox(Graphics g) {
        int x = this.iconBX - this.iconBW - 6;
        int y = this.iconBY - (this.iconBY - this.headerY - this.headerH * 2) - this.iconBH - 4;
        if (detailOpen == 1 || dialogOpen == 1) {
            g.setClip(x, y, this.iconBW, this.iconBH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxIconB, x, y);
        } else {
            g.setClip(this.iconBX, this.iconBY, this.iconBW, this.iconBH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxIconB, this.iconBX, this.iconBY);
        }
    }

    /**
     * The idxStatOn, idxStatUp, idxStatDown, idxStatMid and idxStatAlt helpers paint one option
     * label in row index of the detail box, sharing the statY + (statH + statStep) * index pitch.
     */
    private void drawEquipIcon(Graphics g, int index) {
        g.setClip(this.statX, this.statY + (this.statH + this.statStep) * index, this.statW, this.statH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxStatOn, this.statX, this.statY + (this.statH + this.statStep) * index);
    }

    private void drawOnIcon(Graphics g, int index) {
        g.setClip(this.statX, this.statY + (this.statH + this.statStep) * index, this.statW, this.statH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxStatUp, this.statX, this.statY + (this.statH + this.statStep) * index);
    }

    private void drawPowIcon(Graphics g, int index) {
        g.setClip(this.statX, this.statY + (this.statH + this.statStep) * index, this.statW, this.statH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxStatDown, this.statX, this.statY + (this.statH + this.statStep) * index);
    }

    /**
     * The idxStatMid sheet holds several labels; cellIndex selects the strip, as in drawStatRow.
     */
    private void drawHoldIcon(Graphics g, int index, int cellIndex) {
        g.setClip(this.statX, this.statY + (this.statH + this.statStep) * index, this.statW, this.statH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxStatMid, this.statX, this.statY + (this.statH + this.statStep) * index - this.statH * cellIndex);
    }

    private void drawSpIcon(Graphics g, int index) {
        g.setClip(this.statX, this.statY + (this.statH + this.statStep) * index, this.statW, this.statH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxStatAlt, this.statX, this.statY + (this.statH + this.statStep) * index);
    }

    private void drawCoin(Graphics g) {
        g.setClip(this.portraitX, this.portraitY, this.portraitW, this.portraitH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxPortrait, this.portraitX, this.portraitY);
    }

    /**
     * Draws the marker beside equipment row index, stepping by the same itemH + rowPad pitch as
     * the rows.
     */
    private void drawNoteLine(Graphics g, int index) {
        g.setClip(this.goldX, this.goldY + (itemH + this.rowPad) * index, this.goldW, this.goldH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxGold, this.goldX, this.goldY + (itemH + this.rowPad) * index);
    }

    /**
     * The counter position is fixed on screen, 36 pixels per row from y 104, rather than derived
     * from the layout.
     */
    private void drawNoteValue(Graphics g, int index) {
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, 112, 104 + index * 36, GameMenuCanvas.this.session.hero.getElements()[index]);
    }

    /**
     * Each equipment row is drawn only while its element count is above zero, so empty rows leave
     * the cell background bare.
     */
    private void drawEquipOne(Graphics g) {
        if (session.hero.getElements()[0] > 0) {
            g.setClip(this.equipX, this.equipY, this.equipW, this.equipH);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxEquip1, this.equipX, this.equipY);
            drawNoteLine(g, 0);
            drawNoteValue(g, 0);
        }
    }

    private void drawEquipTwo(Graphics g) {
        if (session.hero.getElements()[1] > 0) {
            g.setClip(this.equip2X, this.equip2Y, this.equip2W, this.equip2H);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxEquip2, this.equip2X, this.equip2Y);
            drawNoteLine(g, 1);
            drawNoteValue(g, 1);
        }
    }

    private void drawEquipThree(Graphics g) {
        if (session.hero.getElements()[2] > 0) {
            g.setClip(this.equip3X, this.equip3Y, this.equip3W, this.equip3H);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxEquip3, this.equip3X, this.equip3Y);
            drawNoteLine(g, 2);
            drawNoteValue(g, 2);
        }
    }

    private void drawEquipFour(Graphics g) {
        if (session.hero.getElements()[3] > 0) {
            g.setClip(this.equip4X, this.equip4Y, this.equip4W, this.equip4H);
            GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxEquip4, this.equip4X, this.equip4Y);
            drawNoteLine(g, 3);
            drawNoteValue(g, 3);
        }
    }

    private void drawEquipAll(Graphics g) {
        drawEquipOne(g);
        drawEquipTwo(g);
        drawEquipThree(g);
        drawEquipFour(g);
    }

    private void drawBadge(Graphics g) {
        g.setClip(this.badgeX, this.badgeY, this.badgeW, this.badgeH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxBadge, this.badgeX, this.badgeY);
    }

    /**
     * Fills a bar three stat widths wide and a quarter stat height tall across the option row
     * picked by option, as the highlight of the current choice.
     */
    private void drawDragGhost(Graphics g) {
        if (detailOpen == 1) {
            g.setClip(0, 0, 240, 240);
            int ghostW = this.statW * 3;
            int ghostH = this.statH / 4;
            int ghostX = this.headerX + (this.headerW * 2 - ghostW) / 2;
            int ghostY = this.statY + (this.statH + ghostH) / 3;
            g.setClip(ghostX, ghostY + (this.statH + this.statStep) * option, ghostW, ghostH);
            g.setColor(65280);
            g.fillRect(ghostX, ghostY + (this.statH + this.statStep) * option, ghostW, ghostH);
        }
    }

    /**
     * Tabs 3 and 4 draw strip tab of the idxSlotRight sheet as the page heading, using the same
     * strip shift as the column menus.
     */
    private void drawDetailTab(Graphics g) {
        switch (tab) {
            case 3:
                g.setClip(this.detailX, this.detailY, this.barW, this.barH);
                GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxSlotRight, this.detailX, this.detailY - this.barH * tab);
                break;
            case 4:
                g.setClip(this.detailX, this.detailY, this.barW, this.barH);
                GraphicsUtil.drawImageSlot(g, this.menuImages, this.idxSlotRight, this.detailX, this.detailY - this.barH * tab);
        }
    }

    /**
     * Chooses the option labels shown in the open detail box: four for a bag item on tab 1, three
     * for an equipped item on tab 1 and for tab 2, and two for tab 3. These counts match
     * optionCount in handleConfirmKey.
     */
    private void drawDetailItems(Graphics g) {
        if (detailOpen == 1) {
            switch (tab) {
                case 1:
                    switch (listMode) {
                        case 0:
                            this.drawEquipIcon(g, 0);
                            this.drawStatRow(g, 1, 0);
                            this.drawPowIcon(g, 2);
                            this.drawSpIcon(g, 3);
                            break;
                        case 1:
                            this.drawOnIcon(g, 0);
                            this.drawStatRow(g, 1, 0);
                            this.drawPowIcon(g, 2);
                    }
                    break;
                case 2:
                    this.drawHoldIcon(g, 0, 0);
                    this.drawHoldIcon(g, 1, 1);
                    this.drawSpIcon(g, 2);
                    break;
                case 3:
                    this.drawHoldIcon(g, 0, 1);
                    this.drawPowIcon(g, 1);
            }
        }
    }

    /**
     * Draws the socketing dialog: a cell centred under the header box, tag arrows on both sides
     * (transforms 4 and 5) and the image of the item at selTarget centred at 120, 147. selTarget
     * must be a real slot, which handleConfirmKey checks before it opens this dialog.
     */
    private void drawCompare(Graphics g) {
        int fromItemW = headerX + (headerW * 2 - itemW) / 2;
        int fromItemH = headerY + (headerH - itemH);
        g.setClip(fromItemW, fromItemH, itemW, itemH);
        GraphicsUtil.drawImageSlot(g, this.pageImages, this.idxCell, fromItemW, fromItemH);
        int fromItemY = fromItemW - this.tagW * 2;
        int fromTagX = fromItemW + itemW + this.tagW;
        int fromTagY = fromItemH + (itemH - this.tagH) / 2;
        g.setClip(fromItemY, fromTagY, this.tagW, this.tagH * 2);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 4, fromItemY, fromTagY);
        g.setClip(fromTagX, fromTagY, this.tagW, this.tagH * 2);
        GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 5, fromTagX, fromTagY);
        g.setClip(0, 0, 240, 320);
        g.drawImage(Item.getImage(GameMenuCanvas.this.session.hero.getItems()[selTarget].type), 120, 147, 3);
    }

    /**
     * Draws the scroll arrows for the tab-4 text. When listCursor sits at listEnd only the
     * transform-1 arrow appears, and only if the text is longer than listVisible; at slotLimit
     * only the transform-2 arrow appears; in between both do.
     */
    private void drawSlotCompare(Graphics g) {
        int fromItemW = this.detailX + this.tagW;
        int fromItemY = fromItemW + this.tagW * 2;
        int fromTagX = this.detailX + this.tagW * 2;
        int fromTagY = fromTagX;
        int fromTagW = this.frameY + this.slotOriginY * 2 - this.tagH * 3;
        if (this.listCursor == this.listEnd) {
            if (GameMenuCanvas.this.session.quest.state > -1 && Messages.texts[GameMenuCanvas.this.session.quest.state].length > GameMenuCanvas.this.listVisible) {
                g.setClip(fromTagX, fromTagW, this.tagW, this.tagH * 2);
                GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 1, fromTagX, fromTagW);
            }
        } else if (this.listCursor == this.slotLimit()) {
            g.setClip(fromTagY, fromTagW, this.tagW, this.tagH * 2);
            GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 2, fromTagY, fromTagW);
        } else {
            g.setClip(fromItemW, fromTagW, this.tagW, this.tagH * 2);
            GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 2, fromItemW, fromTagW);
            g.setClip(fromItemY, fromTagW, this.tagW, this.tagH * 2);
            GraphicsUtil.drawImageRegion(g, this.pageImages, this.idxTag, 0, 0, this.tagW, this.tagH, 1, fromItemY, fromTagW);
        }
    }

    /**
     * Writes the hero's numbers with the counter sheet. Tab 0 fills the three side rows, the extra
     * row and seven stat rows spaced by rowH + cellGap, tab 1 fills four side rows, and tab 2
     * shows gold beside the portrait.
     */
    private void drawTabItems(Graphics g) {
        switch (tab) {
            case 0:
                this.itemDrawX = this.sideX + this.markW / 3;
                this.itemDrawY = this.sideY - this.itemIconW / 2;
                int fromSideAltX = this.sideAltX + this.markW / 2;
                int fromSideAltY = this.sideAltY - this.itemIconH / 2;
                int fromRowX = this.rowX + (this.rowW * 2 - this.itemIconW * 2) / 2;
                int fromRowY = this.rowY + (this.rowH - this.itemIconH) / 2;
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY, GameMenuCanvas.this.session.hero.hp);
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY + (this.sideH + this.sideGap) * 1, GameMenuCanvas.this.session.hero.mp);
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY + (this.sideH + this.sideGap) * 2, GameMenuCanvas.this.session.hero.rage);
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromSideAltX, fromSideAltY, GameMenuCanvas.this.session.hero.level);
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY, GameMenuCanvas.this.session.hero.getAttackStat());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY + (this.rowH + this.cellGap) * 1, GameMenuCanvas.this.session.hero.getDefenseStat());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY + (this.rowH + this.cellGap) * 2, GameMenuCanvas.this.session.hero.getSpeedStat());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY + (this.rowH + this.cellGap) * 3, GameMenuCanvas.this.session.hero.getLuck());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY + (this.rowH + this.cellGap) * 4, GameMenuCanvas.this.session.hero.getSpeed());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY + (this.rowH + this.cellGap) * 5, GameMenuCanvas.this.session.hero.getAttack());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, fromRowX, fromRowY + (this.rowH + this.cellGap) * 6, GameMenuCanvas.this.session.hero.getDefense());
                break;
            case 1:
                this.itemDrawX = this.sideX + this.markW / 3;
                this.itemDrawY = this.sideY - this.itemIconW / 2;
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY, GameMenuCanvas.this.session.hero.getAttack());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY + (this.sideH + this.sideGap) * 1, GameMenuCanvas.this.session.hero.getDefense());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY + (this.sideH + this.sideGap) * 2, GameMenuCanvas.this.session.hero.getHitRate());
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY + (this.sideH + this.sideGap) * 3, GameMenuCanvas.this.session.hero.getEvadeRate());
                break;
            case 2:
                this.itemDrawX = this.portraitX + this.portraitW + 5;
                this.itemDrawY = this.portraitY + (this.portraitH - this.itemIconH) / 2;
                GraphicsUtil.drawCounter(g, this.pageImages, this.idxItemIcon, this.itemDrawX, this.itemDrawY, GameMenuCanvas.this.session.hero.gold);
        }
    }

    /**
     * The tab page methods paint in order, so later calls cover earlier ones: frame first, then
     * boxes, then values and icons.
     */
    private void drawTabOne(Graphics g) {
        this.drawTopPanel(g);
        this.drawSecondPanel(g);
        this.drawBadge(g);
        this.drawRowList(g);
        this.drawFrameRow(g);
        this.drawSideColumn(g);
        this.drawStack(g);
        this.drawLeftStack(g);
        this.drawMiddleStack(g);
        this.drawTabItems(g);
        this.drawNameBox(g);
    }

    /**
     * Tab 1 page: bag and equipped grids, items, the name of the selected item and stat arrows,
     * then the option box and whichever dialog option selects.
     */
    private void drawTabTwo(Graphics g) {
        this.drawTopPanel(g);
        this.drawBadge(g);
        this.drawGrid(g);
        this.drawRowList(g);
        this.drawPanelSlots(g);
        this.drawGridSlots(g);
        this.drawCursor(g);
        this.drawPointer(g);
        this.drawRightStack(g);
        this.drawTabItems(g);
        drawInventory(session, g);
        this.drawItemTitle(g);
        this.drawStatCompare(g);
        if (detailOpen == 1) {
            this.drawBar(g);
            this.drawDragGhost(g);
            this.drawDetailItems(g);
        }
        if (dialogOpen == 1) {
            this.drawBar(g);
            if (option == 1) {
                this.drawCompare(g);
            } else if (option == 2) {
                // selSlot picks from the bag or the equipped list by listMode; the item type then
                // drives the stat lines.
                byte item = 0;
                switch (listMode) {
                    case 0:
                        item = GameMenuCanvas.this.session.hero.getInventory()[selSlot].type;
                        break;
                    case 1:
                        item = GameMenuCanvas.this.session.hero.getEquipped()[selSlot].type;
                        break;
                }
                // Stat lines are shown only for item types below 40. Each positive stat takes the
                // next free line, because i grows only when a line is drawn. Example: attack 0,
                // the second stat 5 and the third 3 put those two lines at y 110 and 110 +
                // lineHeight.
                if (item < 40) {
                    byte i = 0;
                    // Values start three small characters after x 77, past each label.
                    short fromHp = (short) (77 + 3 * Config.charSmall);
                    if (ItemStats.attackOf(item) > 0) {
                        g.drawString("\u653b\u51fb\uff1a", 77, 110 + 0 * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 41), ItemStats.attackOf(item), fromHp, 113 + 0 * Config.lineHeight);
                        ++i;
                    }
                    if (ItemStats.dodgeOf(item) > 0) {
                        g.drawString("\u9632\u5fa1\uff1a", 77, 110 + i * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 41), ItemStats.dodgeOf(item), fromHp, 113 + i * Config.lineHeight);
                        ++i;
                    }
                    if (ItemStats.defenseOf(item) > 0) {
                        g.drawString("\u529b\u91cf\uff1a", 77, 110 + i * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42), ItemStats.defenseOf(item), fromHp, 113 + i * Config.lineHeight);
                        ++i;
                    }
                    if (ItemStats.speedOf(item) > 0) {
                        g.drawString("\u8010\u529b\uff1a", 77, 110 + i * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42), ItemStats.speedOf(item), fromHp, 113 + i * Config.lineHeight);
                        ++i;
                    }
                    if (ItemStats.hpOf(item) > 0) {
                        g.drawString("\u667a\u529b\uff1a", 77, 110 + i * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42), ItemStats.hpOf(item), fromHp, 113 + i * Config.lineHeight);
                        ++i;
                    }
                    if (ItemStats.mpOf(item) > 0) {
                        g.drawString("\u7cbe\u795e\uff1a", 77, 110 + i * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42), ItemStats.mpOf(item), fromHp, 113 + i * Config.lineHeight);
                        ++i;
                    }
                    if (ItemStats.critOf(item) > 0) {
                        g.drawString("\u901f\u5ea6\uff1a", 77, 110 + i * Config.lineHeight, 0);
                        GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42), ItemStats.critOf(item), fromHp, 113 + i * Config.lineHeight);
                    }
                }
            } else if (option == 3) {
                g.setColor(15641292);
                g.drawString("\u662f\u5426\u4e22\u5f03\uff1f\uff01", 120, 150, 17);
            }
        }
        this.drawPortraitBox(g);
        this.drawNameBox(g);
    }

    /**
     * On tab 1, compares the selected bag item with what is equipped in the slot given by the bag
     * item's tier. A higher value draws an up arrow for that row and a lower one a down arrow,
     * with equal values drawing none; with that slot empty, any positive stat draws an up arrow.
     */
    private void drawStatCompare(Graphics g) {
        if (listMode == 0 && session.hero.getInventory()[selSlot] != null) {
            byte targetItem = session.hero.getInventory()[selSlot].tier;
            if (session.hero.getEquipped()[targetItem] != null) {
                int targetAttack = session.hero.getEquipped()[targetItem].totalAttack();
                int targetDodge = session.hero.getEquipped()[targetItem].totalDodge();
                int targetCrit = session.hero.getEquipped()[targetItem].totalCrit();
                byte targetMode = session.hero.getEquipped()[targetItem].totalElement();
                if (session.hero.getInventory()[selSlot].totalAttack() != targetAttack) {
                    if (session.hero.getInventory()[selSlot].totalAttack() > targetAttack) {
                        drawStatArrow(g, 0, true);
                    } else {
                        drawStatArrow(g, 0, false);
                    }
                }
                if (session.hero.getInventory()[selSlot].totalDodge() != targetDodge) {
                    if (session.hero.getInventory()[selSlot].totalDodge() > targetDodge) {
                        drawStatArrow(g, 1, true);
                    } else {
                        drawStatArrow(g, 1, false);
                    }
                }
                if (session.hero.getInventory()[selSlot].totalCrit() != targetCrit) {
                    if (session.hero.getInventory()[selSlot].totalCrit() > targetCrit) {
                        drawStatArrow(g, 2, true);
                    } else {
                        drawStatArrow(g, 2, false);
                    }
                }
                if (session.hero.getInventory()[selSlot].totalElement() != targetMode) {
                    if (session.hero.getInventory()[selSlot].totalElement() > targetMode) {
                        drawStatArrow(g, 3, true);
                    } else {
                        drawStatArrow(g, 3, false);
                    }
                }
            } else {
                if (session.hero.getInventory()[selSlot].totalAttack() > 0) {
                    drawStatArrow(g, 0, true);
                }
                if (session.hero.getInventory()[selSlot].totalDodge() > 0) {
                    drawStatArrow(g, 1, true);
                }
                if (session.hero.getInventory()[selSlot].totalCrit() > 0) {
                    drawStatArrow(g, 2, true);
                }
                if (session.hero.getInventory()[selSlot].totalElement() > 0) {
                    drawStatArrow(g, 3, true);
                }
            }
        }
    }

    /**
     * Draws ImageManager image 38 when the bag item is higher, otherwise image 39, at x 161 and 15
     * pixels per stat row from y 90.
     */
    private static void drawStatArrow(Graphics g, int i, boolean health) {
        g.drawImage(ImageManager.getInstance().getImage(health ? (byte) 38 : (byte) 39), 161, 90 + i * 15, 0);
    }

    /**
     * An empty selected slot returns before any drawing, so no title is shown; otherwise the name
     * is centred horizontally with its top at y 240.
     */
    private void drawItemTitle(Graphics g) {
        String itemName = "";
        switch (listMode) {
            case 0: {
                if (GameMenuCanvas.this.session.hero.getInventory()[GameMenuCanvas.this.selSlot] == null) {
                    return;
                }
                itemName = Item.getName(GameMenuCanvas.this.session.hero.getInventory()[GameMenuCanvas.this.selSlot].type);
                break;
            }
            case 1: {
                if (GameMenuCanvas.this.session.hero.getEquipped()[GameMenuCanvas.this.selSlot] == null) {
                    return;
                }
                itemName = Item.getName(GameMenuCanvas.this.session.hero.getEquipped()[GameMenuCanvas.this.selSlot].type);
                break;
            }
        }
        g.setColor(15641292);
        g.setFont(Config.font);
        g.drawString(itemName, 120, 240, 17);
    }

    /**
     * Tab 2 page. Unlike tabs 1 and 3, drawDragGhost and drawDetailItems are called even with the
     * option box closed; both check detailOpen themselves.
     */
    private void drawTabThree(Graphics g) {
        this.drawTopPanel(g);
        this.drawInfoFrame(g);
        this.drawCoin(g);
        this.drawPanelSlots(g);
        this.drawGridSlots(g);
        this.drawCursor(g);
        this.drawPointer(g);
        this.drawTabItems(g);
        drawItemNames(session, g);
        if (detailOpen == 1) {
            this.drawBar(g);
        }
        this.drawDragGhost(g);
        this.drawDetailItems(g);
        if (dialogOpen == 1) {
            this.drawBar(g);
            // The dialog shows one prompt for option 2 and another for every other option.
            if (option != 2) {
                g.setColor(15641292);
                g.drawString("\u662f\u5426\u786e\u5b9a", 94, 150, 0);
            } else if (option == 2) {
                g.setColor(15641292);
                g.drawString("\u662f\u5426\u4e22\u5f03\uff1f\uff01", 120, 150, 17);
            }
        }
        this.drawPortraitBox(g);
        this.drawNameBox(g);
    }

    /**
     * Tab 3 page: equipment rows with their counters, the option box, and a dialog that lists the
     * spell names for the selected row centred above y 180, or a prompt when option is 0.
     */
    private void drawTabFour(Graphics g) {
        this.drawTopPanel(g);
        this.drawDetailTab(g);
        this.drawGridSlots(g);
        this.drawCursor(g);
        this.drawEquipAll(g);
        if (detailOpen == 1) {
            this.drawBar(g);
            this.drawDragGhost(g);
            this.drawDetailItems(g);
        }
        if (dialogOpen == 1) {
            this.drawBar(g);
            if (option != 0) {
                g.setColor(15641292);
                for (int i = 0; i < Spell.getSpellNames(this.listIdx).length; i++) {
                    g.drawString(Spell.getSpellNames(this.listIdx)[i], 120, 180 - Spell.getSpellNames(this.listIdx).length * Config.lineHeight + i * Config.lineHeight, 17);
                }
            } else {
                g.setColor(15641292);
                g.drawString("\u662f\u5426\u9009\u62e9", 94, 150, 0);
            }
        }
        this.drawNameBox(g);
        this.drawPortraitBox(g);
    }

    /**
     * Tab 4 page: heading strip, the quest text or default text, and its scroll arrows.
     */
    private void drawTabFive(Graphics g) {
        this.drawTopPanel(g);
        this.drawDetailTab(g);
        this.drawListTitle(g);
        this.drawSlotCompare(g);
        this.drawNameBox(g);
    }

    /**
     * Tab pages are drawn only in mode 3; tab picks the page.
     */
    private void drawModeScreen(Graphics g) {
        if (GameMenuCanvas.this.mode == 3) {
            switch (GameMenuCanvas.this.tab) {
                case 0:
                    this.drawTabOne(g);
                    break;
                case 1:
                    this.drawTabTwo(g);
                    break;
                case 2:
                    this.drawTabThree(g);
                    break;
                case 3:
                    this.drawTabFour(g);
                    break;
                case 4:
                    this.drawTabFive(g);
            }
        }
    }

    private void drawToast(Graphics g) {
        if (toastText != null) {
            g.setClip(0, 0, 240, 320);
            // Shift binds looser than subtraction, so this is ((240 - length * (charSmall - 2))
            // >> 1) - 8. The box is centred on the estimated text width with 8 pixels added on
            // each side. Example: 6 characters with charSmall 14 give (240 - 72) >> 1 = 84,
            // minus 8 is 76, and boxW is 240 - 152 = 88.
            final int boxX = (240 - toastText.length() * (Config.charSmall - 2) >> 1) - 8;
            // Box height is one text line plus 22 pixels, drawn at a fixed y of 106 with an outer
            // and an inner outline.
            final int boxW = 240 - (boxX << 1);
            final int boxH = Config.lineHeight + 22;
            g.setColor(6119777);
            g.fillRect(boxX, 106, boxW, boxH);
            g.setColor(0);
            g.drawRect(boxX - 1, 105, boxW + 1, boxH + 1);
            g.drawRect(boxX + 4, 110, boxW - 8, boxH - 8);
            g.setColor(16777215);
            g.drawString(toastText, 120, 118, 17);
            // The text is drawn once more for each tick; with toastTicks 3 it shows for four
            // frames before being cleared.
            if (--toastTicks < 0) {
                toastText = null;
            }
        }
    }

    /**
     * Mode-1 column keys: the -1 or digit-2 key (50) and the -2 or digit-8 key (56) move tab with
     * wrap-around over the six entries, so moving up from 0 lands on 5. The -7 key closes the menu
     * and hands control back to the world.
     */
    private void handleTabKey(int keyCode) {
        if (keyCode == -1 || keyCode == 50) {
            tab--;
            if (tab < 0) {
                tab = (byte) (rowCount - 1);
            }
        }
        if (keyCode == -2 || keyCode == 56) {
            tab++;
            if (tab > rowCount - 1) {
                tab = 0;
            }
        }
        if (keyCode == -7) {
            mode = 0;
            tab = 0;
            session.world.transitioning = false;
        }
        // The fire keys lay out the pages for the current tab first, then open that page in mode 3
        // with the selection reset. The last entry instead opens the mode-2 column at its first
        // entry.
        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            layoutPanels();
            if (tab != 5) {
                selSlot = 0;
                mode = 3;
            } else {
                mode = 2;
                tab = 0;
            }
        }
    }

    /**
     * Tab-2 item grid keys. Vertical keys move the cursor between the two visible rows and, at an
     * edge, scroll pageIdx within the limits set by hasTop or hasMid. Horizontal keys clamp the
     * column to 0..3. selSlot then becomes (pageIdx + row) * 4 + column; pageIdx 1, row 1, column
     * 2 gives 10.
     */
    private void setY(int vCode) {
        if (vCode == -1 || vCode == 50) {
            cursorRowY--;
            if (cursorRowY < 0) {
                cursorRowY = 0;
                if (hasTop || hasMid) {
                    --pageIdx;
                    if (pageIdx < 0) {
                        pageIdx = 0;
                    }
                }
            }
        }
        if (vCode == -2 || vCode == 56) {
            cursorRowY++;
            if (cursorRowY > 1) {
                cursorRowY = 1;
                if (hasTop) {
                    ++pageIdx;
                    if (pageIdx > 1) {
                        pageIdx = 1;
                    }
                } else if (hasMid) {
                    ++pageIdx;
                    if (pageIdx > 2) {
                        pageIdx = 2;
                    }
                }
            }
        }
        if (vCode == -3 || vCode == 52) {
            cursorColX--;
            if (cursorColX < 0) {
                cursorColX = 0;
            }
        }
        if (vCode == -4 || vCode == 54) {
            cursorColX++;
            if (cursorColX > 3) {
                cursorColX = 3;
            }
        }
        selSlot = (byte) ((pageIdx + cursorRowY) * 4 + cursorColX);
        // A fire key opens the option box only for an occupied slot; an empty one shows a world
        // message instead.
        if (vCode == -5 || vCode == -6 || vCode == 53) {
            if (session.hero.getItems()[selSlot] != null) {
                detailOpen = 1;
            } else {
                session.world.showMessage("\u7269\u54c1\u4e3a\u7a7a");
            }
        }
    }

    /**
     * Tab-1 keys for the two grids. The bag grid works like setY, and the equipped grid clamps its
     * row and column and sets selSlot = row * 2 + column, so row 2, column 1 gives 5.
     */
    private void handleListKey(int keyCode) {
        switch (listMode) {
            case 0:
                if (keyCode == -1 || keyCode == 50) {
                    --cursorRowY;
                    if (cursorRowY < 0) {
                        cursorRowY = 0;
                        if (hasTop || hasMid) {
                            --pageIdx;
                            if (pageIdx < 0) {
                                // moving above the first bag row jumps to the equipped grid
                                pageIdx = 0;
                                cursorColX = 0;
                                listMode = 1;
                                selSlot = 4;
                                // This break leaves the switch before selSlot is recomputed from
                                // the bag cursor, so selSlot 4 stands for the equipped grid.
                                break;
                            }
                        }
                    }
                }
                if (keyCode == -2 || keyCode == 56) {
                    ++cursorRowY;
                    if (cursorRowY > 1) {
                        cursorRowY = 1;
                        if (hasTop) {
                            ++pageIdx;
                            if (pageIdx > 1) {
                                pageIdx = 1;
                            }
                        } else if (hasMid) {
                            ++pageIdx;
                            if (pageIdx > 2) {
                                pageIdx = 2;
                            }
                        }
                    }
                }
                if (keyCode == -3 || keyCode == 52) {
                    --cursorColX;
                    if (cursorColX < 0) {
                        cursorColX = 0;
                    }
                }
                if (keyCode == -4 || keyCode == 54) {
                    ++cursorColX;
                    if (cursorColX > 3) {
                        cursorColX = 3;
                    }
                }
                selSlot = (byte) ((pageIdx + cursorRowY) * 4 + cursorColX);
                break;
            case 1:
                if (keyCode == -1 || keyCode == 50) {
                    --gridRowIdx;
                    if (gridRowIdx < 0) {
                        gridRowIdx = 0;
                    }
                }
                if (keyCode == -2 || keyCode == 56) {
                    ++gridRowIdx;
                    if (gridRowIdx > gridRows - 1) {
                        // moving below the last grid row returns to the bag list
                        gridRowIdx = (byte) (gridRows - 1);
                        gridColIdx = 0;
                        listMode = 0;
                        selSlot = 0;
                        // Leaves the switch so selSlot stays 0 for the bag grid.
                        break;
                    }
                }
                if (keyCode == -3 || keyCode == 52) {
                    --gridColIdx;
                    if (gridColIdx < 0) {
                        gridColIdx = 0;
                    }
                }
                if (keyCode == -4 || keyCode == 54) {
                    ++gridColIdx;
                    if (gridColIdx > gridCols - 1) {
                        gridColIdx = (byte) (gridCols - 1);
                    }
                }
                selSlot = (byte) (gridRowIdx * 2 + gridColIdx);
                break;
        }
        // Fire opens the option box only for an occupied slot of the list that has the cursor.
        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            switch (listMode) {
                case 0:
                    if (session.hero.getInventory()[selSlot] == null) {
                        session.world.showMessage("\u9009\u62e9\u4e3a\u7a7a");
                        return;
                    }
                    break;
                case 1:
                    if (session.hero.getEquipped()[selSlot] == null) {
                        session.world.showMessage("\u9009\u62e9\u4e3a\u7a7a");
                        return;
                    }
                    break;
            }
            detailOpen = 1;
        }
    }

    /**
     * Tab-3 list keys: clamp listIdx to the visible rows; fire opens the option box without
     * checking the row.
     */
    private void handleEquipKey(int keyCode) {
        if (keyCode == -1 || keyCode == 50) {
            --listIdx;
            if (listIdx < 0) {
                listIdx = 0;
            }
        }
        if (keyCode == -2 || keyCode == 56) {
            ++listIdx;
            if (listIdx > visibleRows - 1) {
                listIdx = (byte) (visibleRows - 1);
            }
        }
        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            detailOpen = 1;
        }
    }

    /**
     * Tab-4 text scrolling. The -1/50 key moves the text down one step, capped at listEnd. The
     * -2/56 key moves it up one step, floored at slotLimit, and works only when there is an active
     * quest text longer than listVisible lines. Example: listTop 60, step 16 and 10 lines give a
     * floor of 12, three steps up.
     */
    private void handleScrollKey(int keyCode) {
        if (keyCode == -1 || keyCode == 50) {
            this.listCursor += this.listStep;
            if (this.listCursor > this.listEnd) {
                this.listCursor = this.listEnd;
            }
        }
        if (session.quest.state > -1 && Messages.texts[session.quest.state].length > this.listVisible && (keyCode == -2 || keyCode == 56)) {
            this.listCursor -= this.listStep;
            if (this.listCursor < this.slotLimit()) {
                this.listCursor = this.slotLimit();
            }
        }
    }

    /**
     * Option box keys. The count of options comes from tab and listMode: 4 for a bag item on tab
     * 1, 3 for an equipped item or tab 2, 2 for tab 3. Vertical keys wrap option around that
     * count, so moving up from 0 with four options gives 3.
     */
    private void handleConfirmKey(int keyCode) {
        int optionCount = 0;
        switch (tab) {
            case 1: {
                switch (listMode) {
                    case 0: {
                        optionCount = 4;
                        break;
                    }
                    case 1: {
                        optionCount = 3;
                        break;
                    }
                }
                break;
            }
            case 2: {
                optionCount = 3;
                break;
            }
            case 3: {
                optionCount = 2;
                break;
            }
        }
        if (keyCode == -1 || keyCode == 50) {
            --option;
            if (option < 0) {
                option = (byte) (optionCount - 1);
            }
        }
        if (keyCode == -2 || keyCode == 56) {
            ++option;
            if (option > (byte) (optionCount - 1)) {
                option = 0;
            }
        }
        // Fire acts on option. On tab 1 option 0 equips a bag item or returns an equipped one to
        // the bag and closes the box. Option 1 opens the socket dialog only when the item can be
        // used, a free slot exists and findFirstSlot found a target. Options 2 and 3 open their
        // dialogs. On tab 2 option 0 uses the item at once; other options and tab 3 open a dialog.
        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            switch (tab) {
                case 1: {
                    switch (option) {
                        case 0: {
                            switch (listMode) {
                                case 0: {
                                    session.hero.equipFromInventory(selSlot);
                                    detailOpen = 0;
                                    option = 0;
                                    return;
                                }
                                case 1: {
                                    session.hero.moveToInventory(selSlot);
                                    detailOpen = 0;
                                    option = 0;
                                    return;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (listMode) {
                                case 0: {
                                    if (session.hero.getInventory()[selSlot].isUsable()) {
                                        selTarget = session.hero.findFirstSlot(session.hero.getInventory()[selSlot]);
                                        if (session.hero.findFreeItemSlot() <= 0 || selTarget == -1) {
                                            session.world.showMessage("\u80cc\u5305\u65e0\u9576\u5d4c\u7269\u54c1");
                                            return;
                                        }
                                        dialogOpen = 1;
                                        return;
                                    } else {
                                        session.world.showMessage("\u6b64\u88c5\u5907\u65e0\u6cd5\u9576\u5d4c");
                                        return;
                                    }
                                }
                                case 1: {
                                    if (session.hero.getEquipped()[selSlot].isUsable()) {
                                        selTarget = session.hero.findFirstSlot(session.hero.getEquipped()[selSlot]);
                                        if (session.hero.findFreeItemSlot() <= 0 || selTarget == -1) {
                                            session.world.showMessage("\u80cc\u5305\u65e0\u9576\u5d4c\u7269\u54c1");
                                            return;
                                        }
                                        dialogOpen = 1;
                                        return;
                                    } else {
                                        session.world.showMessage("\u6b64\u88c5\u5907\u65e0\u6cd5\u9576\u5d4c");
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                        case 2:
                        case 3: {
                            dialogOpen = 1;
                            return;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (option) {
                        case 0: {
                            session.hero.useItem(selSlot);
                            dialogOpen = 0;
                            detailOpen = 0;
                            option = 0;
                            return;
                        }
                        case 1: {
                            dialogOpen = 1;
                            return;
                        }
                        case 2: {
                            dialogOpen = 1;
                            return;
                        }
                    }
                    break;
                }
                case 3: {
                    dialogOpen = 1;
                    return;
                }
            }
        }
        // The -7 key closes the option box and resets the option; the item selection is kept.
        if (keyCode == -7) {
            detailOpen = 0;
            option = 0;
        }
    }

    /**
     * Dialog keys. Left and right move selTarget through the socket targets, but only in the tab-1
     * socket dialog. Fire carries out the dialog's action and closes it; socketing, dropping,
     * setting an item and choosing an element row also close the option box, while the cancel
     * options close only the dialog.
     */
    private void handleDragKey(int keyCode) {
        if ((keyCode == -3 || keyCode == 52) && tab == 1 && dialogOpen == 1 && option == 1) {
            switch (listMode) {
                case 0: {
                    selTarget = session.hero.findPrevSlot(selTarget, session.hero.getInventory()[selSlot]);
                    break;
                }
                case 1: {
                    selTarget = session.hero.findPrevSlot(selTarget, session.hero.getEquipped()[selSlot]);
                    break;
                }
            }
        } else if ((keyCode == -4 || keyCode == 54) && tab == 1 && dialogOpen == 1 && option == 1) {
            switch (listMode) {
                case 0: {
                    selTarget = session.hero.findNextSlot(selTarget, session.hero.getInventory()[selSlot]);
                    break;
                }
                case 1: {
                    selTarget = session.hero.findNextSlot(selTarget, session.hero.getEquipped()[selSlot]);
                    break;
                }
            }
        } else if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            switch (tab) {
                case 1: {
                    switch (option) {
                        case 1: {
                            switch (listMode) {
                                case 0: {
                                    session.hero.socketGem(selSlot, selTarget);
                                    break;
                                }
                                case 1: {
                                    session.hero.socketEquipGem(selSlot, selTarget);
                                    break;
                                }
                            }
                            dialogOpen = 0;
                            detailOpen = 0;
                            option = 0;
                            break;
                        }
                        case 2: {
                            dialogOpen = 0;
                            break;
                        }
                        case 3: {
                            session.hero.dropInventory(selSlot);
                            dialogOpen = 0;
                            detailOpen = 0;
                            option = 0;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (option) {
                        case 1: {
                            // Only a consumable item can become the hero's selectedItem; either
                            // way the dialog and option box close.
                            if (session.hero.getItems()[selSlot].isConsumable()) {
                                session.hero.selectedItem = selSlot;
                            } else {
                                session.world.showMessage("\u7269\u54c1\u4e0d\u80fd\u8bbe\u7f6e");
                            }
                            dialogOpen = 0;
                            detailOpen = 0;
                            option = 0;
                            break;
                        }
                        case 2: {
                            session.hero.consumeItem(selSlot);
                            dialogOpen = 0;
                            detailOpen = 0;
                            option = 0;
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (option) {
                        case 0: {
                            // The tab-3 row becomes selectedArm only while its element count is
                            // above zero.
                            if (session.hero.getElements()[listIdx] > 0) {
                                session.hero.selectedArm = listIdx;
                            } else {
                                session.world.showMessage("\u9009\u62e9\u9519\u8bef");
                            }
                            dialogOpen = 0;
                            detailOpen = 0;
                            option = 0;
                            break;
                        }
                        case 1: {
                            dialogOpen = 0;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The -7 key closes only the dialog, leaving the option box open.
        if (keyCode == -7) {
            dialogOpen = 0;
        }
    }

    /**
     * Mode-3 routing: an open dialog takes keys first, then an open option box, and otherwise the
     * list handler for the current tab. selSlot is reset to 0 before the list handlers, which
     * recompute it from their cursor.
     */
    private void dispatchKey(int keyCode) {
        switch (dialogOpen) {
            case 0: {
                switch (detailOpen) {
                    case 0: {
                        selSlot = 0;
                        switch (tab) {
                            case 1: {
                                this.handleListKey(keyCode);
                                break;
                            }
                            case 2: {
                                this.setY(keyCode);
                                break;
                            }
                            case 3: {
                                this.handleEquipKey(keyCode);
                                break;
                            }
                            case 4: {
                                this.handleScrollKey(keyCode);
                                break;
                            }
                        }
                        // The -7 key on a page returns to the mode-1 column and resets both bag
                        // cursors, the scroll and the list mode; tab is kept, so the column
                        // highlights the page that was open.
                        if (keyCode == -7) {
                            mode = 1;
                            cursorColX = 0;
                            cursorRowY = 0;
                            pageIdx = 0;
                            listMode = 0;
                        }
                        break;
                    }
                    case 1: {
                        this.handleConfirmKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 1: {
                this.handleDragKey(keyCode);
                break;
            }
        }
    }

    /**
     * Mode-2 column keys wrap tab over the five entries. Fire opens navigator screens 13, 6 or 3
     * for the first three entries, shows the quit popup for the fourth, and returns to the last
     * entry of the mode-1 column for the fifth. The -7 key does the same return.
     */
    private void handleMenuKey(int keyCode) {
        if (keyCode == -1 || keyCode == 50) {
            tab--;
            if (tab < 0) {
                tab = (byte) (colCount - 1);
            }
        }
        if (keyCode == -2 || keyCode == 56) {
            tab++;
            if (tab > colCount - 1) {
                tab = 0;
            }
        }
        if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            switch (tab) {
                case 0: {
                    Navigator.goTo((byte) 13);
                    break;
                }
                case 1: {
                    Navigator.goTo((byte) 6);
                    break;
                }
                case 2: {
                    Navigator.goTo((byte) 3);
                    break;
                }
                case 3: {
                    this.showPopup = true;
                    break;
                }
                case 4: {
                    mode = 1;
                    tab = (byte) (rowCount - 1);
                    break;
                }
            }
        }
        if (keyCode == -7) {
            mode = 1;
            tab = (byte) (rowCount - 1);
        }
    }

    /**
     * Returns true when the key should also reach the game through session.setLayer. The order
     * matters. An unready menu panel swallows every key. A busy quest tracker, a locked panel or
     * panel 7 then pass keys straight to the game before any menu handling. An open popup consumes
     * every key.
     */
    private boolean filterKey(int vCode) {
        if (!session.world.isActive()) {
            return false;
        }
        if (session.quest.active) {
            return true;
        }
        if (session.world.locked) {
            return true;
        }
        if (session.world.isLevel((byte) 7)) {
            return true;
        }
        if (showPopup) {
            switch (vCode) {
                case -7: {
                    showPopup = false;
                    break;
                }
                case -5:
                case -6:
                case 53: {
                    // Confirming the popup leaves the game: it switches the navigator to screen 2,
                    // resets the menu state, removes the session, releases module 8 and restarts
                    // track 0 when music is enabled.
                    Navigator.goTo((byte) 2);
                    session.world.transitioning = false;
                    tab = 0;
                    mode = 0;
                    Config.navState = 0;
                    session.remove();
                    session = null;
                    Navigator.manager.manager.releaseModule((byte) 8);
                    if (LogoScene.musicEnabled) {
                        this.music.playTrack(0);
                    }
                    showPopup = false;
                    break;
                }
            }
            return false;
        }
        switch (mode) {
            case 0: {
                // In mode 0 the key still goes to the game; the -6 key also sets
                // world.transitioning.
                if (vCode == -6) {
                    session.world.transitioning = true;
                }
                return true;
            }
            case 1: {
                this.handleTabKey(vCode);
                return false;
            }
            case 2: {
                this.handleMenuKey(vCode);
                return false;
            }
            case 3: {
                this.dispatchKey(vCode);
                return false;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Opens the first column when the -6 key arrives in mode 0; setX calls it after forwarding the
     * key.
     */
    private static void clearPopup(int keyCode) {
        if (mode == 0 && keyCode == -6) {
            mode = 1;
        }
    }

    /**
     * Returns mode 4 to mode 0; setX calls it after every forwarded key.
     */
    private static void resetMode() {
        if (mode == 4) {
            mode = 0;
        }
    }

    /**
     * Takes the music scene from module 5 of the canvas manager and the game from module 8 of the
     * navigator's manager.
     */
    public GameMenuCanvas(GameCanvas canvas) {
        super(canvas);
        music = (LogoScene) canvas.manager.getModule((byte) 5);
        session = (GameScreen) Navigator.manager.manager.getModule((byte) 8);
    }

    /**
     * Drops the game reference; session() fetches module 8 again when update runs next.
     */
    public final void remove() {
        this.session = null;
    }

    /**
     * Lazily re-fetches the game from module 8 whenever the field is null, such as after remove or
     * after quitting from the popup.
     */
    private GameScreen session() {
        if (this.session == null) {
            this.session = (GameScreen) Navigator.manager.manager.getModule((byte) 8);
        }
        return this.session;
    }

    /**
     * Per-frame update goes straight to the game, through session() so a cleared reference is
     * fetched again.
     */
    public final void update() {
        this.session().update();
    }

    /**
     * Keys reach the game only when filterKey returns true; the menu handlers run inside
     * filterKey.
     */
    public final void setLayer(int keyCode) {
        if (filterKey(keyCode)) {
            this.session.setLayer(keyCode);
        }
    }

    /**
     * Forwards the key to module 8 unless the world is locked or inactive, a quest is active, or
     * level 7 is shown. Only after forwarding does it update the static mode through clearPopup
     * and resetMode.
     */
    public final void setX(int index) {
        if (this.session != null && this.session.world != null && (this.session.world.locked || !this.session.world.isActive())) {
            return;
        }
        if (GameMenuCanvas.this.session.quest.active) {
            return;
        }
        if (GameMenuCanvas.this.session.world.isLevel((byte) 7)) {
            return;
        }
        Navigator.manager.manager.getModule((byte) 8).setX(index);
        clearPopup(index);
        resetMode();
    }

    /**
     * Draws nothing while session is null; otherwise it draws the game, then the column menu, the
     * tab page and the toast, each over the last.
     */
    public final void render(Graphics g) {
        if (this.session != null) {
            this.session.render(g);
            this.drawPage(g);
            this.drawModeScreen(g);
            this.drawToast(g);
        }
    }

    /**
     * Lowest value listCursor may reach: listTop minus the lines of text beyond listVisible, in
     * listStep units. Requires a valid quest.state. The byte cast keeps the result only
     * within -128..127.
     */
    private int slotLimit() {
        return (byte) (this.listTop + (this.listVisible * this.listStep - Messages.texts[session.quest.state].length * this.listStep));
    }

    /**
     * The clip starts at listEnd and is listVisible lines tall, while the text starts at
     * listCursor, so lowering listCursor scrolls later lines into the window.
     */
    private void drawListItem(Graphics g, int n) {
        g.setClip(this.listX, this.listEnd, this.listW, this.listStep * this.listVisible);
        GraphicsUtil.drawTextLines(g, Messages.texts[n], 16777215, this.listX, this.listCursor, this.listStep);
    }

    /**
     * Shows the active quest's text when quest.state is 0 or more. Otherwise it centres the
     * default text in a box seven large characters wide and draws it twice, once in colour 0 one
     * pixel down and right and once on top in colour 16777215. Example: slotOriginX 100 and
     * charLarge 12 give tx = frameX + (200 - 84) / 2 = frameX + 58.
     */
    private void drawListTitle(Graphics g) {
        int tx = this.frameX + (this.slotOriginX * 2 - Config.charLarge * 7) / 2;
        int ty = this.detailY + this.barH * 4 + 5;
        int titleH = this.slotOriginY * 2;
        int lineH = Config.lineHeight;
        if (session.quest.state > -1) {
            this.drawListItem(g, session.quest.state);
        } else {
            g.setClip(tx, ty, Config.charLarge * 7, titleH);
            GraphicsUtil.drawTextLines(g, Messages.defaultText, 0, tx + 1, ty + 1, lineH);
            GraphicsUtil.drawTextLines(g, Messages.defaultText, 16777215, tx, ty, lineH);
        }
    }

    /**
     * Draws the eight visible bag items from index pageIdx * 4 into the 4 by 2 grid at cell
     * centres, then the six equipped items into the 2 by 3 grid. Example: bag item i = 5 lands in
     * column 1, row 1; equipped item 5 lands in column 1, row 2.
     */
    private void drawInventory(GameScreen game, Graphics g) {
        g.setClip(0, 0, 240, 320);
        final int base = pageIdx * 4;
        for (int i = 0; i < 8; ++i) {
            if (game.hero.getInventory()[i + base] != null) {
                game.hero.getInventory()[i + base].draw(g, i % 4 * (itemW + itemGap) + itemX + (itemW >> 1), i / 4 * (itemH + itemGap) + itemY + (itemH >> 1));
            }
        }
        for (int i = 0; i < 6; ++i) {
            if (game.hero.getEquipped()[i] != null) {
                game.hero.getEquipped()[i].draw(g, i % 2 * (cellW + cellSpacingX) + gridX + (cellW >> 1), i / 2 * (cellH + cellSpacingY) + gridY + (cellH >> 1));
            }
        }
    }

    /**
     * Tab-2 version of the bag drawing: it uses getItems and writes each item's quantity 13 pixels
     * right and 15 pixels below the cell centre, with anchor 40 so the text ends at that point.
     */
    private void drawItemNames(final GameScreen session, final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        final int n = this.pageIdx * 4;
        graphics.setColor(15641292);
        for (int i = 0; i < 8; ++i) {
            if (session.hero.getItems()[i + n] != null) {
                session.hero.getItems()[i + n].draw(graphics, i % 4 * (GameMenuCanvas.itemW + this.itemGap) + GameMenuCanvas.itemX + (GameMenuCanvas.itemW >> 1), i / 4 * (GameMenuCanvas.itemH + this.itemGap) + GameMenuCanvas.itemY + (GameMenuCanvas.itemH >> 1));
                graphics.drawString(new StringBuffer().append(session.hero.getItems()[i + n].quantity).toString(), i % 4 * (GameMenuCanvas.itemW + this.itemGap) + GameMenuCanvas.itemX + (GameMenuCanvas.itemW >> 1) + 13, i / 4 * (GameMenuCanvas.itemH + this.itemGap) + GameMenuCanvas.itemY + (GameMenuCanvas.itemH >> 1) + 15, 40);
            }
        }
    }

}
