/*
 * A mutable, serializable record of one company verification: company details, bank account data
 * and personal verification results. It is carried between screens and broadcast by
 * PalUtils.sendBrc under "ITT_MODEL". Every field is a String that stays null until set, and no
 * setter checks or trims its value.
 */
package com.tellafen.identity.model;

import java.io.Serializable;

/**
 * 企业认证信息：企业资料、经办人/法人的个人认证结果，在认证页面之间传递
 */
public class CorpInfoModel implements Serializable {

    /**
     * Default Java serialization writes every field here, so all values, set or null, reach
     * whoever reads the Intent extra.
     */
    private String corpname;
    private String uscc;
    private String occ;
    private String bankaccount;
    private String accountname;
    private String banktype;
    private String bankListType;
    private String bankProvince;
    private String bankCity;
    private String faRenName;
    private String license;
    private String licenseSmall;
    private String fullName;
    private String cardNumber;
    private String secondVerifyCode;
    /**
     * The code and message fields hold whatever the caller stores; this class does not interpret
     * them or keep them consistent with each other.
     */
    private String returnCode;
    private String personReturnCode;
    private String bankname;
    private String bankbranch;
    private String bankcode;
    private String idPicHead;
    private String jbResult;
    private String returnMessage;
    private String personReturnMessage;
    private String personType;

    public String getCorpname() {
        return corpname;
    }

    public void setCorpname(String corpname) {
        this.corpname = corpname;
    }

    public String getUscc() {
        return uscc;
    }

    public void setUscc(String uscc) {
        this.uscc = uscc;
    }

    public String getOcc() {
        return occ;
    }

    public void setOcc(String occ) {
        this.occ = occ;
    }

    public String getBankaccount() {
        return bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getBanktype() {
        return banktype;
    }

    public void setBanktype(String banktype) {
        this.banktype = banktype;
    }

    public String getBankListType() {
        return bankListType;
    }

    public void setBankListType(String bankListType) {
        this.bankListType = bankListType;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getFaRenName() {
        return faRenName;
    }

    public void setFaRenName(String faRenName) {
        this.faRenName = faRenName;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicenseSmall() {
        return licenseSmall;
    }

    public void setLicenseSmall(String licenseSmall) {
        this.licenseSmall = licenseSmall;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSecondVerifyCode() {
        return secondVerifyCode;
    }

    public void setSecondVerifyCode(String secondVerifyCode) {
        this.secondVerifyCode = secondVerifyCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getPersonReturnCode() {
        return personReturnCode;
    }

    public void setPersonReturnCode(String personReturnCode) {
        this.personReturnCode = personReturnCode;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setBankbranch(String bankbranch) {
        this.bankbranch = bankbranch;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public void setIdPicHead(String idPicHead) {
        this.idPicHead = idPicHead;
    }

    public void setJbResult(String jbResult) {
        this.jbResult = jbResult;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public void setPersonReturnMessage(String personReturnMessage) {
        this.personReturnMessage = personReturnMessage;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }
}
