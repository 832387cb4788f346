/*
 * Plain holder for a stored record: an integer id plus background and theme values kept as
 * strings. The two-argument constructor leaves the id at 0 until setID is called.
 */
package mcp.lovecallerid;

public class Contact {
    String _background;
    int _id;
    String _themes;

    public Contact(int id, String background, String themes) {
        this._id = id;
        this._background = background;
        this._themes = themes;
    }

    public Contact(String background, String themes) {
        this._background = background;
        this._themes = themes;
    }

    public int getID() {
        return this._id;
    }

    public void setID(int id) {
        this._id = id;
    }

    public String getBackground() {
        return this._background;
    }

    public void setBackground(String background) {
        this._background = background;
    }

    public String getThemes() {
        return this._themes;
    }

    public void setThemes(String themes) {
        this._themes = themes;
    }
}
