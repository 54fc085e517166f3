/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the member the
 * game calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws img turned counter-clockwise by 0, 90, 180 or 270 degrees, then flipped: 8192 flips it
     * horizontally, 16384 vertically.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
