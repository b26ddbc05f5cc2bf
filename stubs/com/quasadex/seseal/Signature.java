/*
 * Stand-in for the seal SDK's Signature: a seal signature, i.e. the digest of the signed data, the
 * seal, the signer's certificate, host and time information, signed by the signer (IDoSign).
 * Layout (both ends are stand-ins): Base64 of the JSON {formatType, tbs, signAlgorithm, signature},
 * where tbs is the Base64 of the JSON of the fields below and signature is the signer's signature on it.
 */
package com.quasadex.seseal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.bouncycastle.util.encoders.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

public class Signature implements ISignatureParser {
    private final JSONObject tbs;
    private byte[] tbsBytes;
    private String signAlgorithm;
    private byte[] signedValue;

    public Signature() {
        tbs = new JSONObject(true);
    }

    private Signature(JSONObject outer) {
        tbsBytes = Base64.decode(outer.getString("tbs"));
        tbs = JSON.parseObject(new String(tbsBytes, StandardCharsets.UTF_8));
        signAlgorithm = outer.getString("signAlgorithm");
        signedValue = Base64.decode(outer.getString("signature"));
    }

    static Signature parse(String b64) {
        return new Signature(JSON.parseObject(new String(Base64.decode(b64), StandardCharsets.UTF_8)));
    }

    String encode(int formatType, IDoSign signer) throws Exception {
        tbsBytes = tbs.toJSONString().getBytes(StandardCharsets.UTF_8);
        signAlgorithm = signer.getSignAlgorithm();
        signedValue = signer.sign(tbsBytes);
        JSONObject outer = new JSONObject(true);
        outer.put("formatType", formatType);
        outer.put("tbs", Base64.toBase64String(tbsBytes));
        outer.put("signAlgorithm", signAlgorithm);
        outer.put("signature", Base64.toBase64String(signedValue));
        return Base64.toBase64String(outer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    public void setVersion(int version) {
        tbs.put("version", version);
    }

    public void setDigest(byte[] digest) {
        tbs.put("digest", Base64.toBase64String(digest));
    }

    public void setSignCertNotAfter(Date notAfter) {
        tbs.put("signCertNotAfter", time(notAfter));
    }

    public void setSignCertSN(String sn) {
        tbs.put("signCertSN", sn);
    }

    public void setSignCertDN(DN dn) {
        tbs.put("signCertDN", String.valueOf(dn));
    }

    public void setAppName(String appName) {
        tbs.put("appName", appName);
    }

    public void setAppVersion(String appVersion) {
        tbs.put("appVersion", appVersion);
    }

    public void setSoftVersion(String softVersion) {
        tbs.put("softVersion", softVersion);
    }

    public void setSoftVersionType(int softVersionType) {
        tbs.put("softVersionType", softVersionType);
    }

    public void setDocName(String docName) {
        tbs.put("docName", docName);
    }

    public void setComputerName(String computerName) {
        tbs.put("computerName", computerName);
    }

    public void setHostIp(String hostIp) {
        tbs.put("hostIp", hostIp);
    }

    public void setHostMac(String hostMac) {
        tbs.put("hostMac", hostMac);
    }

    public void setTimestamp(String timestampB64) {
        tbs.put("timestamp", timestampB64);
    }

    public void setTimeInfo(Date time) {
        tbs.put("timeInfo", time(time));
    }

    public void setFormat(int format) {
        tbs.put("format", format);
    }

    public void setFontName(String fontName) {
        tbs.put("fontName", fontName);
    }

    public void setFontSize(int fontSize) {
        tbs.put("fontSize", fontSize);
    }

    public void setColor(int color) {
        tbs.put("color", color);
    }

    public void setPosition(String position) {
        tbs.put("position", position);
    }

    public void setContent(byte[] content) {
        tbs.put("content", Base64.toBase64String(content));
    }

    public void setCert(String certB64) {
        tbs.put("cert", certB64);
    }

    public void setSealBase64(String sealB64) {
        tbs.put("sealBase64", sealB64);
    }

    public void setCertificates(List<String> certificates) {
        tbs.put("certificates", certificates);
    }

    public String getAppName() {
        return tbs.getString("appName");
    }

    public String getAppVersion() {
        return tbs.getString("appVersion");
    }

    public byte[] getDigest() {
        return Base64.decode(tbs.getString("digest"));
    }

    public String getDocName() {
        return tbs.getString("docName");
    }

    public String getHostIp() {
        return tbs.getString("hostIp");
    }

    public String getHostMac() {
        return tbs.getString("hostMac");
    }

    public String getComputerName() {
        return tbs.getString("computerName");
    }

    /** The signer's certificate (Base64). */
    public String getCert() {
        return tbs.getString("cert");
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    /** The signed part and the signer's signature on it. */
    public byte[] getTbs() {
        return tbsBytes;
    }

    public byte[] getSignedValue() {
        return signedValue;
    }

    @Override
    public String getSeal() {
        return tbs.getString("sealBase64");
    }

    private boolean showsTime() {
        return tbs.getIntValue("format") != 0;
    }

    @Override
    public Integer getSignTimeShowFormat() {
        return showsTime() ? tbs.getInteger("format") : null;
    }

    @Override
    public Date getTime() {
        return tbs.getDate("timeInfo");
    }

    @Override
    public Integer getSignTimeFontSize() {
        return showsTime() ? tbs.getInteger("fontSize") : null;
    }

    @Override
    public String getSignTimeFontName() {
        return showsTime() ? tbs.getString("fontName") : null;
    }

    @Override
    public Integer getSignTimeColor() {
        return showsTime() ? tbs.getInteger("color") : null;
    }

    @Override
    public String getSignTimePosition() {
        return showsTime() ? tbs.getString("position") : null;
    }

    @Override
    public String getTimeStampB64() {
        String ts = tbs.getString("timestamp");
        return ts == null || ts.isEmpty() ? null : ts;
    }
}
