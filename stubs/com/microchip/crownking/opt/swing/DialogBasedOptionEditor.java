// Stand-in for the vendor library's dialog option editor (the real library is not to be had): the
// host calls display(), then reads getValue() when commitChanges() is true.
package com.microchip.crownking.opt.swing;

import com.microchip.crownking.opt.Option;

import java.awt.Window;

public interface DialogBasedOptionEditor {

    interface Factory {
        DialogBasedOptionEditor create(Window Wnd, Option Opt);
    }

    void display();

    boolean commitChanges();

    String getValue();

    void setInitialDir(String initialDir);

    void setBaseDir(String baseDir);
}
