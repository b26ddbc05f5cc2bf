/*
 * Login response: alongside MainBean's status and msg, data holds the user's identity type, id,
 * pass code, name, ID card number, company flag, company name and wxid, all as strings.
 */
package com.wk.mobilesignaar.bean;

public class LoginBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * userIdentity is a String here, while UserInfoBean declares the same key as an int, so
         * the two models cannot be used in place of each other.
         */
        private String userIdentity;
        private String userId;
        /**
         * passCode, like every field here, stays null until the parser fills it, and a response
         * without data leaves getData() null.
         */
        private String passCode;
        private String name;
        private String idCard;
        /**
         * iscompany is text, not a boolean, so callers must compare strings.
         */
        private String iscompany;
        private String companyName;
        private String wxid;

        public String getUserIdentity() {
            return userIdentity;
        }

        public void setUserIdentity(String userIdentity) {
            this.userIdentity = userIdentity;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPassCode() {
            return passCode;
        }

        public void setPassCode(String passCode) {
            this.passCode = passCode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getIscompany() {
            return iscompany;
        }

        public void setIscompany(String iscompany) {
            this.iscompany = iscompany;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getWxid() {
            return wxid;
        }

        public void setWxid(String wxid) {
            this.wxid = wxid;
        }
    }
}
