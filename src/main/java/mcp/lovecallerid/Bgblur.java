package mcp.lovecallerid;

/**
 * Background blur helper that Screen and Cms_ThemeImg create. Nothing is called on it yet.
 */
public class Bgblur {
}
