/*
 * Application subclass holding one integer, bg, through a setter and getter.
 */
package mcp.lovecallerid;

import android.app.Application;

public class GetSetter extends Application {

    private int bg;

    public void setBackground(int bg) {
        this.bg = bg;
    }

    public int getBackground() {
        return bg;
    }
}
