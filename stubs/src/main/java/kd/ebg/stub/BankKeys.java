/*
 * Stand-in for the key files the bank cloud issues (host side: tests and the example): an RSA key
 * pair with a self-signed certificate made at run time by the JDK's keytool as PKCS12, plus the
 * texts a bei_serviceconfig record stores ("mcup" and "customerprivatekey" XOR-encoded with the
 * customer key and Base64, "cafile_tag" the certificate as Base64 DER).
 */
package kd.ebg.stub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;

public final class BankKeys {

    public final PrivateKey privateKey;
    public final X509Certificate certificate;
    private final byte[] pkcs12;
    private final String password;

    private BankKeys(byte[] pkcs12, String password) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(pkcs12), password.toCharArray());
        String alias = keyStore.aliases().nextElement();
        this.privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
        this.certificate = (X509Certificate) keyStore.getCertificate(alias);
        this.pkcs12 = pkcs12;
        this.password = password;
    }

    /** One key pair per name (its certificate's CN), keytool runs side by side. */
    public static BankKeys[] make(String... names) throws Exception {
        File dir = Files.createTempDirectory("bankkeys").toFile();
        Process[] processes = new Process[names.length];
        String[] passwords = new String[names.length];
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        for (int i = 0; i < names.length; i++) {
            passwords[i] = new BigInteger(80, new SecureRandom()).toString(36);
            ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-alias", names[i],
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + names[i],
                    "-storetype", "PKCS12", "-keystore", new File(dir, i + ".p12").getPath(),
                    "-storepass:env", "KS_PASS", "-keypass:env", "KS_PASS");
            builder.environment().put("KS_PASS", passwords[i]);
            processes[i] = builder.redirectErrorStream(true).redirectOutput(new File(dir, i + ".log")).start();
        }
        BankKeys[] keys = new BankKeys[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                if (processes[i].waitFor() != 0) {
                    throw new IOException("keytool failed: " + new String(Files.readAllBytes(new File(dir, i + ".log").toPath()), StandardCharsets.UTF_8));
                }
                keys[i] = new BankKeys(Files.readAllBytes(new File(dir, i + ".p12").toPath()), passwords[i]);
            }
        } finally {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
        return keys;
    }

    /** The "mcup" text: the PKCS12 XOR-encoded with customerKey, Base64. */
    public String mcup(String customerKey) {
        return xorEncode(customerKey, pkcs12);
    }

    /** The "customerprivatekey" text: the PKCS12 password encoded like mcup. */
    public String encodedPassword(String customerKey) {
        return xorEncode(customerKey, password.getBytes(StandardCharsets.UTF_8));
    }

    /** The "cafile_tag" text: the certificate as Base64 DER. */
    public String certificateBase64() throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(certificate.getEncoded());
    }

    private static String xorEncode(String key, byte[] bytes) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return Base64.getEncoder().encodeToString(out);
    }
}
