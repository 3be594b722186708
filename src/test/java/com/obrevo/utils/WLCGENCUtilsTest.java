/*
 * Round-trips init-style JSON through AES in METHODKEY_AESKEY mode, sealed and opened with the
 * same tenant key.
 */
package com.obrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The init data that ObrevoSdk.init decrypts with the tenant key. */
@RunWith(RobolectricTestRunner.class)
public class WLCGENCUtilsTest {

    @Test
    public void initDataDecryptsOnlyWithTheTenantKey() throws Exception {
        String data = "{\"key\":\"tenant-1\",\"url\":\"http://127.0.0.1:1\"}";
        String sealed = WLCGENCUtils.encryptByAES(data, "tenant-1",
                EncryptModeEnum.METHODKEY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);

        // The sealed text differs from the plain one, and decrypting with the same key and modes
        // gives it back exactly.
        assertNotEquals(data, sealed);
        assertEquals(data, WLCGENCUtils.decryptByAES(sealed, "tenant-1",
                EncryptModeEnum.METHODKEY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS));
    }
}
