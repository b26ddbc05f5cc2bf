/* Stand-in for the seal SDK's SealInfo: every field of a parsed seal (see TXSealParse for the layout). */
package com.quasadex.seseal;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.verify.cert.HSCertParse;

import java.security.cert.X509Certificate;
import java.util.Date;

public class SealInfo {
    private final TXSealParse parse;
    private final JSONObject p;

    public SealInfo(TXSealParse parse) {
        this.parse = parse;
        this.p = parse.getProperties();
    }

    private X509Certificate maker() {
        try {
            return new HSCertParse(getSealMakerCert()).getCertificate();
        } catch (Exception e) {
            throw new IllegalArgumentException("印章制章人证书无效", e);
        }
    }

    public int getVersion() {
        return p.getIntValue("version");
    }

    public String getSealSerialNumber() {
        return p.getString("sealSerialNumber");
    }

    public String getAlgorithmIdentifier() {
        return parse.getSealStructure().getString("algorithmIdentifier");
    }

    public int getSealVersion() {
        return p.getIntValue("sealVersion");
    }

    public int getSealType() {
        return p.getIntValue("sealType");
    }

    public String getSealIdentifier() {
        return p.getString("sealIdentifier");
    }

    public String getSealName() {
        return p.getString("sealName");
    }

    public String getSealIssuer() {
        return p.getString("sealIssuer");
    }

    public String getSealUser() {
        return p.getString("sealUser");
    }

    public String getSealHolder() {
        return p.getString("sealHolder");
    }

    public String getSealHolderPhone() {
        return p.getString("sealHolderPhone");
    }

    public String getSealHolderId() {
        return p.getString("sealHolderId");
    }

    public int getCertBindingType() {
        return p.getIntValue("certBindingType");
    }

    public String getCertBindingName() {
        return p.getString("certBindingName");
    }

    public String getCertBindingValue() {
        return p.getString("certBindingValue");
    }

    public Date getIssuerTime() {
        return p.getDate("issuerTime");
    }

    public int getWidth() {
        return p.getIntValue("width");
    }

    public int getHeight() {
        return p.getIntValue("height");
    }

    public String getPictureType() {
        return p.getString("pictureType");
    }

    public String getPicture() {
        return p.getString("picture");
    }

    public Date getBeginDate() {
        return p.getDate("beginDate");
    }

    public Date getEndDate() {
        return p.getDate("endDate");
    }

    public String getSealIssuerCertInfoDN() {
        return maker().getSubjectX500Principal().getName();
    }

    public String getSealIssuerCertInfoSN() {
        return maker().getSerialNumber().toString(16);
    }

    public Date getSealIssuerCertInfoNotAfter() {
        return maker().getNotAfter();
    }

    public String getCert() {
        return p.getString("cert");
    }

    public String getSealMakerCert() {
        return parse.getSealStructure().getString("sealMakerCert");
    }

    public String getTbSign() {
        return parse.getSealStructure().getString("tbSign");
    }

    public String getSignedData() {
        return parse.getSealStructure().getString("signedData");
    }

    public String getSealBase64() {
        return parse.getSealBase64();
    }
}
