/*
 * IDs of seven attribute resources, 0x7f010000 to 0x7f010006. selectedPosition holds 0x0001
 * although it is declared third, so value order differs from declaration order.
 */
package com.torsavel.vcomic;

public final class R$attr {
    public static final int arrayId=0x7f010000;
    public static final int horizontalSpacing=0x7f010002;
    /**  
 选中项的位置 
 */
    public static final int selectedPosition=0x7f010001;
    public static final int verticalSpacing=0x7f010003;
    public static final int layout_breakLine=0x7f010004;
    public static final int layout_horizontalSpacing=0x7f010005;
    public static final int layout_setAdapter=0x7f010006;
}
