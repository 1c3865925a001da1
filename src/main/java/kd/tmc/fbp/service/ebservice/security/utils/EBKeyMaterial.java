/*
 * The one place that reads the key material of the enabled (isenable2) bei_serviceconfig record:
 * the customer's private key from "mcup" (PKCS12) opened with "customerprivatekey" (both
 * XOR-encoded with the customer key, then Base64), and the bank gateway's certificate from
 * "cafile_tag" (Base64 DER).
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;

/**
 * Nothing is cached in this class: each load() fetches the record and parses the keystore and
 * certificate again. SignUtil, VerifySignUtil and both AES utilities call it on every use.
 */
final class EBKeyMaterial {

    /**
     * These fields are read directly by the utilities in this package.
     */
    final PrivateKey customerKey;
    final Certificate bankCertificate;

    private EBKeyMaterial(PrivateKey customerKey, Certificate bankCertificate) {
        this.customerKey = customerKey;
        this.bankCertificate = bankCertificate;
    }

    static EBKeyMaterial load() throws GeneralSecurityException {
        DynamicObject config = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
                "id, cafile_tag, customerprivatekey, mcup", new QFilter[] {new QFilter("isenable2", "=", Boolean.TRUE)});
        if (config == null) {
            // With no enabled record, callers get this business exception instead of a
            // GeneralSecurityException.
            throw new EBBizNCException(new BeErrorCode().BE5000());
        }
        String customerKey = HufuManager.getCustomerKey();
        // The stored password is XOR-decoded with the tenant id. The same characters open both the
        // store and its key entry.
        char[] password = new String(XOREncrypter.decode(customerKey, config.getString("customerprivatekey")),
                StandardCharsets.UTF_8).toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try {
            keyStore.load(new ByteArrayInputStream(XOREncrypter.decode(customerKey, HufuManager.getValueByMcUp(config))), password);
        } catch (IOException e) {
            // Wraps the IOException that load throws for a wrong password or unreadable data, so
            // callers handle only GeneralSecurityException.
            throw new GeneralSecurityException("customer PKCS12 cannot be opened: " + e.getMessage(), e);
        }
        // Takes the first alias, so with several entries the store's order decides which key is
        // used. An empty store throws NoSuchElementException.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), password);
        // Holds one DER certificate. Its public key encrypts outgoing keys and verifies reply
        // signatures.
        Certificate bankCertificate = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(config.getString("cafile_tag"))));
        return new EBKeyMaterial(privateKey, bankCertificate);
    }
}
