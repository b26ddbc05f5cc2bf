/*
 * Pairs a local IPDFSeal with the server's authorization details for that seal (id, company,
 * start, end, creation date), plus a checked flag for selection in a list.
 */
package com.wk.mobilesignaar.bean;

import com.quasadex.pdf.seal.IPDFSeal;

/**
 * 授权给我的印章：本地印章与服务端授权信息
 */
public class PDFSealModel {
    private IPDFSeal ipdfSeal;
    /**
     * checked defaults to false, so a new model starts unselected until setChecked(true) is
     * called.
     */
    private boolean checked;
    private String sealId;
    private String companyName;
    /**
     * authStart, authEnd and createDate are kept as the strings received, with no parsing here.
     */
    private String authStart;
    private String authEnd;
    private String createDate;

    public IPDFSeal getIpdfSeal() {
        return ipdfSeal;
    }

    public void setIpdfSeal(IPDFSeal ipdfSeal) {
        this.ipdfSeal = ipdfSeal;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setAuthStart(String authStart) {
        this.authStart = authStart;
    }

    public String getAuthEnd() {
        return authEnd;
    }

    public void setAuthEnd(String authEnd) {
        this.authEnd = authEnd;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
