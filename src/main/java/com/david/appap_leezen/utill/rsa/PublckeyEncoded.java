/*
 * Encrypts a string with an RSA public key read from an app asset file and returns the result as
 * single-line Base64. The file's lines are joined into one Base64 string, with PEM-style armour
 * lines dropped. The joined text is decoded as an X.509 public key, and the input's UTF-8 bytes
 * are encrypted with PKCS#1 v1.5 padding. makeEncryptRSA is the public entry point and uses a
 * fresh instance on each call.
 */
package com.david.appap_leezen.utill.rsa;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class PublckeyEncoded {
    private RSAPublicKey mPublicKey;
    private String keyFileName;

    /**
     * Generates a 4096-bit RSA key pair and keeps only its public half in mPublicKey. The
     * encryption path reads its key from the asset file, not from this field.
     */
    public void initKey(){
        try {
            // 密鑰對生成器
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(4096);

            // 生成密鑰對
            KeyPair kp = kpg.generateKeyPair();
            mPublicKey = (RSAPublicKey) kp.getPublic();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the Base64 text of an X.509 SubjectPublicKeyInfo structure. KeyFactory throws if the
     * decoded bytes do not form a key of the given algorithm.
     */
    private static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) throws Exception{
        byte[] decodedKey = Base64.decode(bysKey, Base64.DEFAULT);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);

        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);

        return keyFactory.generatePublic(x509);
    }
    /**
     * RSA加密
     */
    private String ENcryptRSA( Context context , String mPublicKeyPath , String str) throws Exception {

        InputStream inputStream = context.getAssets().open(mPublicKeyPath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        List<String> pulikKeys = new ArrayList<>();
        try {
            while ((line = reader.readLine()) != null)
            {
                pulikKeys.add(line);
            }
        } finally {
            reader.close();
        }
        // Drops the first and last lines only when both start with "-----", as PEM "BEGIN/END
        // PUBLIC KEY" lines do. A key stored as bare Base64 is left whole.
        if(pulikKeys.size()>1 && pulikKeys.get(0).startsWith("-----") && pulikKeys.get(pulikKeys.size()-1).startsWith("-----") ){
            pulikKeys.remove(0);
            pulikKeys.remove(pulikKeys.size()-1);
        }
        StringBuilder key = new StringBuilder();
        for(String s : pulikKeys){
            key.append(s);
        }
        PublicKey publicKey = getPublicKeyFromX509("RSA", key.toString());
        // With PKCS#1 v1.5 padding, the UTF-8 input may be at most the modulus length minus 11
        // bytes, for example 245 bytes with a 2048-bit key. Longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // 將加密結果轉為Base64字串
        byte[] keyBytes = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8) );
        String pubKeyStr = Base64.encodeToString( keyBytes, Base64.DEFAULT);
        // Base64.DEFAULT breaks lines every 76 characters, so the breaks are removed to give one
        // unbroken string.
        pubKeyStr = pubKeyStr.replace("\n", "");
        return pubKeyStr;
    }


    public static String makeEncryptRSA( Context context, String keyFileName ,  String makeString) throws Exception {
        PublckeyEncoded publckeyEncoded = new PublckeyEncoded();
        return publckeyEncoded.ENcryptRSA( context , keyFileName , makeString );
    }

}
