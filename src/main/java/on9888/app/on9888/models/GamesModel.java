/*
 * Carries one game's display fields as public strings plus a flag; when special_page is true,
 * special_page_url gives the address of that game's own page.
 */
package on9888.app.on9888.models;

/**
 * One game of the info answer, filled by Gson.
 */
public class GamesModel {
    public String title, image, value, special_page_url;
    public boolean special_page;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getValue() {
        return value;
    }

    public boolean isSpecial_page() {
        return special_page;
    }

    public String getSpecial_page_url() {
        return special_page_url;
    }
}
