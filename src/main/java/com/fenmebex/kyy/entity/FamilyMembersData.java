package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * One family relation of the user: the name the user gave it, the related user's id and profile,
 * and that user's last night (dayData) for the small chart of the family list.
 */
public class FamilyMembersData implements Serializable {

    /**
     * Sent back as a JSON number when relations are deleted.
     */
    private int relationId;
    private String relationName;
    /**
     * The related user's userId; the data views load that user's reports with it.
     */
    private String relatedId;
    private UserBeanBean userBean;
    /**
     * Kept as parsed (a JSONObject, or null when the member has no data), so it can be converted
     * back with JSON.toJSON. Shape: score{periodStart,periodEnd}, dataAnalysis{sober,deepSleep,
     * lightSleep}.
     */
    private Object dayData;

    /**
     * Local selection flag of the manage mode; never sent by the server.
     */
    private boolean isChoose;

    public FamilyMembersData() {
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public UserBeanBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBeanBean userBean) {
        this.userBean = userBean;
    }

    public Object getDayData() {
        return dayData;
    }

    public void setDayData(Object dayData) {
        this.dayData = dayData;
    }

    public boolean isIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    /**
     * The related user's public profile.
     */
    public static class UserBeanBean implements Serializable {
        private String avatarName;
        /**
         * 1 is shown as 男, any other value as 女.
         */
        private int sex;
        private String age;

        public UserBeanBean() {
        }

        public String getAvatarName() {
            return avatarName;
        }

        public void setAvatarName(String avatarName) {
            this.avatarName = avatarName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }
    }
}
