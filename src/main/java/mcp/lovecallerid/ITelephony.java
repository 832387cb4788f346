/*
 * Interface declaring one method, endCall, which returns a boolean.
 */
package mcp.lovecallerid;

public interface ITelephony {
    public boolean endCall();
}
