/*
 * Encrypts and decrypts strings through AesCbcWithIntegrity, using keys derived once at
 * construction. Those keys come from a secret that getKey obtains by DES-decrypting an embedded
 * Base64 ciphertext. getInstance lazily creates a shared instance, though the public constructor
 * also allows separate ones. If getKey fails, key stays null and decrypt returns null without
 * trying.
 */
package on9888.app.on9888.helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptor {

    private AesCbcWithIntegrity.SecretKeys key;
    public static Cryptor instance;


    /**
     * Creates the instance on the first call and returns the same one afterward, unless it is
     * reassigned through the public field.
     */
    public static Cryptor getInstance(){
        if(instance == null){
            instance = new Cryptor();
        }
        return instance;
    }

    public Cryptor(){

        // derive the AES keys from the decrypted embedded secret
        try {
            // keys(secret) is skipped when getKey returned null, which leaves key null.
            String secret = this.getKey();
            if (secret != null)
                key = AesCbcWithIntegrity.keys(secret);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }


    }

    public String encrypt(String message){
        String encrypted = null;

        try {
            // decrypt rebuilds a CipherTextIvMac from this same string form, so encrypt's output
            // is what decrypt expects as input.
            AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = AesCbcWithIntegrity.encrypt(message, key);
            encrypted = cipherTextIvMac.toString();
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    public String decrypt(String encrypted){

        String decryptedText = null;

        // With no derived key the input is never parsed and null comes back; parse errors and
        // security failures also give null.
        if (key != null) {
            try {
                AesCbcWithIntegrity.CipherTextIvMac civ = new AesCbcWithIntegrity.CipherTextIvMac(encrypted);
                decryptedText = AesCbcWithIntegrity.decryptString(civ, key);
            } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return decryptedText;
    }

    private String getKey(){
        // key is base64 encoded string

        String key = "8nw48dop8h8=";
        // The DES key and IV are decoded from Base64 constants and configure a CBC cipher with
        // PKCS5 padding in decrypt mode.
        byte[] encryptionKey = Base64.decode(key, Base64.DEFAULT);
        SecretKey secret = new SecretKeySpec(encryptionKey,"DES");

        String ivStr = "w7Qfp8uhADw=";
        byte[] ivBytes = Base64.decode(ivStr, Base64.DEFAULT);
        IvParameterSpec dps = new IvParameterSpec(ivBytes);
        String plainTextPwd = null;
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, secret, dps);
            String encrypedPwd = "r1k24+xOzBJ3W6ge0cQd73b7mRu7d2j/dOSxVJkRY4LEfRaA2RrRT8jR/RldsbLrAiYxKT6Qas35\n" +
                    "Gsh7blJSMXsQ/JHnkgcv";
            byte[] encrypedPwdBytes = Base64.decode( encrypedPwd, Base64.DEFAULT);
            // doFinal decrypts and strips the padding; the bytes become a String in the platform
            // default charset. Any listed exception leaves the result null.
            byte[] plainTextPwdBytes = c.doFinal(encrypedPwdBytes);
            plainTextPwd = new String(plainTextPwdBytes);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return plainTextPwd;
    }
}
