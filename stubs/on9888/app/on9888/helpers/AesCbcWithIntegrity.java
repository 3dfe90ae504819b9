/*
 * Stand-in for the public AES library that the app bundled in this package (not served by the
 * registries here), written from helpers/Cryptor's calls alone: AES-CBC with an HMAC-SHA256 over
 * IV and cipher text, through javax.crypto.
 */
package on9888.app.on9888.helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcWithIntegrity {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String HMAC = "HmacSHA256";

    /**
     * The cipher key and the integrity key.
     */
    public static class SecretKeys {
        private final SecretKeySpec confidentialityKey, integrityKey;

        SecretKeys(SecretKeySpec confidentialityKey, SecretKeySpec integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }
    }

    /**
     * Cipher text, IV and MAC; its string form is "iv:mac:cipherText", each part in Base64.
     */
    public static class CipherTextIvMac {
        private final byte[] cipherText, iv, mac;

        CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        public CipherTextIvMac(String base64IvAndCiphertext) {
            String[] parts = base64IvAndCiphertext.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:cipherText");
            }
            iv = Base64.decode(parts[0], Base64.NO_WRAP);
            mac = Base64.decode(parts[1], Base64.NO_WRAP);
            cipherText = Base64.decode(parts[2], Base64.NO_WRAP);
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mac, Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        }
    }

    /**
     * Derives both keys from a secret: the two halves of its SHA-512 digest.
     */
    public static SecretKeys keys(String secret) throws InvalidKeyException {
        // Unlike the public library, whose keys() splits the string on ":" and Base64-decodes a
        // stored AES key and HMAC key from it, this stub hashes any non-empty string with SHA-512
        // and uses the two 32-byte halves as keys.
        if (secret == null || secret.isEmpty()) {
            throw new InvalidKeyException("Empty secret");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(secret.getBytes("UTF-8"));
            return new SecretKeys(new SecretKeySpec(Arrays.copyOfRange(digest, 0, 32), "AES"),
                    new SecretKeySpec(Arrays.copyOfRange(digest, 32, 64), HMAC));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new InvalidKeyException(e);
        }
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys keys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
        return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, keys));
    }

    public static String decryptString(CipherTextIvMac civ, SecretKeys keys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        if (!MessageDigest.isEqual(mac(civ.iv, civ.cipherText, keys), civ.mac)) {
            throw new GeneralSecurityException("MAC does not match");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(civ.iv));
        return new String(cipher.doFinal(civ.cipherText), "UTF-8");
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKeys keys) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC);
        mac.init(keys.integrityKey);
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
