package mcp.lovecallerid.moreapps;

/**
 * call back for use selected Item Event
 *
 */
public interface SCItemClickListener {
    /**
     * The selected position arrives as a String, not an int.
     */
    abstract void onSCItemClick(String pos);
}
