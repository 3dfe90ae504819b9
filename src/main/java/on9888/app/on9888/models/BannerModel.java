package on9888.app.on9888.models;

/**
 * One banner in one language, filled by Gson from the info answer.
 */
public class BannerModel {
    /**
     * Gson fills these public fields by their names, so they must match the info answer's keys.
     */
    public String image, url, title;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
