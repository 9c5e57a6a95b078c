/*
 * Immutable description of one promoted app: the package name that builds its store link, a title
 * and an icon drawable resource.
 */
package eu.telridor.dutils.promo;

/**
 * An app shown on the promotion screen.
 */
public class Product {

    public final String packageName;
    public final String title;
    public final int iconRes;

    public Product(String packageName, String title, int iconRes) {
        this.packageName = packageName;
        this.title = title;
        this.iconRes = iconRes;
    }
}
