package com.tellafen.identity.util;

import android.support.v4.content.FileProvider;

/**
 * 本 SDK 的 FileProvider（授权 &lt;进程名&gt;.identity.provider），与宿主应用的 FileProvider 分开声明
 */
public class IdentityFileProvider extends FileProvider {
}
