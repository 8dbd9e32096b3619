package vip.shishuo.model;

/**
 * An ad entry: advContent is the image URL, advUrl where a click leads.
 */
public class BannerBean {
    private String advContent;
    private String advTitle;
    private String advUrl;

    public String getAdvContent() {
        return advContent;
    }

    public String getAdvTitle() {
        return advTitle;
    }

    public String getAdvUrl() {
        return advUrl;
    }
}
