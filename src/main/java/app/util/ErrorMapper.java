/*
 * Picks a string resource by name for a server result code. Codes without their own text get the
 * general "error_code_mu" text with the number filled in.
 */
package app.util;

import android.content.Context;

/**
 * The text shown for a result code of the account and pay server.
 */
public class ErrorMapper {

    public static String getMessage(Context context, int code) {
        switch (code) {
            case -200:
                return ResourceUtil.getString(context, "error_network_mu");
            case -1:
                return ResourceUtil.getString(context, "error_server_mu");
            case 2:
                return ResourceUtil.getString(context, "error_failure_mu");
            case 2007:
                return ResourceUtil.getString(context, "error_password_mu");
            case 2016:
                return ResourceUtil.getString(context, "error_email_not_bound_mu");
            case 2022:
                return ResourceUtil.getString(context, "error_login_again_mu");
            default:
                // error_code_mu must hold a format spec that takes an int: code 3001 yields that
                // text with 3001 in it.
                return String.format(ResourceUtil.getString(context, "error_code_mu"), code);
        }
    }
}
