/*
 * Shared flag that MainActivity sets true for theme picks, false for background.
 */
package mcp.lovecallerid;

public class Glob {

    public static boolean is_theme = false;
}
