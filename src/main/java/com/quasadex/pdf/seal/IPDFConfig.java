/*
 * PDFApplication.getConfig returns its lazily created PDFConfig as this interface. Colors are ARGB
 * ints such as those from getSignUseableColor.
 */
package com.quasadex.pdf.seal;

/**
 * 签章模块的配置：手写笔的颜色与粗细，印章版本与服务器配置，公共设备的登录信息。
 */
public interface IPDFConfig {
    int getSignColor();

    void setSignColor(int color);

    /** 笔的粗细档位 0..3 */
    int getSignWidth();

    void setSignWidth(int width);

    int[] getSignUseableColor();

    int getSealEdition();

    void loadServerConfig();

    boolean isVerifySealEndDate();

    boolean isPublicEquipment();

    String getPublicCertUnique();

    String getPublicPassword();
}
