/*
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which belongs to the device and which
 * Robolectric lacks. Keys are kept in memory for the life of the process (one PKCS#12 store
 * behind the KeyStoreSpi). install() registers it as the host would have it.
 */
package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public class AndroidKeyStoreProvider extends Provider {

    private static final char[] NO_PASSWORD = new char[0];

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore stand-in");
        // Only a KeyStore service is registered, whereas Android's provider of this name also
        // offers key generators such as KeyPairGenerator and KeyGenerator.
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
    }

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public static class Spi extends KeyStoreSpi {
        /**
         * A single static PKCS#12 store is shared by every KeyStore instance and is lost when the
         * process ends, whereas a device keeps its keys across restarts.
         */
        private static final KeyStore store;

        static {
            try {
                store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static char[] pw(char[] password) {
            return password == null ? NO_PASSWORD : password;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            try {
                return store.getKey(alias, pw(password));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            try {
                return store.getCertificateChain(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            try {
                return store.getCertificate(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            try {
                return store.getCreationDate(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws java.security.KeyStoreException {
            // Accepts a password and software key material, where Android rejects entries
            // protected with passwords.
            store.setKeyEntry(alias, key, pw(password), chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws java.security.KeyStoreException {
            store.setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws java.security.KeyStoreException {
            store.setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws java.security.KeyStoreException {
            store.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                return store.aliases();
            } catch (Exception e) {
                return java.util.Collections.emptyEnumeration();
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            try {
                return store.containsAlias(alias);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public int engineSize() {
            try {
                return store.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            try {
                return store.isKeyEntry(alias);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            try {
                return store.isCertificateEntry(alias);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            try {
                return store.getCertificateAlias(cert);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Does nothing, where Android's version throws UnsupportedOperationException because its
         * store cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) throws java.security.KeyStoreException {
            try {
                return store.getEntry(alias, protParam == null ? new KeyStore.PasswordProtection(NO_PASSWORD) : protParam);
            } catch (java.security.KeyStoreException e) {
                throw e;
            } catch (Exception e) {
                throw new java.security.KeyStoreException(e);
            }
        }
    }
}
