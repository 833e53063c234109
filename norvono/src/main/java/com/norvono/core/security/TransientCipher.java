package com.norvono.core.security;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.Base64;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Static holder of one random triple-DES key per loading of this class. Data can only be decrypted
 * by the same loaded class that encrypted it, so ciphertext must never outlive the JVM session.
 */
public final class TransientCipher
{
    // ........................................................................
    // Static initializer.
    // ........................................................................

    /**
     * Handles generation of a temporary encryption/decryption cipher for use
     * in internally managed "for/from later retrieval" passwords (eg.
     * temporarily stored passwords needing later reuse within memory).
     */
    private static final Cipher ENCRYPT_CIPHER;

    private static final Cipher DECRYPT_CIPHER;

    private static final Logger LOGGER =
        CoreUtilities.getLogger( TransientCipher.class );


    static {
        // Both ciphers stay null if setup fails, because the exception is only logged. Every later
        // encrypt or decrypt call then fails with a NullPointerException, which is rethrown as a
        // RuntimeException.
        Cipher encryptCipher = null;
        Cipher decryptCipher = null;
        byte[] keyData = null;
        SecretKey key  = null;
        SecretKeyFactory keyFactory;
        SecureRandom rng;

        try {
            // Generate a temporary key.

            // Generate rng.
            rng = new SecureRandom();
            // DESedeKeySpec reads 24 key bytes, three 8-byte DES keys.
            keyData = new byte[24];
            rng.nextBytes(keyData);
            DESedeKeySpec keySpec = new DESedeKeySpec( keyData );

            keyFactory = SecretKeyFactory.getInstance("DESede");
            key = keyFactory.generateSecret(keySpec);


            // Create the encryption cipher.
            encryptCipher = Cipher.getInstance("DESede");
            encryptCipher.init( Cipher.ENCRYPT_MODE, key );


            // Create the matching  decryption cipher.
            decryptCipher = Cipher.getInstance("DESede");
            // Both ciphers are initialised with the same key, so decryption is only possible
            // within this class's lifetime.
            decryptCipher.init( Cipher.DECRYPT_MODE, key );
        }
        catch( Exception e ) {
            LOGGER.log(
                Level.SEVERE, "Errors durring encryption setup.", e );
        }
        finally {
            // Clear out the key byte data for security.
            if ( keyData != null ) {
                // The SecretKey keeps its own copy of the key material, so zeroing this array
                // leaves the ciphers working.
                for ( int i = 0 ; i < keyData.length ; ++i ) { keyData[i] = 0; }
            }

            // Store the working encryption ciphers in their respective
            // static finals.
            ENCRYPT_CIPHER = encryptCipher;
            // Assigned in finally so the static finals are set exactly once, whether setup
            // succeeded or not.
            DECRYPT_CIPHER = decryptCipher;
        }
    }


    /*[ Constructors ]=========================================================*/

    /**
     * Private constructor to prevent external instantiation.
     */
    private TransientCipher()
    {
        super();
    }

    /**
     * Encrypts the specified text to an encrypted form suitable for later
     * decryption (via the decryptText() method) for the duration of
     * this TransientCipher class's loading within the current JVM.
     * 
     * The original text is clobbered out after this method completes.
     * 
     * @param   plainTextText  The plain text version of the data to
     *                         be encrypted.
     * @return  An encrypted form of the original plain text data, or null if
     *          the specified text is null.
     * @see  TransientCipher#decryptText(byte[])
     */
    public static byte[] encryptText( char[] plainTextText )
    {
        // Null input returns null and has nothing to erase.
        if ( plainTextText == null ) { return null; }
        
        byte[] plainTextTextData = null;
        try {
            // Each char becomes two bytes, high byte first. For example, 'A' (0x0041) gives 0x00
            // 0x41 and 0x20AC gives 0x20 0xAC, so 3 chars give 6 bytes.
            plainTextTextData = new byte[ ( 2 * plainTextText.length ) ];
            char nextPwChar;
            for ( int i = 0 ; i < plainTextText.length ; ++i )
            {
                nextPwChar = plainTextText[ i ];
                plainTextTextData[ ( 2 * i ) ] =
                    (byte) ( ( nextPwChar & 0xff00 ) >> 8 );
                plainTextTextData[ ( 2 * i ) + 1 ] =
                    (byte) ( nextPwChar & 0x00ff );
            }

            // encryptData zeroes this intermediate byte array in its own finally block.
            return encryptData( plainTextTextData );
        }
        catch( RuntimeException e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw e;
        }
        catch( Exception e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw new RuntimeException( e );
        }
        finally {
            // Clobber the original text.
            eraseText( plainTextText );
        }
    }
    
    /**
     * The caller's array is zeroed after encryption, whether it succeeds or fails. Callers that
     * still need the plain bytes must pass a copy.
     */
    public static byte[] encryptData( byte[] plainTextPasswordData )
    {
        if ( plainTextPasswordData == null ) { return null; }

        try {
            // Encrypt the data.
            synchronized ( ENCRYPT_CIPHER ) {
                return ENCRYPT_CIPHER.doFinal( plainTextPasswordData );
            }
        }
        catch( RuntimeException e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw e;
        }
        catch( Exception e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw new RuntimeException( e );
        }
        finally {
            // Set the working bytes to zero.
            eraseData( plainTextPasswordData );
        }
    }

    /**
     * Identical to the equivalent of ...
     * 
     * <p style="text-align:center;"><code>
     * Base64.encode( {@link #encryptText(char[])  encryptText}( data ) )
     * </code></p>
     */
    public static String encryptText64( char[] plainTextText )
    {
        if ( plainTextText == null ) { return null; }
        // encryptText erases the caller's char array before Base64 encoding.
        return Base64.encode( encryptText( plainTextText ) );
    }

    /**
     * Identical to the equivalent of ...
     * 
     * <p style="text-align:center;"><code>
     * Base64.encode( {@link #encryptData(byte[])  encryptData}( data ) )
     * </code></p>
     */
    public static String encryptData64( byte[] plainTextText )
    {
        if ( plainTextText == null ) { return null; }
        // The caller's byte array is zeroed by encryptData.
        return Base64.encode( encryptData( plainTextText ) );
    }
    
    /*[ Decryption Methods ]===================================================*/
    
    /**
     * Decrypts the specified data that has
     * been encrypted using {@link #encryptData(byte[]) encryptData()}.
     * 
     * The cipher data must be derived from the current session encryption
     * output of this class.
     * 
     * @param   cipherTextData  The encrypted data.
     * @return  The deciphered data, or null if the specified data is null.
     *          It is recommended that programmers erase the returned data
     *          after its use.
     * @throws  IllegalArgumentException  If the specified cipherText is not
     *                                of an appropriate format for decryption
     *                                under this package.
     * @see  #encryptData(byte[])
     * @see  #decryptText(byte[])
     */
    public static byte[] decryptData( byte[] cipherTextData ) 
        throws IllegalArgumentException
    {
        // Ciphertext from another JVM run or another class loading normally fails the padding
        // check and surfaces as an IllegalArgumentException.
        if ( cipherTextData == null ) { return null; }
        
        try {
            // decrypt and return.
            synchronized ( DECRYPT_CIPHER ) {
                return DECRYPT_CIPHER.doFinal( cipherTextData );
            }
        }
        catch( BadPaddingException e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw new IllegalArgumentException( "The specified cipher data is " +
                "not valid for decryption by this class." );
        }
        catch( RuntimeException e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw e;
        }
        catch( Exception e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw new RuntimeException( e );
        }
    }

    /**
     * Decrypts the specified data that has been encrypted using
     * {@link #encryptText(char[]) encryptText()}.
     * 
     * The cipher data must be derived from the current session encryption
     * output of the encryptText() method.
     * 
     * @param   cipherTextData  The encrypted data.
     * @return  The deciphered text, or null if the specified data is null.
     *          It is recommended that programmers erase the returned text
     *          after its use.
     * @throws  IllegalArgumentException  If the specified cipherText is not
     *                                of an appropriate format for decryption
     *                                under this package.
     * @see  #encryptText(char[])
     * @see  #decryptData(byte[])
     */
    public static char[] decryptText( byte[] cipherTextData ) 
        throws IllegalArgumentException
    {
        if ( cipherTextData == null ) { return null; }

        // Null cannot come back here because the null input was already handled. The returned
        // array is a fresh plain-text buffer, which is zeroed in the finally block.
        byte[] plainTextData = decryptData( cipherTextData );
        char[] plainText     = null;

        try {
            // Text is always encoded as two bytes per char, so an odd length means the bytes came
            // from encryptData, not encryptText.
            if ( plainTextData.length % 2 != 0 ) {
                throw new IllegalArgumentException(
                    "The specified data cannot be decrypted as text as it " +
                    "was not encoded by an encryptText() of this class." );
            }

            plainText = new char[ plainTextData.length / 2 ];
            for ( int i = 0 ; i < plainText.length ; ++i )
            {
                // Masking with 0xff undoes byte sign extension before the high byte is shifted.
                // For example, bytes 0x20 0xAC rebuild 0x20AC, not a negative value.
                plainText[ i ] = (char)
                ( (short) ( plainTextData[ ( 2 * i ) ] & 0x00ff ) << 8 |
                (short) ( plainTextData[ ( 2 * i ) + 1 ] & 0x00ff ) );
            }
            
            // The returned chars are not erased here; the caller owns and should clear them.
            return plainText;
        }
        catch( RuntimeException e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw e;
        }
        catch( Exception e ) {
            LOGGER.log( Level.SEVERE, "Failed to encrypt the data.", e );
            throw new RuntimeException( e );
        }
        finally {
            // Clean up plain text data.
            eraseData( plainTextData );
        }
    }

    /**
     * Identical to the equivalent of ...
     * 
     * <p style="text-align:center;"><code>
     * {@link #decryptData(byte[]) decryptData}( Base64.decode( data ) )
     * </code></p>
     */
    public static byte[] decryptData64( String encodedCipherText )
        throws IllegalArgumentException
    {
        return decryptData( Base64.decode( encodedCipherText ) );
    }

    /**
     * Identical to the equivalent of ...
     * 
     * <p style="text-align:center;"><code>
     * {@link #decryptText(byte[]) decryptText}( Base64.decode( data ) )
     * </code></p>
     */
    public static char[] decryptText64( String encodedCipherText )
        throws IllegalArgumentException
    {
        return decryptText( Base64.decode( encodedCipherText ) );
    }

    /*[ Data Cleanup Methods ]=================================================*/
    
    /**
     * Clobbers the char array text values with null chars in order
     * to reduce internal password data availability within the current JVM
     * session.
     * 
     * @see #encryptText(char[])
     */
    public static void eraseText( char[] data )
    {
        if ( data == null ) { return; }
        // Zeroes the array in place; the caller's array is changed.
        for ( int i = 0 ; i < data.length ; ++i ) { data[ i ] = (char ) 0; }
    }

    /**
     * Clobbers the byte array data values with zeros in order
     * to reduce internal password data availability within the current JVM
     * session.
     */
    public static void eraseData( byte[] data )
    {
        if ( data == null ) { return; }
        for ( int i = 0 ; i < data.length ; ++i ) { data[ i ] = 0; }
    }
    
    
    /*[ main() ]===============================================================*/
    
    /**
     * Encrypts then decrypts the specified arguments as character data to
     * ensure that the class works properly.
     * 
     * Use: java com.norvono.core.security.TransientCipher word1 otherword12 123aa
     * 
     */
    public static void main( String[] args )
    {
        try {
            String encodedPassword;
            char[] plainTextPassword;
            // Each argument's chars are erased by encryptText after encryption; the String itself
            // keeps its text.
            for ( int i = 0 ; i < args.length ; ++i ) {
                encodedPassword =
                    encryptText64( args[ i ].toCharArray() );

                System.out.println( "\n\n================================" );
                System.out.println( encodedPassword );

                plainTextPassword = decryptText64( encodedPassword );
                System.out.println( new String( plainTextPassword ) );
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

}
