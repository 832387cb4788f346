/*
 * Process-wide static settings for the more-apps feature: a service host, identifiers, an API key
 * and a shared mutable list of MoreHolder entries. Any code may read or reassign these fields
 * without synchronization.
 */
package mcp.lovecallerid.moreapps;

import java.util.ArrayList;

public class Apis {

    public static String Host = "http://moreapps.example/diversity/service/app_link/";
    public static String GLOB_ID = "YOUR_GLOB_ID";
    public static String DEVICE_ID = "";
    public static String APIKEY = "YOUR_API_KEY";

    public static ArrayList<MoreHolder> apps_list = new ArrayList<MoreHolder>();
        public static String PRIVACY_POLICY= "";
    public static String MORE_APPS = "";

}
