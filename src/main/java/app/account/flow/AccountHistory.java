/*
 * Keeps the saved login accounts as a list with the most recent first, and mirrors it into
 * SdkPrefs as numbered slots plus a count key. getInstance builds the single instance and loads
 * the list on first use. add moves an account to the front and saves, and clearCurrent blanks the
 * front entry's token and password and saves. All storage goes through SdkPrefs, using the context
 * that InstanceHelper supplies.
 */
package app.account.flow;

import android.content.Context;

import com.alex.haier.instance.InstanceHelper;

import app.util.SdkPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountHistory {

    public static AccountHistory instance;

    /**
     * Index 0 is the most recently added account. Every method except save dereferences this list,
     * so load must run first, which getInstance does.
     */
    public List<AccountEntry> entries;


    public static AccountHistory getInstance() {
        if (instance == null) {
            instance = new AccountHistory();
            instance.load();
        }
        return instance;
    }

    public static class AccountEntry {
        public String account;
        public String password;
        public String token;
        public String extra;

        public AccountEntry(String account, String password, String token, String extra) {
            this.account = account;
            this.password = password;
            this.token = token;
            this.extra = extra;
        }

        public AccountEntry() {
            account = null;
            password = null;
            token = null;
            extra = null;
        }
    }


    public void clearCurrent() {
        AccountEntry entry = getFirst();
        if (entry == null) {
            return;
        }
        // The entry and its account name are kept in the list; only the token and password are
        // emptied before the list is written back.
        entry.token = "";
        entry.password = "";
        save();
    }

    public AccountEntry getFirst() {
        if (entries.size() <= 0) {
            return null;
        }
        return entries.get(0);
    }

    public final void load() {
        Context context = getContext();
        // The count key says how many numbered slots to read. When it is unset the default is 0,
        // which gives an empty list.
        int size = SdkPrefs.getInt(context, SdkPrefs.KEY_ACCOUNT_COUNT, 0);
        entries = new ArrayList<AccountEntry>();
        for (int i = 0; i < size; i++) {
            String account = SdkPrefs.getString(context, SdkPrefs.KEY_ACCOUNT + i);
            String password = SdkPrefs.getString(context, SdkPrefs.KEY_PASSWORD + i);
            String token = SdkPrefs.getString(context, SdkPrefs.KEY_TOKEN + i);
            String extra = SdkPrefs.getString(context, SdkPrefs.KEY_EXTRA + i);
            // Slots with a null or empty account are skipped, so the list can end up shorter than
            // the stored count.
            if (account == null || account.length() < 1)
                continue;

            AccountEntry entry = new AccountEntry(account, password, token, extra);
            entries.add(entry);
        }
    }

    public void save() {
        Context context = getContext();
        // count numbers the written slots separately from i, so skipped entries leave no gaps. For
        // example, entries [a, "", b] are written to slots 0 and 1, and the count is set to 2.
        int count = 0;
        if (entries == null) {
            // A null list clears the preferences through SdkPrefs.clear instead of writing any
            // slots.
            SdkPrefs.clear(context);
            return;
        }

        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).account == null || entries.get(i).account.length() < 1)
                continue;
            SdkPrefs.putString(context, SdkPrefs.KEY_ACCOUNT + count, entries.get(i).account);
            SdkPrefs.putString(context, SdkPrefs.KEY_PASSWORD + count, entries.get(i).password);
            SdkPrefs.putString(context, SdkPrefs.KEY_TOKEN + count, entries.get(i).token);
            SdkPrefs.putString(context, SdkPrefs.KEY_EXTRA + count, entries.get(i).extra);
            count++;
        }
        SdkPrefs.putInt(context, SdkPrefs.KEY_ACCOUNT_COUNT, count);
    }

    public void add(AccountEntry newEntry) {
        // Removes every existing entry with the same account before inserting at index 0, so the
        // account appears exactly once. For example, [b, a, c] plus a gives [a, b, c].
        if (entries.size() > 0 && entries.get(0).account != null && newEntry.account != null
                && entries.get(0).account.contentEquals(newEntry.account)) {
            entries.remove(0);
        }

        for (Iterator<AccountEntry> iter = entries.iterator(); iter.hasNext(); ) {
            AccountEntry entry = iter.next();
            if (entry == null || entry.account == null)
                continue;

            if ((entry != null && entry.account != null) && (entry.account.contentEquals(newEntry.account))) {
                iter.remove();
            }
        }
        entries.add(0, newEntry);
        save();
    }

    public static Context getContext() {
        return InstanceHelper.getInstance().getContext();
    }

}
