/*
 * Holds a stack of one item type whose count starts at 1 and is capped at 99 when set or
 * increased. Types 40 to 54 are usable: use takes one from the stack, then applies that type's
 * effect to the hero through its stat, HP, MP and rage methods, or sends the world back to level
 * 1. Types above 54 count as materials. Any type outside 40 to 54 is refused with a message shown
 * in the world.
 */
package unnamed;

public final class Consumable extends Item
{
    public byte quantity;

    public Consumable(GameScreen owner, int type)
    {
        super(owner, type);
        quantity = 1;
    }

    public final void setQuantity(int qty)
    {
        // Values outside 0 to 99 are ignored and the old count is kept; for example,
        // setQuantity(150) does nothing.
        if(qty >= 0 && qty < 100)
            quantity = (byte)qty;
    }

    public final void increment()
    {
        addQuantity((byte)1);
    }
    
    private void addQuantity(byte amount)
    {
        quantity += amount;
        // The compound add narrows back to byte and the cap follows, so 99 + 1 gives 100 and then
        // 99.
        quantity = quantity > 99 ? 99 : quantity;
    }

    public final boolean isConsumable()
    {
        if(type > 39 && type < 55)
            return true;
        return false;
    }

    public final boolean isMaterial()
    {
        if(type > 54)
            return true;
        return false;
    }

    public final boolean use(Hero hero)
    {
        if(isConsumable())
        {
            // The count drops before the switch, once for each successful use.
            quantity--;
            switch(type)
            {
            case 52: // '4'
                hero.setBaseSpeed(hero.getSpeedStat() + 1);
                break;
            case 50: // '2'
                hero.setBaseAttack(hero.getAttackStat() + 1);
                break;
            case 40: // '('
                hero.changeHp(250);
                break;
            case 41: // ')'
                hero.changeHp(500);
                break;
            case 42: // '*'
                hero.changeHp(1000);
                break;
            case 43: // '+'
                hero.changeMp(500);
                break;
            case 44: // ','
                hero.changeMp(2000);
                break;
            case 45: // '-'
                hero.setRage(hero.rage + 100);
                break;
            case 46: // '.'
                hero.setRage(hero.rage + 300);
                break;
            case 47: // '/'
                hero.fillRage();
                break;
            case 48: // '0'
                // Sets the world's init flag and resets GameMenuCanvas.mode before entering level
                // 1, so both are in place when enterLevel runs.
                owner.world.needsInit = true;
                GameMenuCanvas.mode = 0;
                owner.world.enterLevel((byte)1);
                break;
            case 49: // '1'
                // Cases 0 to 4 each raise one of attack, speed, defense, magic or luck by 2,
                // chosen by Direction.randomRange(0, 5).
                switch(Direction.randomRange(0, 5))
                {
                case 0: // '\0'
                    hero.setBaseAttack(hero.getAttackStat() + 2);
                    break;
                case 1: // '\001'
                    hero.setBaseSpeed(hero.getSpeedStat() + 2);
                    break;
                case 2: // '\002'
                    hero.setBaseDefense(hero.getDefenseStat() + 2);
                    break;
                case 3: // '\003'
                    hero.setBaseMagic(hero.getMagic() + 2);
                    break;
                case 4: // '\004'
                    hero.setBaseLuck(hero.getLuck() + 2);
                    break;
                }
                break;
            case 51: // '3'
                hero.setBaseDefense(hero.getDefenseStat() + 1);
                break;
            case 54: // '6'
                hero.setBaseMagic(hero.getMagic() + 1);
                break;
            case 53: // '5'
                hero.setBaseLuck(hero.getLuck() + 1);
                break;

            default:
                break;
            }
            return true;
        }
        // Reached only for types outside 40 to 54; the message goes to the world and the stack is
        // left unchanged.
        owner.world.showMessage("\u7269\u54C1\u4E0D\u53EF\u4F7F\u7528");
        return false;
    }
}
