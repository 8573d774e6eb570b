/*
 * Tells the caller which button of a two-button dialog was pressed.
 */
package com.torsavel.vcomic.util;

import android.app.Dialog;

public interface ChoiceCallback {

    /** 第一个选择按钮被触发 */
    void onFirstChoice(Dialog dialog);

    /** 第二个选择按钮被触发 */
    void onSecondChoice(Dialog dialog);
}
