/*
 * Describes one item by its type byte, which indexes the static name table (70 entries, types 0 to
 * 69) and, from type 40 on, the description table. Static lookups map a type to a shop price, an
 * icon index into ImageManager's goods images, a name and a description. The instance methods pass
 * the object's own type to those same lookups. Types 40 to 54 are the range the Consumable
 * subclass can use, and types below 40 have no description.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item {
    /** 物品名称列表 */
    public static String[] itemNames = new String[] {
            "长剑", "大剑", "黑耀石之剑", "精灵之剑", "秘银之剑", "神剑古尔森",
            "轻灵之剑", "炽热短剑", "青空之歌", "魔剑阿斯卡拉", "布鞋", "轻羽鞋",
            "水晶鞋", "星光之靴", "神谕者便鞋", "大天使的战靴", "粗布衣", "狩猎服",
            "礼服", "节日长裙", "法师长袍", "大天使的外衣", "粗布长裤", "狩猎裤",
            "礼仪裙裤", "女巫护腿", "圣徒长裤", "大天使的护腿", "陶土戒指", "紫水晶戒指",
            "玛瑙戒指", "森林之戒", "黑玉戒指", "神使之戒", "珍珠项链", "翡翠项链",
            "灼热项链", "寒冰项链", "天堂之力", "神之祝福", "小恢复药剂", "中恢复药剂",
            "大恢复药剂", "小法力药剂", "大法力药剂", "变身药", "强力变身药", "超级变身药",
            "回城卷轴", "神奇种子", "力量种子", "耐力种子", "智力种子", "精神种子", "速度种子",
            "小红宝石", "中红宝石", "大红宝石", "小蓝宝石", "中蓝宝石", "大蓝宝石",
            "小黄宝石", "中黄宝石", "大黄宝石", "小绿宝石", "中绿宝石", "大绿宝石",
            "火焰石", "金刚石", "魔法石"};
    /** 物品描述列表 */
    public static String[] itemDescriptions = new String[] {
            "恢复血量250点", "恢复血量500点", "恢复血量1000点", "恢复法力500点",
            "恢复法力2000点", "增加10变身值", "增加30变身值", "立刻充满变身值",
            "立即返回村庄", "使用后增加20点随机属性", "使用后增加10点力量属性",
            "使用后增加10点耐力属性", "使用后增加10点智力属性", "使用后增加10点精神属性",
            "使用后增加10点速度属性", "“镶嵌后”增加20点力量属性", "“镶嵌后”增加50点力量属性",
            "“镶嵌后”增加100点力量属性", "“镶嵌后”增加10点智力和10点精神",
            "“镶嵌后”增加20点智力和20精神", "“镶嵌后”增加50点智力和50点精神",
            "“镶嵌后”增加20点耐力", "“镶嵌后”增加50点耐力", "“镶嵌后”增加100点耐力",
            "“镶嵌后”增加20点速度", "“镶嵌后”增加50点速度", "“镶嵌后”增加100点速度",
            "“镶嵌后”增加200点伤害", "“镶嵌后”增加10%暴击", "“镶嵌后”魔法伤害加20%"};
    public GameScreen owner;
    /**
     * Narrowed from the constructor's int; type ids run from 0 to 69.
     */
    public byte type;

    public Item(GameScreen owner, int type) {
        this.owner = owner;
        this.type = (byte) type;
    }

    /**
     * True for types 1 to 27 except 6, 10, 11, 16, 17, 22 and 23, and for 55 to 69; for example,
     * types 5 and 60 pass, while 0, 6 and 40 fail.
     */
    public final boolean isUsable() {
        if(type > 0 && type < 28 && type != 6 && type != 10 && type != 11 && type != 16 && type != 17 && type != 22 && type != 23 || type > 54 && type < 70)
            return true;
        return false;
    }

    /** 获取物品价格 */
    public static int getPrice(byte type)
    {
        // Types with no case, such as 5, 9, 15, 21, 27, 33 and 39, fall to default and get -1;
        // case order has no effect because every case returns.
        switch(type)
        {
        default:
            return -1;
        case 0: // '\0'
        case 10: // '\n'
        case 40: // '('
            return 100;
        case 11: // '\013'
        case 22: // '\026'
        case 41: // ')'
        case 43: // '+'
        case 48: // '0'
            return 200;
        case 23: // '\027'
        case 42: // '*'
        case 44: // ',' 
            return 400;
        case 45: // '-'
        case 17: // '\021'
            return 300;
        case 16: // '\020'
            return 150;
        case 12: // '\f'
            return 800;
        case 35: // '#'
            return 800;
        case 24: // '\030'
            return 1200;
        case 13: // '\r'
            return 1600;
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
            return 1500;
        case 28: // '\034'
        case 34: // '\"'
            return 500;
        case 1: // '\001'
        case 18: // '\022'
        case 29: // '\035'
        case 46: // '.'
            return 1000;
        case 2: // '\002'
        case 6: // '\006'
        case 19: // '\023'
        case 30: // '\036'
        case 47: // '/'
        case 55: // '7'
        case 58: // ':'
        case 61: // '='
        case 64: // '@'
            return 2000;
        case 25: // '\031'
            return 2400;
        case 14: // '\016'
            return 3500;
        case 36: // '$'
        case 49: // '1'
            return 3000;
        case 32: // ' '
            return 9000;
        case 3: // '\003'
            return 3200;
        case 7: // '\007'
            return 6000;
        case 37: // '%'
            return 5500;
        case 20: // '\024'
            return 4500;
        case 4: // '\004'
            return 11700;
        case 8: // '\b'
            return 9900;
        case 26: // '\032'
        case 31: // '\037'
        case 56: // '8'
        case 59: // ';'
        case 62: // '>'
        case 65: // 'A'
            return 5000;
        case 38: // '&'
        case 57: // '9'
        case 60: // '<'
        case 63: // '?'
        case 66: // 'B'
            return 10000;
        case 67: // 'C'
        case 68: // 'D'
        case 69: // 'E'
            return 15000;
        }
    }

    public final Image getImage()
    {
        return ImageManager.getInstance().getGoodsImage(getIconIndex(type));
    }

    /**
     * Same lookup as the instance getImage(), for a type that is not held in an Item.
     */
    public static Image getImage(byte id)
    {
        return ImageManager.getInstance().getGoodsImage(getIconIndex(id));
    }

    /** 获取图标索引 */
    private static int getIconIndex(int id) {
        // Types 0 to 9 share icons 0 to 3, and each block of six from 10 to 39 shares one icon (4
        // to 8). Types 40 to 48 each get their own icon via id - 31 (42 gives 11), and 49 to 54
        // share icon 18. Anything else takes id - 36, so 55 gives 19 and 69 gives 33.
        switch (id) {
        case 1:
        case 0:
        case 6:
        case 7:
            return 0;
        case 2:
        case 3:
        case 4:
        case 8:
            return 1;
        case 5:
            return 2;
        case 9:
            return 3;
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            return 4;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
            return 5;
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
            return 6;
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            return 7;
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            return 8;
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
            return (byte) (id - 31);
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
            return 18;
        default:
            return (byte) (id - 36);
        }
    }
    
    public static String getName(byte type)
    {
        // type must lie in 0 to 69; any other value makes the array access throw
        // ArrayIndexOutOfBoundsException.
        return itemNames[type];
    }

    public static String getDescription(byte type)
    {
        // Types 40 to 69 map to entries 0 to 29 (type 48 reads entry 8); lower types get an empty
        // string.
        if(type >= 40)
            return itemDescriptions[type - 40];
        else
            return "";
    }

    public final void draw(Graphics g, int x ,int y)
    {
        // Anchor 3 is HCENTER | VCENTER, so (x, y) is the centre of the icon.
        g.drawImage(getImage(), x, y, 3);
    }
}
