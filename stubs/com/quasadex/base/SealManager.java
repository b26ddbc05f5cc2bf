/*
 * Stand-in for the seal SDK's SealManager: the seals bound to a certificate, from the seal server
 * (edition 2, or the URL given) or from the seals installed on this device (edition 1, files/seals/),
 * install codes, and the seal status in the seal server.
 */
package com.quasadex.base;

import android.content.Context;

import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SignException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SealManager {
    private final Context context;
    private final ConfigManager config;

    public SealManager(Context context) {
        this.context = context;
        this.config = new ConfigManager(context);
    }

    public ConfigManager getConfig() {
        return config;
    }

    private ServerManager server() {
        return ServerManager.getManager(context, config.getLocalKeyValue(ConfigManager.SERVER_URL));
    }

    private File sealDir() {
        return new File(context.getFilesDir(), "seals");
    }

    public List<ISealParser> getSealParserListByCert(Cert cert) throws CertException, HttpException,
            ResponseDataException, ServerResponseException, IOException {
        if (ConfigManager.getSealEdition() == 2) {
            return getSealParserListByCert(cert, config.getLocalKeyValue(ConfigManager.SERVER_URL));
        }
        List<ISealParser> list = new ArrayList<>();
        File[] files = sealDir().listFiles();
        for (File f : files == null ? new File[0] : files) {
            TXSealParse seal = new TXSealParse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (cert.getCertB64().equals(seal.getCert())) {
                list.add(seal);
            }
        }
        return list;
    }

    public List<ISealParser> getSealParserListByCert(Cert cert, String url) throws CertException, HttpException,
            ResponseDataException, ServerResponseException {
        List<ISealParser> list = new ArrayList<>();
        for (String seal : ServerManager.getManager(context, url).getSealsByCert(cert.getCertB64())) {
            list.add(new TXSealParse(seal));
        }
        return list;
    }

    /** Installs on this device the seals that the install code gives. */
    public void installSeal(String installCode) throws HttpException, ResponseDataException, ServerResponseException, IOException {
        sealDir().mkdirs();
        for (String seal : server().installSeal(installCode)) {
            try (OutputStream out = new FileOutputStream(new File(sealDir(), new TXSealParse(seal).getSerialNumber()))) {
                out.write(seal.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public void getInstallCode(String phone) throws HttpException, ResponseDataException, ServerResponseException {
        server().getInstallCode(phone);
    }

    public String getInstallCodeByCert(Cert cert, String pwd) throws LoginException, SignException, CertDetachedContainerException,
            CertException, HttpException, ResponseDataException, ServerResponseException {
        ServerManager manager = server();
        return manager.getInstallCode(cert, pwd, manager.getRandom().getRandomString());
    }

    public int getSealStatusInSealServer(String sealSN, long time) throws HttpException, ResponseDataException, ServerResponseException {
        return server().getSealStatus(sealSN, time);
    }
}
