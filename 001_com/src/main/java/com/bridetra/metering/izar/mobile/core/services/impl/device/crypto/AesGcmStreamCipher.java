/*
 * Encrypts and decrypts EMF resource streams with AES-GCM, using a key derived by PBKDF2 (SHA-1)
 * from a fixed prefix, a newline and the trimmed password. encrypt lets the provider generate the
 * IV, writes it ahead of the ciphertext and returns a cipher stream. finish must then be called on
 * that stream so GCM writes its final block and tag. decrypt reads the 12-byte IV back off the
 * front and returns a stream that decrypts and checks the tag. The key is derived again on every
 * call.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.crypto;

import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.emf.ecore.resource.URIConverter;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * EMF resource cipher using AES/GCM with a PBKDF2 derived key; the IV is written in front of the ciphertext.
 */
public final class AesGcmStreamCipher implements URIConverter.Cipher {

   private static final int ITERATIONS = 1000;
   /**
    * The derivation requests 16 * 8 = 128 bits, so the key is AES-128.
    */
   private static final int KEY_SIZE_BYTES = 16;

   /**
    * Fixed salt, so the same password always yields the same key.
    */
   private static final byte[] SALT = "<salt-placeholder>".getBytes(StandardCharsets.US_ASCII);

   private static String TRANSFORMATION = "AES/GCM/NoPadding";
   private static final int IV_LENGTH = 12;

   private final String password;

   public AesGcmStreamCipher(String password) {
      this.password = password;
   }

   // Derive the secret key using PBE (passwordbased-encryption)
   private static SecretKey deriveKey(String password) {
      final StringBuilder data = new StringBuilder("<passphrase-prefix-placeholder>");
      data.append(Character.toString('\n'));

      // A null password leaves only the prefix and newline as input, which still yields a key;
      // whitespace around a password does not change the key.
      if (password != null) {
         data.append(password.trim());
      }

      PKCS5S2ParametersGenerator pGen = new PKCS5S2ParametersGenerator(new SHA1Digest());
      pGen.init(data.toString().getBytes(StandardCharsets.UTF_8), AesGcmStreamCipher.SALT, ITERATIONS);
      KeyParameter key = (KeyParameter) pGen.generateDerivedParameters(KEY_SIZE_BYTES * 8);
      SecretKey secretKey = new SecretKeySpec(key.getKey(), "AES");

      return secretKey;
   }

   /**
    * Loops because read may return fewer bytes than asked; a stream that ends before 12 bytes
    * makes the call throw instead of returning a short IV.
    */
   private static byte[] readIv(int length, InputStream in) throws Exception {
      byte[] iv = new byte[IV_LENGTH];
      int actual = 0;
      while (actual < iv.length) {
         int n = in.read(iv, actual, iv.length - actual);
         if (n < 0) {
            break;
         }
         actual += n;
      }
      if (actual != iv.length) {
         throw new Exception("expected length != actual length");
      }
      return iv;
   }

   //
   // Cipher
   //

   @Override
   public OutputStream encrypt(OutputStream out) throws Exception {

      final SecretKey key = deriveKey(password);

      final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
      cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);

      byte[] iv = cipher.getIV();
      out.write(iv);

      // Closing the returned stream finishes GCM and writes the tag, then closes this wrapper,
      // whose close does nothing, so the caller's stream stays open.
      OutputStream output = new CipherOutputStream(new FilterOutputStream(out) {

         @Override
         public void close() {
            // no close
         }

      }, cipher);
      return output;
   }

   @Override
   public void finish(OutputStream out) throws Exception {
      out.close();
   }

   @Override
   public InputStream decrypt(InputStream in) throws Exception {

      byte[] iv = readIv(IV_LENGTH, in);
      final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
      final GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv, 0, iv.length);
      final SecretKey key = deriveKey(password);

      cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, gcmParameterSpec);

      InputStream input = new CipherInputStream(in, cipher);
      return input;
   }

   @Override
   public void finish(InputStream in) throws Exception {
      // nothing to do
   }
}
