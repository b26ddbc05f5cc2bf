/* Stand-in for the seal SDK's LogRequest: an audit log entry for the seal server (ServerManager.sendLog). */
package com.quasadex.base.server.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogRequest {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public Map<String, String> getFields() {
        return fields;
    }

    public void setAppName(String appName) {
        fields.put("appName", appName);
    }

    public void setAppVersion(String appVersion) {
        fields.put("appVersion", appVersion);
    }

    public void setDocDigest(String docDigest) {
        fields.put("docDigest", docDigest);
    }

    public void setDocName(String docName) {
        fields.put("docName", docName);
    }

    public void setHostIp(String hostIp) {
        fields.put("hostIp", hostIp);
    }

    public void setHostMac(String hostMac) {
        fields.put("hostMac", hostMac);
    }

    public void setHostName(String hostName) {
        fields.put("hostName", hostName);
    }

    public void setOpType(String opType) {
        fields.put("opType", opType);
    }

    public void setSealSN(String sealSN) {
        fields.put("sealSN", sealSN);
    }

    public void setSealResult(String sealResult) {
        fields.put("sealResult", sealResult);
    }
}
