/*
 * Holds a user's binding flags, uid, token and bound types, starting unbound with an empty list.
 */
package com.alex.haier.bean;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    public boolean is_email_bound = false;
    public boolean is_account_bound = false;
    public String cp_uid;
    public String cp_token;
    public List<String> bound_type_list = new ArrayList<>();

}
