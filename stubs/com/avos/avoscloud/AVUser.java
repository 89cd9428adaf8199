// Stand-in for the LeanCloud SDK's AVUser: users are rows of class _User in the local object store
// (password kept as a salted SHA-256 hash), the current user's id kept in currentUser.json. See the README.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class AVUser extends AVObject {
    private final String uuid = UUID.randomUUID().toString();
    private String newPassword; // hashed into the row on the next save

    public AVUser() {
    }

    public static AVUser getCurrentUser() {
        return LocalStore.currentUser();
    }

    public static void logOut() {
        LocalStore.setCurrentUser(null);
    }

    public boolean isAnonymous() {
        Object auth = get("authData");
        return auth instanceof Map && ((Map<?, ?>) auth).containsKey("anonymous");
    }

    /** An id of this user instance, used by the app as a share-link id. */
    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        newPassword = password;
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    @Override
    void beforeWrite(JSONObject row) throws JSONException {
        if (newPassword != null) {
            byte[] seed = new byte[16];
            new SecureRandom().nextBytes(seed);
            String salt = hex(seed);
            row.put("_password", salt + "$" + hash(salt, newPassword));
            newPassword = null;
        }
    }

    /** Registers this user (username and password needed, both unique fields checked) and logs it in. */
    public void signUp() throws AVException {
        synchronized (LocalStore.class) {
            String name = getUsername();
            if (name == null || name.length() == 0) throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty");
            if (newPassword == null || newPassword.length() == 0) throw new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty");
            if (findRow("username", name) != null) throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            String phone = getMobilePhoneNumber();
            if (phone != null && findRow("mobilePhoneNumber", phone) != null) {
                throw new AVException(AVException.USER_MOBILEPHONE_NUMBER_TAKEN, "Mobile phone number has already been taken.");
            }
            save();
            LocalStore.setCurrentUser(this);
        }
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        logIn("username", username, password, callback);
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, LogInCallback<AVUser> callback) {
        logIn("mobilePhoneNumber", phone, password, callback);
    }

    /**
     * Unlike the real SDK, which authenticates against the server on a background thread, the
     * lookup and password check finish here on the calling thread before the callback is posted.
     */
    private static void logIn(String field, String value, String password, final LogInCallback<AVUser> callback) {
        AVUser u = null;
        AVException error = null;
        try {
            synchronized (LocalStore.class) {
                JSONObject row = findRow(field, value);
                if (row == null) throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
                String[] stored = row.optString("_password").split("\\$");
                if (stored.length != 2 || password == null || !stored[1].equals(hash(stored[0], password))) {
                    throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
                }
                u = (AVUser) LocalStore.build("_User", AVUser.class, row, Collections.<String>emptyList(), null);
                LocalStore.setCurrentUser(u);
            }
        } catch (AVException e) {
            error = e;
        }
        final AVUser user = u;
        final AVException e = error;
        if (callback != null) LocalStore.post(new Runnable() {
            public void run() {
                callback.done(user, e);
            }
        });
    }

    private static JSONObject findRow(String field, String value) throws AVException {
        for (JSONObject row : LocalStore.table("_User").values()) {
            if (value != null && value.equals(row.optString(field, null))) return row;
        }
        return null;
    }

    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
