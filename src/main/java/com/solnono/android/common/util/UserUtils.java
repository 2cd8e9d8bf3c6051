/*
 * Stateless singleton that forwards to UserSession: every read goes to the session at call time,
 * and setAttributes saves the persona there.
 */
package com.solnono.android.common.util;

import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.PersonaContent;

import unnamed.UserSession;

/**
 * The signed-in user's account and persona, as the session holds them.
 */
public class UserUtils {

    /**
     * Holds no fields, so the single instance only fixes how callers reach the session.
     */
    private static final UserUtils INSTANCE = new UserUtils();

    public static UserUtils getInstance() {
        return INSTANCE;
    }

    public LoginContent.UserAccount getUserAccount() {
        return UserSession.getInstance().getUserAccount();
    }

    public PersonaContent.Persona getPersona() {
        return UserSession.getInstance().getPersona();
    }

    public void setAttributes(PersonaContent.Persona persona) {
        UserSession.getInstance().savePersona(persona);
    }

    /**
     * 男 gives "M", 女 gives "F"; anything else is returned unchanged.
     */
    public static String toGenderCode(String gender) {
        // The comparison starts from the literal, so null passes through unchanged;
        // toChineseGender(toGenderCode("女")) gives back "女".
        if ("男".equals(gender)) {
            return "M";
        } else if ("女".equals(gender)) {
            return "F";
        }
        return gender;
    }

    /**
     * "M" gives 男, "F" gives 女; anything else is returned unchanged.
     */
    public static String toChineseGender(String code) {
        if ("M".equals(code)) {
            return "男";
        } else if ("F".equals(code)) {
            return "女";
        }
        return code;
    }
}
