/*
 * Reads ten transition values from the system configuration, checks them, and then either
 * refreshes or clears three shared cache entries under the core.transitions keys. Value 4 is
 * hashed with SHA1 and must match value 7. Value 4 is also read as a serialized PublicKey. That
 * key decrypts value 2 into Properties, which supply a description, a numeric id and a date. Each
 * failed check removes all three entries and returns. A scheduled date that has passed keeps only
 * the interval entry. When every check passes, all three entries are stored for 75 minutes.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyRep;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.jboss.logging.Logger;

@RequestScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class TransitionStateTools {
    private static final Logger LOGGER = Logger.getLogger(TransitionStateTools.class);
    private static final String CLOUD_FQDN = "";

    /**
     * Whitelist for ValidatingObjectInputStream. A serialized key holding any other class makes
     * readObject throw, which lands in the catch block and clears the cache entries.
     */
    private static final Class<?>[] ALLOWED_DESERIALIZATION_CLASSES =
            new Class[]{KeyRep.class, KeyRep.Type.class, Enum.class, byte[].class, BCRSAPublicKey.class, BigInteger.class, Number.class};

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CacheContainer mdmSystemCacheContainer;

    @Inject
    private SystemProperties systemProperties;

    /**
     * Checks the transition state and sets or removes the corresponding system wide cache entries.
     */
    public void checkState(final Integer id) {
        // Both caches come from the shared container by name, so entries written here are visible
        // system-wide until removed or until their 75-minute lifetime ends.
        Cache<String, Boolean> booleanValueCache = mdmSystemCacheContainer.getCache("mdmSystemConfigBooleanCache", Boolean.class);
        Cache<String, Long> longValueCache = mdmSystemCacheContainer.getCache("mdmSystemConfigLongCache", Long.class);
        // Holds the ten values, indexed 0 to 9 by j. All ten must be non-empty: the first empty
        // one clears the entries and ends the method.
        String[] tmp = new String[10];
        int j = 0;
        for (int i = 48; i < 58; i++, j++) {
            String transition = config.getTransitionState(new String(new byte[]{}, StandardCharsets.UTF_8));
            if (StringUtils.isNotEmpty(transition)) {
                tmp[j] = transition;
            } else {
                // remove cache entries if no update is necessary
                booleanValueCache.remove("core.transitions.legacyLevel");
                longValueCache.remove("core.transitions.user");
                longValueCache.remove("core.transitions.interval");
                return;
            }
        }

        // Builds the lowercase hex form of the digest of value 4, two digits per byte. For
        // example, byte 0x0a gives toHexString "a", padded to "0a".
        SHA1 sha = new SHA1();
        sha.update(tmp[4].getBytes(StandardCharsets.UTF_8));
        byte[] digest = sha.digest();
        String dig = "";
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff treats the byte as unsigned, so -1 becomes 255 and prints as "ff"
            // instead of "ffffffff".
            String hex = Integer.toHexString(digest[i] & 0xff);
            dig = dig + (hex.length() < 2 ? "0" + hex : hex);
        }

        // The comparison is exact and case-sensitive, so value 7 must hold the digest in lowercase
        // hex.
        if (!tmp[7].equals(dig)) {
            // remove cache entries if no update is necessary
            booleanValueCache.remove("core.transitions.legacyLevel");
            longValueCache.remove("core.transitions.user");
            longValueCache.remove("core.transitions.interval");
            return;
        }

        String packageDescr;
        Date scheduledDate;
        Integer transitionState;
        try {
            // Value 4 is Base64 of a Java-serialized PublicKey. The digest above covers that same
            // Base64 text.
            InputStream in = new ByteArrayInputStream(Base64.decodeBase64(tmp[4]));
            ValidatingObjectInputStream ois = new ValidatingObjectInputStream(in);
            ois.accept(ALLOWED_DESERIALIZATION_CLASSES);
            PublicKey obj = (PublicKey)ois.readObject();
            byte[] encnob64 = Base64.decodeBase64(tmp[2]);
            // Any failure from here on is caught below: unknown algorithm, wrong key, bad padding,
            // a missing property (parse of null), a bad date or a non-numeric id.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}));
            cipher.init(Cipher.DECRYPT_MODE, obj);
            byte[] devs = cipher.doFinal(encnob64);
            Properties props = new Properties();
            // Properties.load reads the decrypted bytes as ISO-8859-1 key=value lines.
            props.load(new ByteArrayInputStream(devs));

            packageDescr = (String)props.get(new String(new byte[]{}));
            String transitionId = (String)props.get(new String(new byte[]{}));
            String scheduled = (String)props.get(new String(new byte[]{}));
            scheduledDate = new SimpleDateFormat("yyyy-MM-dd").parse(scheduled);

            // Moves the scheduled time to 23:59:59 of that day in the default time zone, so the
            // whole scheduled day still counts as before the deadline.
            Calendar cal = Calendar.getInstance();
            cal.setTime(scheduledDate);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            scheduledDate = cal.getTime();
            transitionState = Integer.parseInt(transitionId);
        } catch (Exception e) {
            // remove cache entries if no update is necessary
            booleanValueCache.remove("core.transitions.legacyLevel");
            longValueCache.remove("core.transitions.user");
            longValueCache.remove("core.transitions.interval");
            return;
        }

        // find out fqdn of this installation. if any problem are recognized exit and remove cache entries.
        if (config.getCoreServerFqdn() == null) {
            LOGGER.error("The FQDN on the server is missing");
            // remove cache entries if no update is necessary
            booleanValueCache.remove("core.transitions.legacyLevel");
            longValueCache.remove("core.transitions.user");
            longValueCache.remove("core.transitions.interval");
            return;
        }

        // remove cache entries if no update is necessary
        if ((systemProperties.isCentralBackend()) && (!packageDescr.toLowerCase().startsWith(CLOUD_FQDN.toLowerCase())) ||
        (!systemProperties.isCentralBackend()) && (!packageDescr.toLowerCase().contains(config.getCoreServerFqdn().toLowerCase()))) {
            booleanValueCache.remove("core.transitions.legacyLevel");
            longValueCache.remove("core.transitions.user");
            longValueCache.remove("core.transitions.interval");
            return;
        }

        // Stored before the deadline check, so the interval entry survives even when the date has
        // passed. The branch below removes only the other two entries.
        longValueCache.put("core.transitions.interval", scheduledDate.getTime(), 75L, TimeUnit.MINUTES);
        if (new Date().getTime() > scheduledDate.getTime()) {
            // remove cache entries if no update is necessary
            booleanValueCache.remove("core.transitions.legacyLevel");
            longValueCache.remove("core.transitions.user");
            return;
        }

        // Both entries expire after 75 minutes unless checkState runs again and renews them.
        booleanValueCache.put("core.transitions.legacyLevel", true, 75L, TimeUnit.MINUTES);
        longValueCache.put("core.transitions.user", transitionState.longValue(), 75L, TimeUnit.MINUTES);
    }
}
