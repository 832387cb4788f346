/*
 * Holds one listed app's title, url, logo image and optional banner as mutable fields. The fields
 * are package-private, so classes in this package can read them directly. The three-argument
 * constructor leaves banner null. Unlike the other setters, setBanner returns the value it stores.
 */
package mcp.lovecallerid.moreapps;

public class MoreHolder {


    String title;
    String url;
    String logo_img;
    String banner;

    public MoreHolder(String title, String url, String logo_img) {
        this.title = title;
        this.url = url;
        this.logo_img = logo_img;

    }

    public MoreHolder(String title, String url, String logo_img, String banner) {
        this.title = title;
        this.url = url;
        this.logo_img = logo_img;
        this.banner = banner;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * Returns its argument after storing it, so a call can be used inline as an expression.
     */
    public String setBanner(String banner) {
        this.banner = banner;
        return banner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(String logo_img) {
        this.logo_img = logo_img;
    }
}
