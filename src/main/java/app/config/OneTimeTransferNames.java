/*
 * Returns the one-time transfer product name: the short form when AppUtils.isBlackBerry() is true,
 * the package-style name otherwise.
 */
package app.config;

public class OneTimeTransferNames {

    public static String getOneTimeTransferName() {
        return resolveOneTimeTransferName();
    }

    public static String resolveOneTimeTransferName() {
        return AppUtils.isBlackBerry() ? "onetimetransfer" : "com.tellalix.iap.onetimetransfer";
    }
}
