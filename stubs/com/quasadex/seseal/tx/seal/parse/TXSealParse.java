/*
 * Stand-in for the seal SDK's TXSealParse: parses a seal. Layout (written by the seal server's stand-in):
 * Base64 of the JSON {tbSign, algorithmIdentifier, sealMakerCert, signedData}, where tbSign is the Base64
 * of the JSON of the seal's properties (serial number, name, type, holder, validity, picture, bound
 * certificate, ...) and signedData the seal maker's signature on it.
 */
package com.quasadex.seseal.tx.seal.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.seseal.ISealParser;

import org.bouncycastle.util.encoders.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class TXSealParse implements ISealParser {
    private final String sealBase64;
    private final JSONObject seal;
    private final JSONObject properties;

    public TXSealParse(String sealBase64) {
        this.sealBase64 = sealBase64;
        seal = JSON.parseObject(new String(Base64.decode(sealBase64), StandardCharsets.UTF_8));
        properties = JSON.parseObject(new String(Base64.decode(seal.getString("tbSign")), StandardCharsets.UTF_8));
    }

    /** The seal: tbSign, algorithmIdentifier, sealMakerCert, signedData. */
    public JSONObject getSealStructure() {
        return seal;
    }

    /** The seal's properties, the part that the maker signed. */
    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String getSerialNumber() {
        return properties.getString("sealSerialNumber");
    }

    @Override
    public String getSealName() {
        return properties.getString("sealName");
    }

    @Override
    public byte[] getSealPic() {
        return Base64.decode(properties.getString("picture"));
    }

    @Override
    public Date getIssuerTime() {
        return properties.getDate("issuerTime");
    }

    @Override
    public Date getSealExpiryTime() {
        return properties.getDate("endDate");
    }

    @Override
    public String getCert() {
        return properties.getString("cert");
    }

    @Override
    public String getCertBindingValue() {
        return properties.getString("certBindingValue");
    }

    @Override
    public int getSealFormatType() {
        return properties.getIntValue("version");
    }

    @Override
    public String getSealBase64() {
        return sealBase64;
    }
}
