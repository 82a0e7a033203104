/*
 * Runs a shop dialog as a small state machine: handleKey and render both switch on state. The
 * steps go from a welcome line (0) to a buy/sell choice (1), an item list (2), an item detail
 * panel (5), a quantity picker (4, item shop only) and a confirmation (3) that carries out the
 * trade. open fixes the shop kind from the world level. The item list is built lazily, from the
 * chapter when buying or from the hero's slots when selling, and it is rebuilt after each sale.
 * Gold and hero slots are read and changed through game.hero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu {
    public GameScreen game;
    /**
     * Shop artwork, loaded on the first open and kept for later opens of either kind. Slots 0 and
     * 5 are quarter pieces that the draw methods mirror into the list frame and the popup panel.
     */
    private Image[] images;
    /**
     * Item type codes for the current list, built by getItems on first read. In sell mode, -1
     * marks an empty hero slot. Setting this to null forces a rebuild.
     */
    private byte[] items;
    /**
     * Picks the speaker drawn in the header and the number of buy/sell rows: 6 and 7 give two
     * rows, and any other value gives none.
     */
    public int shopType;
    /**
     * 0 is the item shop and 1 the equipment shop; open sets it from the world level.
     */
    private byte shopKind;
    /**
     * 0 buys and 1 sells. The buy/sell screen sets it, and list building, counting, pricing and
     * the trade itself all read it.
     */
    private byte tradeMode;
    private byte state;
    /**
     * Selected index into the item list, or into the buy/sell rows on that screen. scrollOffset is
     * the list index shown in the top one of the four visible rows.
     */
    private byte cursor;
    private byte quantity;
    private byte scrollOffset;
    /**
     * Y of the first list row. Rows are rowHeight apart, so the four rows sit at 110, 147, 184 and
     * 221.
     */
    private short listY = 110;
    private byte rowHeight = 37;

    public ShopMenu(GameScreen game) {
        this.game = game;
    }

    /**
     * For levels other than 4 and 3, the method returns after setting only shopType, so state,
     * cursor and shopKind keep their old values. A successful open goes back to the welcome step
     * with a null list, so the next read rebuilds it for the current chapter.
     */
    public final void open(int type) {
        shopType = type;
        switch (game.world.level) {
            case 4: shopKind = 0; break;
            case 3: shopKind = 1; break;
            default: return;
        }
        cursor = 0;
        scrollOffset = 0;
        items = null;
        if (images == null) loadImages();
        state = 0;
    }

    /**
     * Both kinds end up with a seven-entry array and the same files. A load error is caught and
     * printed, and the entries after the failing one stay null.
     */
    private void loadImages() {
        try {
            switch (shopKind) {
                case 0: images = new Image[6]; // 贯穿到 case 1：两种商店都载入 7 张图片
                case 1: images = new Image[7]; images[6] = Image.createImage("/z_TT_Option_11.png"); break;
            }
            images[0] = Image.createImage("/z_TT_Option_0.png");
            images[1] = Image.createImage("/z_TT_Option_9.png");
            images[2] = Image.createImage("/z_TT_Option_10.png");
            images[3] = Image.createImage("/z_TT_Option_18.png");
            images[4] = Image.createImage("/z_TT_Option_19.png");
            images[5] = Image.createImage("/z_TT_Option_6.png");
        } catch (Exception e) {
            System.out.println("商店创建图片错误");
            e.printStackTrace();
        }
    }

    /**
     * Every reader goes through here, so the list is rebuilt on first use after it has been
     * cleared.
     */
    private byte[] getItems() {
        if (items == null) buildItems();
        return items;
    }

    /**
     * Buy lists are fixed per shop kind and chapter, and countItems must return the same lengths
     * (for example 16 for the item shop in chapter 4). In sell mode, slot i copies the type of the
     * hero's slot i, or -1 when that slot is empty.
     */
    private void buildItems() {
        switch (tradeMode) {
            case 0: // 买入模式
                switch (shopKind) {
                    case 0: // 物品店
                        switch (game.world.chapter) {
                            case 2: items = new byte[]{40, 41, 43, 48}; break;
                            case 3: items = new byte[]{40, 41, 42, 43, 44, 45, 48, 55, 58, 61, 64}; break;
                            case 4: items = new byte[]{40, 41, 42, 43, 44, 45, 46, 48, 55, 56, 58, 59, 61, 62, 64, 65}; break;
                            case 5: items = new byte[]{40, 41, 42, 43, 44, 45, 46, 48, 55, 56, 58, 59, 61, 62, 64, 65, 67, 68, 69}; break;
                            default: items = new byte[]{40, 43, 48}; break;
                        }
                        break;
                    case 1: // 装备店
                        switch (game.world.chapter) {
                            // new byte[n] leaves index 0 at zero, so item type 0 heads the
                            // equipment lists for chapters 2 to 4 and the default; chapter 5 uses
                            // a literal list without it.
                            case 2: items = new byte[17]; items[1] = 1; items[2] = 2; items[3] = 6; items[4] = 10; items[5] = 11; items[6] = 12; items[7] = 16; items[8] = 17; items[9] = 18; items[10] = 22; items[11] = 23; items[12] = 24; items[13] = 28; items[14] = 29; items[15] = 34; items[16] = 35; break;
                            case 3: items = new byte[20]; items[1] = 1; items[2] = 2; items[3] = 3; items[4] = 6; items[5] = 10; items[6] = 11; items[7] = 12; items[8] = 16; items[9] = 17; items[10] = 18; items[11] = 22; items[12] = 23; items[13] = 24; items[14] = 28; items[15] = 29; items[16] = 30; items[17] = 34; items[18] = 35; items[19] = 36; break;
                            case 4: items = new byte[24]; items[1] = 1; items[2] = 2; items[3] = 3; items[4] = 6; items[5] = 7; items[6] = 10; items[7] = 11; items[8] = 12; items[9] = 13; items[10] = 16; items[11] = 17; items[12] = 18; items[13] = 19; items[14] = 22; items[15] = 23; items[16] = 24; items[17] = 25; items[18] = 28; items[19] = 29; items[20] = 30; items[21] = 34; items[22] = 35; items[23] = 36; break;
                            case 5: items = new byte[]{3, 4, 7, 8, 13, 14, 19, 20, 25, 26, 31, 32, 37, 38}; break;
                            default: items = new byte[10]; items[1] = 1; items[2] = 10; items[3] = 11; items[4] = 16; items[5] = 17; items[6] = 22; items[7] = 23; items[8] = 28; items[9] = 34; break;
                        }
                        break;
                }
                break;
            case 1: // 售出模式
                // tradeMode is already 1 here, so countItems counts the hero's occupied slots.
                // Once items is assigned, the getItems calls in the loops return this new array
                // and no rebuild recurses.
                items = new byte[countItems()];
                switch (shopKind) {
                    case 0:
                        for (byte i = 0; i < getItems().length; i++) {
                            if (game.hero.getItems()[i] != null) getItems()[i] = game.hero.getItems()[i].type;
                            else getItems()[i] = -1;
                        }
                        break;
                    case 1:
                        for (byte i = 0; i < getItems().length; i++) {
                            if (game.hero.getInventory()[i] != null) getItems()[i] = game.hero.getInventory()[i].type;
                            else getItems()[i] = -1;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Gives two rows (buy and sell) for shop types 6 and 7. Other types get zero rows, so the
     * buy/sell screen draws no options.
     */
    private byte getRowCount() {
        switch (shopType) {
            case 7: return 2;
            case 6: return 2;
            default: return 0;
        }
    }

    /**
     * Buy counts mirror the array lengths in buildItems and must change together with them. Sell
     * counts scan the first 16 hero slots: items for the item shop, inventory for the equipment
     * shop. Any other mode or kind yields 0, which the key handlers treat as an empty list.
     */
    private byte countItems() {
        switch (tradeMode) {
            case 0: // 买入模式
                switch (shopKind) {
                    case 0: // 物品店
                        switch (game.world.chapter) {
                            case 2: return 4;
                            case 3: return 11;
                            case 4: return 16;
                            case 5: return 19;
                            default: return 3;
                        }
                    case 1: // 装备店
                        switch (game.world.chapter) {
                            case 2: return 17;
                            case 3: return 20;
                            case 4: return 24;
                            case 5: return 14;
                            default: return 10;
                        }
                }
                break;
            case 1: // 售出模式
                byte count = 0;
                switch (shopKind) {
                    case 0:
                        for (int i = 0; i < 16; i++) if (game.hero.getItems()[i] != null) count++;
                        return count;
                    case 1:
                        for (int i = 0; i < 16; i++) if (game.hero.getInventory()[i] != null) count++;
                        return count;
                }
                break;
        }
        return 0;
    }

    private void resetItems() {
        items = null;
        getItems(); // 立即重新构建列表
    }

    /**
     * Keys are routed by state. render uses the same numbering, so a new step needs a case in
     * both.
     */
    public final void handleKey(int key) {
        switch (state) {
            case 0: onTitleKey(key); break;
            case 1: onTradeTypeKey(key); break;
            case 2: onItemKey(key); break;
            case 3: onTradeKey(key); break;
            case 4: onQuantityKey(key); break;
            case 5: onSelectKey(key); break;
        }
    }

    /**
     * Confirm on the detail panel moves on only when the list is not empty. quantity always
     * restarts at 1; the equipment shop skips the picker, so it trades one unit.
     */
    private void onSelectKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53:
                if (countItems() > 0) {
                    if (shopKind == 1) state = 3; // 装备店直接交易
                    else state = 4; // 物品店选数量
                    quantity = 1;
                }
                break;
            case -7:
                state = 2;
                break;
        }
    }

    /**
     * Any of the confirm or back keys leaves the welcome line for the buy/sell choice.
     */
    private void onTitleKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case -5:
            case 53:
                state = 1;
                break;
        }
    }

    /**
     * The MIDP digit keys 2 and 8 (codes 50 and 56), and the negative codes paired with them, move
     * the cursor. Confirm copies the row into tradeMode, resets the list position and opens the
     * list. Back closes the shop through the world.
     */
    private void onTradeTypeKey(int key) {
        switch (key) {
            case -1:
            case 50:
                // Pre-decrement, then clamp: from 0 the cursor goes to -1 and is set back to 0.
                cursor = --cursor < 0 ? 0 : cursor;
                break;
            case -2:
            case 56:
                // Clamps at the last row: with two rows, pressing down on row 1 gives 2, which
                // becomes 1.
                cursor = (byte) (++cursor >= getRowCount() ? getRowCount() - 1 : cursor);
                break;
            case -6:
            case -5:
            case 53:
                if (cursor < 2) {
                    tradeMode = cursor;
                }
                state = 2;
                cursor = 0;
                scrollOffset = 0;
                break;
            case -7:
                game.world.setShopOpen(false, 0);
                break;
        }
    }

    private void onItemKey(int key) {
        switch (key) {
            case -1:
            case 50:
                cursor = --cursor < 0 ? 0 : cursor;
                // When the cursor moves above the top visible row, that row follows it; for
                // example, cursor 1 with offset 2 sets the offset to 1.
                scrollOffset = scrollOffset > cursor ? cursor : scrollOffset;
                break;
            case -2:
            case 56:
                cursor = (byte) (++cursor >= countItems() ? countItems() - 1 : cursor);
                // For an empty list countItems() - 1 is -1, so this second clamp puts the cursor
                // back to 0.
                cursor = cursor < 0 ? 0 : cursor;
                // Keeps at most three rows above the cursor: cursor 5 with offset 1 gives 4, which
                // is more than 3, so the offset becomes 2 and the cursor sits on the bottom row.
                scrollOffset = (byte) (cursor - scrollOffset > 3 ? cursor - 3 : scrollOffset);
                break;
            case -6:
            case -5:
            case 53:
                if (countItems() > 0) {
                    state = 5;
                }
                break;
            case -7:
                game.world.setShopOpen(false, 0);
                break;
        }
    }

    /**
     * Keys 4 and 6 (codes 52 and 54) change the count, starting from 1, up to a maximum. Confirm
     * goes to the trade prompt and back returns to the list.
     */
    private void onQuantityKey(int key) {
        switch (key) {
            case -3:
            case 52:
                quantity = --quantity < 1 ? 1 : quantity;
                break;
            case -4:
            case 54: {
                byte max;
                // Buying allows up to 9 per trade. Selling is capped by what the hero holds in the
                // slot at cursor; for example, 4 held gives a maximum of 4.
                if (tradeMode == 0) max = 9;
                else {
                    max = (byte) Math.min(9, game.hero.getItems()[cursor].quantity);
                }
                quantity = ++quantity >= max ? max : quantity;
                break;
            }
            case -6:
            case -5:
            case 53:
                state = 3;
                break;
            case -7:
                state = 2;
                break;
        }
    }

    /**
     * Carries out the trade on confirm and then always returns to the list; back only returns to
     * the list.
     */
    private void onTradeKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 53:
                switch (tradeMode) {
                    case 0: // 买入
                        // The total cost is checked before anything changes. For 3 units at price
                        // 30, 90 gold is needed; canCarry is then called once per unit and 90 is
                        // taken off. With too little gold nothing happens.
                        if (game.hero.hasGold(quantity * Item.getPrice(getItems()[cursor]))) {
                            for (int i = 0; i < quantity; i++) game.hero.canCarry(getItems()[cursor]);
                            game.hero.addGold(-(quantity * Item.getPrice(getItems()[cursor])));
                        }
                        break;
                    case 1: // 售出
                        // Negative prices mark items that cannot be sold.
                        if (Item.getPrice(getItems()[cursor]) >= 0) {
                            // Selling pays half the price per unit, rounded down by the shift:
                            // price 25 gives 12, so 2 units pay 24.
                            game.hero.addGold(quantity * (Item.getPrice(getItems()[cursor]) >> 1));
                            switch (shopKind) {
                                case 0:
                                    for (int i = 0; i < quantity; i++) game.hero.consumeItem(cursor);
                                    break;
                                case 1:
                                    game.hero.dropInventory(cursor);
                                    break;
                            }
                            // Removing an item from the hero changes the slot layout, so the
                            // cursor and scroll go back to the top and the list is rebuilt from
                            // the hero's slots.
                            cursor = 0;
                            scrollOffset = 0;
                            resetItems(); // 更新列表
                        } else {
                            game.world.showMessage(" 物品不可卖出 ");
                        }
                        break;
                }
                // Keeps the cursor inside the list after it shrinks; an empty list leaves the
                // cursor at 0.
                if (cursor >= getItems().length) {
                    cursor = (byte) (getItems().length - 1 < 0 ? 0 : getItems().length - 1);
                }
                state = 2;
                break;
            case -7:
                state = 2;
                break;
        }
    }

    /**
     * Steps 3 to 5 draw the list first and lay a popup over it.
     */
    public final void render(Graphics g) {
        switch (state) {
            case 0: drawWelcome(g); break;
            case 1: drawTradeOptions(g); break;
            case 2: drawItemList(g); break;
            case 3: drawConfirm(g); break;
            case 4: drawQuantity(g); break;
            case 5: drawItemDetail(g); break;
        }
    }

    /**
     * Builds the popup from one 54x55 quarter drawn four times around the screen centre (120,160).
     * Each copy is flipped by a MIDP Sprite transform and anchored on the corner that touches the
     * centre, which gives a 108x110 panel.
     */
    private void drawItemDetail(Graphics g) {
        drawItemList(g);
        g.drawImage(images[5], 120, 160, 32 | 8);
        g.drawRegion(images[5], 0, 0, 54, 55, 1, 120, 160, 16 | 8);
        g.drawRegion(images[5], 0, 0, 54, 55, 2, 120, 160, 32 | 4);
        g.drawRegion(images[5], 0, 0, 54, 55, 3, 120, 160, 16 | 4);
        g.drawImage(images[3], 85, 200, 2 | 1);
        g.drawImage(images[4], 155, 200, 2 | 1);
        String desc;
        // Type codes from 40 up get their text description. Lower codes are equipment and get one
        // row for each non-zero stat.
        if (getItems()[cursor] >= 40) {
            desc = Item.getDescription(getItems()[cursor]);
            int len = desc.length();
            // The text wraps every 86/(charSmall-2) characters, and each character advances
            // charSmall-2 pixels. With charSmall 14 a row holds 7 characters, 12 pixels apart.
            for (int i = 0; i < len; i++) {
                g.drawString(desc.charAt(i) + "",
                        (77 + (i % (86 / (Config.charSmall - 2))) * (Config.charSmall - 2)),
                        120 + (i / (86 / (Config.charSmall - 2))) * Config.lineHeight,
                        0); // top-left
            }
        } else {
            // Stat values are drawn three character widths to the right of the labels. Each stat
            // that is shown takes the next free line, so skipped stats leave no gaps.
            short left = 77;
            short right = (short) (left + Config.charSmall * 3);
            short top = 110;
            short y = top;
            int i = 0;
            if (ItemStats.attackOf(getItems()[cursor]) > 0) {
                g.drawString("攻击：", left, y, 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 41),
                        ItemStats.attackOf(getItems()[cursor]), right, y += 3);
                i++;
            }
            // i counts the rows already used. y is recomputed from top for each later row, so the
            // 3-pixel drop added for the digits does not build up.
            if (ItemStats.dodgeOf(getItems()[cursor]) > 0) {
                g.drawString("防御：", left, y = (short) (top + i * Config.lineHeight), 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 41),
                        ItemStats.dodgeOf(getItems()[cursor]), right, y += 3);
                i++;
            }
            if (ItemStats.defenseOf(getItems()[cursor]) > 0) {
                g.drawString("力量：", left, y = (short) (top + i * Config.lineHeight), 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42),
                        ItemStats.defenseOf(getItems()[cursor]), right, y += 3);
                i++;
            }
            if (ItemStats.speedOf(getItems()[cursor]) > 0) {
                g.drawString("耐力：", left, y = (short) (top + i * Config.lineHeight), 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42),
                        ItemStats.speedOf(getItems()[cursor]), right, y += 3);
                i++;
            }
            if (ItemStats.hpOf(getItems()[cursor]) > 0) {
                g.drawString("智力：", left, y = (short) (top + i * Config.lineHeight), 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42),
                        ItemStats.hpOf(getItems()[cursor]), right, y += 3);
                i++;
            }
            if (ItemStats.mpOf(getItems()[cursor]) > 0) {
                g.drawString("精神：", left, y = (short) (top + i * Config.lineHeight), 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42),
                        ItemStats.mpOf(getItems()[cursor]), right, y += 3);
                i++;
            }
            if (ItemStats.critOf(getItems()[cursor]) > 0) {
                g.drawString("速度：", left, y = (short) (top + i * Config.lineHeight), 0);
                GraphicsUtil.drawDigitsVertical(g, ImageManager.getInstance().getImage((byte) 42),
                        ItemStats.critOf(getItems()[cursor]), right, y += 3);
            }
        }
    }

    /**
     * Tiles the 120x34 dialog piece into a 240x68 band along the bottom of the 240x320 screen,
     * flipped for each quadrant. It then adds the speaker name and portrait for shop types 6 and
     * 7.
     */
    private void drawHeader(Graphics g) {
        g.drawImage(ImageManager.getInstance().getImage((byte) 5), 0, 286, 32 | 4);
        g.drawRegion(ImageManager.getInstance().getImage((byte) 5), 0, 0, 120, 34, 1, 0, 320, 32 | 4);
        g.drawRegion(ImageManager.getInstance().getImage((byte) 5), 0, 0, 120, 34, 2, 120, 286, 32 | 4);
        g.drawRegion(ImageManager.getInstance().getImage((byte) 5), 0, 0, 120, 34, 3, 120, 320, 32 | 4);
        g.drawImage(ImageManager.getInstance().getImage((byte) 19), 240, 252, 32 | 8);
        // The image is shifted down by blinkFrame, which this method advances on each draw through
        // 0 to 4 and back to 0. The counter lives in game.quest, not in this class.
        g.drawImage(ImageManager.getInstance().getImage((byte) 20), 230, 310 + game.quest.blinkFrame, 32 | 8);
        switch (shopType) {
            case 6:
                GraphicsUtil.drawOutlinedText(g, Config.font, "玛姬", 204, 254, 0, 0xFFFFFF, 32 | 1);
                g.drawImage(ImageManager.getInstance().getImage((byte) 22), 0, 252, 32 | 4);
                break;
            case 7:
                GraphicsUtil.drawOutlinedText(g, Config.font, "弗兰齐", 204, 254, 0, 0xFFFFFF, 32 | 1);
                g.drawImage(ImageManager.getInstance().getImage((byte) 21), 0, 252, 32 | 4);
                break;
        }
        game.quest.blinkFrame = ++game.quest.blinkFrame > 4 ? 0 : game.quest.blinkFrame;
    }

    /**
     * Draws the list frame from one 85x102 quarter, mirrored four ways like the popup, into a
     * 170x204 frame. It also draws the four row backgrounds from listY, the two buttons and the
     * title for the shop kind.
     */
    private void drawTitle(Graphics g) {
        g.drawImage(images[0], 120, 160, 32 | 8);
        g.drawRegion(images[0], 0, 0, 85, 102, 1, 120, 160, 16 | 8);
        g.drawRegion(images[0], 0, 0, 85, 102, 2, 120, 160, 32 | 4);
        g.drawRegion(images[0], 0, 0, 85, 102, 3, 120, 160, 16 | 4);
        for (int i = 0; i < 4; i++) g.drawImage(images[1], 62, listY + i * rowHeight, 2 | 1);
        g.drawImage(images[3], 53, 250, 2 | 1);
        g.drawImage(images[4], 187, 250, 2 | 1);
        GraphicsUtil.drawOutlinedText(g, Config.font, shopKind == 1 ? "装备商店" : "物品商店", 120, 65, 0xFFFFFF, 0, 16 | 1);
    }

    private void drawWelcome(Graphics g) {
        drawHeader(g);
        g.setColor(0xEEAACC);
        g.drawString("欢迎光临！", 120, 276, 16 | 1);
    }

    private void drawTradeOptions(Graphics g) {
        drawHeader(g);
        g.setColor(0xEEFFAA);
        for (int i = 0; i < getRowCount(); i++) {
            if (i == cursor) {
                // Rows sit lineHeight apart, counted up from the bottom: with lineHeight 20, row 0
                // is at y 268 and row 1 at 288. The selected row is outlined text and the others
                // are plain black.
                GraphicsUtil.drawOutlinedText(g, Config.font, i == 0 ? "买" : "卖", 40, 320 - Config.lineHeight * (3 - i) + 8, 0, 0xFFFFFF, 0);
            } else {
                g.setColor(0);
                g.drawString(i == 0 ? "买" : "卖", 40, 320 - Config.lineHeight * (3 - i) + 8, 0);
            }

        }
    }

    /**
     * The highlight goes on the visible row cursor - scrollOffset. Up to four rows are drawn from
     * scrollOffset, skipping positions past the end of the list and empty sell slots (-1). The
     * price column shows the full price when buying and half when selling, the same amounts
     * onTradeKey charges or pays.
     */
    private void drawItemList(Graphics g) {
        drawTitle(g);
        g.drawImage(images[2], 62, listY + (cursor - scrollOffset) * rowHeight, 2 | 1);
        int itemCount = Math.min(4, countItems());
        for (int i = 0; i < itemCount; i++) {
            if (getItems().length == 0 || scrollOffset + i >= getItems().length || getItems()[scrollOffset + i] == -1) continue;
            g.drawImage(Item.getImage(getItems()[scrollOffset + i]), 62, listY + i * rowHeight, 2 | 1);
            g.drawString(Item.getName(getItems()[scrollOffset + i]), 78, listY + i * rowHeight - 8, 16 | 4);
            GraphicsUtil.drawCounter(g, game.getMenu().pageImages, game.getMenu().idxItemIcon,
                    160, listY + i * rowHeight - 3,
                    (tradeMode == 0) ? Item.getPrice(getItems()[scrollOffset + i]) : (Item.getPrice(getItems()[scrollOffset + i]) >> 1));
        }
        // The hero's current gold is drawn under the list.
        g.drawImage(game.getMenu().pageImages[game.getMenu().idxGold], 90, 238, 16 | 4);
        GraphicsUtil.drawCounter(g, game.getMenu().pageImages, game.getMenu().idxItemIcon, 110, 245, game.hero.gold);
    }

    /**
     * Same popup as the detail step, with a row background in the middle and the number on it. The
     * 11x6 arrow piece is drawn with two different transforms at x 90 and 150, one on each side of
     * the number.
     */
    private void drawQuantity(Graphics g) {
        drawItemList(g);
        g.drawImage(images[5], 120, 160, 32 | 8);
        g.drawRegion(images[5], 0, 0, 54, 55, 1, 120, 160, 16 | 8);
        g.drawRegion(images[5], 0, 0, 54, 55, 2, 120, 160, 32 | 4);
        g.drawRegion(images[5], 0, 0, 54, 55, 3, 120, 160, 16 | 4);
        g.drawImage(images[3], 85, 200, 2 | 1);
        g.drawImage(images[4], 155, 200, 2 | 1);
        g.drawImage(images[1], 120, 160, 2 | 1);
        g.drawRegion(images[6], 0, 0, 11, 6, 7, 150, 160, 2 | 1);
        g.drawRegion(images[6], 0, 0, 11, 6, 4, 90, 160, 2 | 1);
        g.drawString(quantity + "", 120, 150, 16 | 1);
    }

    /**
     * Same popup again, with a prompt chosen by tradeMode; the keys for this step are handled in
     * onTradeKey.
     */
    private void drawConfirm(Graphics g) {
        drawItemList(g);
        g.drawImage(images[5], 120, 160, 32 | 8);
        g.drawRegion(images[5], 0, 0, 54, 55, 1, 120, 160, 16 | 8);
        g.drawRegion(images[5], 0, 0, 54, 55, 2, 120, 160, 32 | 4);
        g.drawRegion(images[5], 0, 0, 54, 55, 3, 120, 160, 16 | 4);
        g.drawImage(images[3], 85, 200, 2 | 1);
        g.drawImage(images[4], 155, 200, 2 | 1);
        g.drawString((tradeMode == 0 ? "是否购买" : "是否卖出"), 120, 140, 16 | 1);
    }
}
