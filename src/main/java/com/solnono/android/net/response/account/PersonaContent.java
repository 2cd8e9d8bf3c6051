/*
 * Wraps one Persona under the key attributes; Persona is the part that is read, changed through
 * its setters, and stored.
 */
package com.solnono.android.net.response.account;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solnono.android.net.response.Entity;

/**
 * A user's profile. The attributes are the persona; an update sends only the fields that are
 * set, so the server keeps the others.
 */
public class PersonaContent implements Entity {

    private Persona attributes;

    public Persona getAttributes() {
        return attributes;
    }

    /**
     * NON_NULL leaves null fields out of the written JSON, so a persona with only setNickname("A")
     * called becomes {"nickname":"A"}.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Persona implements Entity {

        private String nickname;

        private String gender;

        private String baby1;

        private String grade;

        /**
         * Has a getter but no setter, so this class cannot put an avatar into an update.
         */
        private String avatarUrlLarge;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBaby1() {
            return baby1;
        }

        public void setBaby1(String baby1) {
            this.baby1 = baby1;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getAvatarUrlLarge() {
            return avatarUrlLarge;
        }
    }
}
