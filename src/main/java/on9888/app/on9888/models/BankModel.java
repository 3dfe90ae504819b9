/*
 * Plain data holder for two strings, mobileImage and title; both fields are public, so the
 * accessors are not the only way in.
 */
package on9888.app.on9888.models;

public class BankModel {
    public String mobileImage;
    public String title;

    public String getMobileImage() {
        return mobileImage;
    }

    public void setMobileImage(String mobileImage) {
        this.mobileImage = mobileImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
