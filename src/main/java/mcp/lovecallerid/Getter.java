/*
 * Both values are set once in the constructor and only read afterwards, since the private fields
 * have getters and no setters; a null is kept as given.
 */
package mcp.lovecallerid;

/**
 * One row of the toggle table: the incoming and outgoing caller values, kept as text.
 */
public class Getter {
    private String incoming;
    private String outgoing;

    public Getter(String incoming, String outgoing) {
        this.incoming = incoming;
        this.outgoing = outgoing;
    }

    public String getIncoming() {
        return incoming;
    }

    public String getOutgoing() {
        return outgoing;
    }
}
