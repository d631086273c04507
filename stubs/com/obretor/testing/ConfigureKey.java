/*
 * The private half of the key pair that CONFIGURE messages are encrypted with (the public half ships in
 * PushUtil). It stands in for whoever sends CONFIGURE messages, so that tests and tries can make one.
 */
package com.obretor.testing;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public final class ConfigureKey {

    private static final String PRIVATE_KEY =
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANP+ARrzDegJuHHK4msoXvVJtybFL11yslxd6WtEZOYZAISR3+GwG0NVivFxeUhALEfSYbUZXXsKQ4mdo1/x4MaHlLOb/ZbzJVSOhqsBS7zdmSPzIXV4jfDYeAAiYS83V2N9aKM4pUcqPwqBuYfjdXLgG7lszIjsSLKFOOv9o5SZAgMBAAECgYAte6jnDFDmgPdmyr3LeeztubQnCFWCOjKUaL3E+vae+6xFxTqApJUk3DykUtFPtB0MB9JY1ald1bTp2L2Nv0qXSbVjYffnIo3s+qhud4zouhdhP6JAbbDgty8wVYrexQf8OeSwE7QwLLSbS+1ahqFluDx3HALUjzKms4yVI00LpQJBAPUlPq/rqLw0ZVfxxDttnnG8zcH+VcNQoNDYHo5bqjQiwiPP/7z82COKnGuAGXn51sIW0GjEEKLaxhd9s9/8b5cCQQDdYPZ46NGRUQlGLVKzYZ5W4o6dAD1CCshReKxiUHzgRaFe0rMGL32qgvs/2brztQbCPMeB4HEc7dyV3wlv0KNPAkEAgOdVwDF9p4ExrP3O/qTUhOAPnat8M1jJRyftYVPn+sQwK56qzhhyGrY/K/PO8ami+KoAaqZ2TPwW37FUjTny/wJAZMDTjBXSA0QRZ3oLMI7WJI75/yRzvNHxd3rnYdtl6iBmoCRezArjM65nMRkkB/S0vcQxvL9sW5E6Go+m2Nfo6wJAfguaiY/CLXfi9yo0GYoaOtxYEbSBLyj1dvMVNXCW1KbM0SuEzDZIuF1ou3FiWTn17B7cjWPFrr2YfdojdwoZZg==";

    private ConfigureKey() {
    }

    /**
     * @return the text RSA-encrypted with the private key, Base64-encoded
     */
    public static String encrypt(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
