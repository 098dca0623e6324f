package com.ha.mobi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AES256CipherTest {

    /** LoginActivity.loginComplete stores the id under "id" this way; MobiUtil.getUserId reads it back. */
    @Test
    public void storedUserIdComesBackWithTheSameKey() throws Exception {
        String stored = AES256Cipher.encrypt("user01", "YOUR_CIPHER_KEY");
        assertNotEquals("user01", stored);
        assertEquals("user01", AES256Cipher.decrypt(stored, "YOUR_CIPHER_KEY"));
    }

    /** getUserId keeps an id that does not decrypt (stored plain when encrypting failed). */
    @Test
    public void plainIdDoesNotDecrypt() {
        try {
            AES256Cipher.decrypt("user01", "YOUR_CIPHER_KEY");
            fail();
        } catch (Exception expected) {
        }
    }
}
