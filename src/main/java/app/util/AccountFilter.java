package app.util;

import java.util.ArrayList;

/**
 * The contact accounts picked for a transfer, each as "accountName-accountType" ("Local" for
 * contacts without an account). Null means every account.
 */
public class AccountFilter {
    public ArrayList<String> selectedAccounts;

    public ArrayList<String> getSelectedAccounts() {
        return selectedAccounts;
    }
}
