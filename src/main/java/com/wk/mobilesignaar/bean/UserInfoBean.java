/*
 * User-info response: besides MainBean's status and msg, data holds the real-name authentication
 * id, identity type, name, ID card number, phone number, company name and company mail.
 */
package com.wk.mobilesignaar.bean;

public class UserInfoBean extends MainBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean is static, so the parser can create it without an enclosing UserInfoBean instance.
     */
    public static class DataBean {
        private String realAuthId;
        /**
         * userIdentity is an int, so a missing field parses to 0, whereas LoginBean keeps the same
         * key as a String.
         */
        private int userIdentity;
        private String name;
        private String idCard;
        /**
         * phoneNumber and the other string fields stay null when the server omits them, so callers
         * must check before using them.
         */
        private String phoneNumber;
        private String companyName;
        private String companymail;

        public String getRealAuthId() {
            return realAuthId;
        }

        public void setRealAuthId(String realAuthId) {
            this.realAuthId = realAuthId;
        }

        public int getUserIdentity() {
            return userIdentity;
        }

        public void setUserIdentity(int userIdentity) {
            this.userIdentity = userIdentity;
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

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCompanymail() {
            return companymail;
        }

        public void setCompanymail(String companymail) {
            this.companymail = companymail;
        }
    }
}
