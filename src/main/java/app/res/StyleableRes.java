/*
 * Groups arrays of attribute identifiers with index constants into them, as used when reading
 * styled attributes. Each array is followed by the int fields that name its positions, counting up
 * from 0.
 */
package app.res;

public abstract class StyleableRes
{
    /**
     * attrJ1 and attrJ2 index the two entries of attrJ.
     */
    public static int attrJ[] = { 16843173, 16844052 };
    public static int attrJ1 = 0;
    public static int attrJ2 = 1;
    /**
     * simple, bigger and better index the three entries of shadowAttrs.
     */
    public static int shadowAttrs[] = { 16843173, 16843551, 2130837543 };
    public static int simple = 0;
    public static int bigger = 1;
    public static int better = 2;
    /**
     * preferenceColorSwatchA to preferenceColorSwatchF index the six entries of pickerAttrs.
     */
    public static int pickerAttrs[] = { 2130837630, 2130837631, 2130837632, 2130837633, 2130837634, 2130837635 };
    public static int preferenceColorSwatchA = 0;
    public static int preferenceColorSwatchB = 1;
    public static int preferenceColorSwatchC = 2;
    public static int preferenceColorSwatchD = 3;
    public static int preferenceColorSwatchE = 4;
    public static int preferenceColorSwatchF = 5;
    /**
     * attrL to attrU index the ten entries of seekBarAttrs.
     */
    public static int seekBarAttrs[] = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130837628, 2130837636,
            2130837637, 2130837638, 2130837778 };
    public static int attrL = 0;
    public static int attrM = 1;
    public static int attrN = 2;
    public static int attrO = 3;
    public static int attrP = 4;
    public static int attrQ = 5;
    public static int attrR = 6;
    public static int attrS = 7;
    public static int attrT = 8;
    public static int attrU = 9;
    /**
     * attrX1 to attrX12 index the twelve entries of switchAttrs, so attrX12 = 11 is the last one.
     */
    public static int switchAttrs[] = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051 };
    public static int attrX1 = 0;
    public static int attrX2 = 1;
    public static int attrX3 = 2;
    public static int attrX4 = 3;
    public static int attrX5 = 4;
    public static int attrX6 = 5;
    public static int attrX7 = 6;
    public static int attrX8 = 7;
    public static int attrX9 = 8;
    public static int attrX10 = 9;
    public static int attrX11 = 10;
    public static int attrX12 = 11;
}
