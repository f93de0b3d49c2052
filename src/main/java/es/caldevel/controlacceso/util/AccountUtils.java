/*
 * Finds, adds, updates and removes Android AccountManager accounts of one app-specific account
 * type, matched by name without regard to case. Both removal and create-or-update start from
 * getAccount, so a name that differs only in case reuses the existing account instead of creating
 * a second one. Removal runs in an AsyncTask and blocks there on the manager's result, while
 * create-or-update runs on the caller's thread.
 */
package es.caldevel.controlacceso.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * Clase para administrar las cuentas de los usuarios de la APP
 *
 */
public class AccountUtils {
    //Tipo de cuenta autenticada
    public static final String ACCOUNT_TYPE = "es.caldevel.controlacceso";
    //Tipo de token
    public static final String AUTH_TOKEN_TYPE = ACCOUNT_TYPE + ".bearer";
    //Etiqueta para usar en el logcat
    private static final String LOG_TAG="Palco4_AccountUtils";


    /**
     * Returns the first account of ACCOUNT_TYPE whose name equals accountName ignoring case, or
     * null when none matches; a null accountName also yields null.
     */
    public static Account getAccount(Context context, String accountName) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(accountName)) {
                return account;
            }
        }
        return null;
    }

    public static void deleteAccount(final Context context, final String accountName) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AccountManager am = AccountManager.get(context);

                Account currentAccount = getAccount(context, accountName);

                if(currentAccount != null) {
                    try {
                        // API 22 and later use the four-argument removeAccount, older releases the
                        // three-argument form; getResult blocks until removal finishes, which is
                        // why this runs off the caller's thread.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            am.removeAccount(currentAccount, null, null, null).getResult();
                        } else {
                            am.removeAccount(currentAccount, null, null).getResult();
                        }
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, "Error removing account: " + ex);
                    }
                }

                return null;
            }
        };

        // Returns at once; a missing account does nothing and removal errors are only logged.
        task.execute();
    }


    public static void createOrUpdateAccount(Context context, String accountName, String password) {
        AccountManager am = AccountManager.get(context);
        Account acc = AccountUtils.getAccount(context, accountName);
        // An unknown name gets a new account with the password; a known one only has its password
        // replaced.
        if (acc==null) {
            acc = new Account(accountName, AccountUtils.ACCOUNT_TYPE);
            am.addAccountExplicitly(acc, password, null);
        }
        else{
            am.setPassword(acc,password);
        }
    }
}
