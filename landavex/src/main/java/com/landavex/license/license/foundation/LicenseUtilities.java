/*
 * Static helpers for license handling: a shared DSA KeyFactory turns X.509-encoded bytes into
 * public keys, convert decodes hexadecimal text into bytes, and getMacAddresses collects the
 * machine's network hardware addresses. getMacAddresses picks one collector per platform from
 * Platform.getOperatingSystem(). Each collector fills the same map the caller passes in, keyed by
 * the address in hyphen-separated form and valued with the interface name. A collector logs rather
 * than throws when a command or file fails. The DSA objects are created once in the static
 * initializer, so a missing DSA provider makes the class fail to load.
 */
package com.landavex.license.license.foundation;

import com.landavex.license.utilities.ExceptionUtility;
import com.landavex.license.utilities.ILogger;
import com.landavex.license.utilities.LoggerFactory;
import com.landavex.license.utilities.Platform;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class LicenseUtilities
{
    /**
     * Shared by all collectors; command and file failures are logged here instead of reaching the
     * caller.
     */
    static final ILogger LOGGER = LoggerFactory.getLogger(LicenseUtilities.class);
    /**
     * Upper bound passed to Process.waitFor after a command's output has been read to the end; its
     * boolean result is ignored, so a process still running after 5000 ms is not acted on.
     */
    private static final int TIMEOUT_FOR_MAC_ADDRESS_PROCESS = 5000; // ms

    private static final KeyPairGenerator KEY_PAIR_GENERATOR;
    private static final KeyFactory KEY_FACTORY;

    /**
     * Runs once on class load. The generator is set to 1024-bit keys and seeded from 8 bytes of
     * SecureRandom.generateSeed. A NoSuchAlgorithmException is rethrown as an unchecked exception
     * carrying only its message, which aborts class initialization.
     */
    static
    {
        try
        {
            KEY_PAIR_GENERATOR = KeyPairGenerator.getInstance("DSA");
            SecureRandom sr = new SecureRandom();
            KEY_PAIR_GENERATOR.initialize(1024, new SecureRandom(sr.generateSeed(8)));

            KEY_FACTORY = KeyFactory.getInstance("DSA");
        }
        catch (NoSuchAlgorithmException exc)
        {
            throw new RuntimeException(exc.getMessage());
        }
    }


    private LicenseUtilities()
    {

    }


    /**
     * Parses the DER bytes of an X.509 SubjectPublicKeyInfo into a DSA public key through the
     * shared factory; bytes that do not encode such a key raise InvalidKeySpecException.
     */
    public static PublicKey getPublic(byte[] encodedKey)
            throws InvalidKeySpecException
    {
        return KEY_FACTORY.generatePublic(new X509EncodedKeySpec(encodedKey));
    }


    /**
     * Decodes two hex digits per byte, high digit first, in either letter case. Example "1aFF":
     * '1' and 'a' give 1*16+10 = 26 (0x1A); 'F','F' give 240, which the byte cast turns into -16,
     * plus 15 gives -1, and write keeps its low 8 bits, 0xFF. An empty string yields an empty
     * array; a non-hex character throws IllegalArgumentException with no message.
     */
    public static byte[] convert(String hex)
    {
        ExceptionUtility.assureNotNull(hex, "Parameter 'hex' of method 'convert' must not be null");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += 2)
        {
            char c1 = hex.charAt(i);
            // Checked before the second digit is read, so an odd-length string fails with
            // IllegalArgumentException rather than StringIndexOutOfBoundsException.
            if (i + 1 >= hex.length())
            {
                throw new IllegalArgumentException();
            }
            char c2 = hex.charAt(i + 1);

            byte b = 0x00;
            if (c1 >= '0' && c1 <= '9')
            {
                b += (byte) ((c1 - '0') * 16);
            }
            else if (c1 >= 'a' && c1 <= 'f')
            {
                b += (byte) ((c1 - 'a' + 10) * 16);
            }
            else if (c1 >= 'A' && c1 <= 'F')
            {
                b += (byte) ((c1 - 'A' + 10) * 16);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            if (c2 >= '0' && c2 <= '9')
            {
                b += (byte) (c2 - '0');
            }
            else if (c2 >= 'a' && c2 <= 'f')
            {
                b += (byte) (c2 - 'a' + 10);
            }
            else if (c2 >= 'A' && c2 <= 'F')
            {
                b += (byte) (c2 - 'A' + 10);
            }
            else
            {
                throw new IllegalArgumentException();
            }
            baos.write(b);
        }
        return baos.toByteArray();
    }


    /**
     * Returns a new map on each call. An operating system with no case here leaves the map empty,
     * and so does a collector that finds nothing. In both cases the fixed entry below is added, so
     * the result always has at least one entry.
     */
    public static Map<String, String> getMacAddresses()
    {
        Map<String, String> macAddresses = new HashMap<>();
        switch (Platform.getOperatingSystem())
        {
        case LINUX_32:
        case LINUX_64:
        case LINUX_ARM_64:
            getMacAddressesLinux(macAddresses);
            break;
        case MAC_32:
        case MAC_64:
        case MAC_ARM_64:
            getMacAddressesMac(macAddresses);
            break;
        case WINDOWS_32:
        case WINDOWS_64:
        case WINDOWS_ARM_64:
            getMacAddressesWindows(macAddresses);
            break;
        }
        if (macAddresses.isEmpty())
        {
            // Gives callers an entry named default when no address was found.
            macAddresses.put("01-23-45-67-89-AB", "default");
        }
        return macAddresses;
    }


    static void getMacAddressesWindows(Map<String, String> macAddresses)
    {
        // With /fo csv /nh, getmac prints one quoted CSV row per adapter without a header row; the
        // address is read from the first field and the name from the second.
        final ProcessBuilder pb = new ProcessBuilder("getmac", "/fo", "csv", "/nh");
        try
        {
            final Process p = pb.start();
            try (InputStream input = p.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(input)))
            {
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    if (!line.isEmpty())
                    {
                        String[] items = line.split(",");
                        // Dropping the first and last character strips the surrounding quotes. A
                        // row with fewer than two fields throws ArrayIndexOutOfBoundsException,
                        // which the generic handler below catches; that ends reading but keeps the
                        // entries already added.
                        String addr = items[0].substring(1, items[0].length() - 1).trim();
                        String name = items[1].substring(1, items[1].length() - 1);
                        // a mac address is AA-BB-CC-DD-EE-FF -> 17 characters
                        if (addr.length() == 17 && !macAddresses.containsKey(addr))
                        {
                            // An address listed twice keeps the first name seen.
                            macAddresses.put(addr, name);
                        }
                    }
                }
                // Reached only after the output hits end of stream, so the wait bounds only the
                // exit of the process.
                p.waitFor(TIMEOUT_FOR_MAC_ADDRESS_PROCESS, TimeUnit.MILLISECONDS);
            }
        }
        catch (InterruptedException exc)
        {
            LOGGER.error("Cannot determine extra mac addresses. Please check if the current user '"
                    + System.getProperty("user.name")
                    + "' has sufficient rights to execute command without specifying a password: getmac.exe /fo csv /nh", exc);
            // Restores the interrupt flag that throwing InterruptedException cleared, so callers
            // further up can still see it.
            Thread.currentThread().interrupt();
        }
        catch (Exception exc)
        {
            LOGGER.error("Cannot determine extra mac addresses", exc);
        }
    }


    static void getMacAddressesMac(Map<String, String> macAddresses)
    {
        ExceptionUtility.assureNotNull(macAddresses, "Parameter 'macAddresses' of method 'getMacAddressesMac' must not be null");

        // Each line starting with Device: is paired only with the line directly after it, and only
        // if that line starts with Ethernet Address:.
        final ProcessBuilder pb = new ProcessBuilder("networksetup", "-listallhardwareports");
        try
        {
            final Process p = pb.start();
            try (InputStream input = p.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(input)))
            {
                for (String line = null; (line = reader.readLine()) != null; )
                {
                    if (line.startsWith("Device:"))
                    {
                        // The +1 skips one space after the colon; a line that is exactly Device:
                        // throws StringIndexOutOfBoundsException, which the Throwable handler
                        // catches.
                        String name = line.substring("Device:".length() + 1);
                        // This read consumes the following line, so that line is never itself
                        // checked for Device:.
                        if ((line = reader.readLine()) != null)
                        {
                            if (line.startsWith("Ethernet Address:"))
                            {
                                String addr = line.substring("Ethernet Address:".length() + 1).trim();
                                // a mac address is AA:BB:CC:DD:EE:FF -> 17 characters
                                if (addr.length() == 17)
                                {
                                    // Colons become hyphens so keys match the Windows form; unlike
                                    // the Windows collector, a repeated address overwrites the
                                    // earlier name.
                                    macAddresses.put(addr.replace(':', '-'), name);
                                }
                            }
                        }
                    }
                }
                p.waitFor(TIMEOUT_FOR_MAC_ADDRESS_PROCESS, TimeUnit.MILLISECONDS);
            }
        }
        catch (InterruptedException exc)
        {
            LOGGER.error(
                    "Cannot determine extra mac addresses. Check if the current user '"
                    + System.getProperty("user.name")
                    + "' has sufficient rights to execute the following command without specifying a password: networksetup -listallhardwareports", 
                    exc);
        }
        catch (Throwable t)
        {
            LOGGER.error("Cannot determine extra mac addresses", t);
        }
    }


    static void getMacAddressesLinux(Map<String, String> macAddresses)
    {
        ExceptionUtility.assureNotNull(macAddresses, "Parameter 'macAddresses' of method 'getMacAddressesLinux' must not be null");

        // if there's a file 'address' in the directory the entry is likely to be relevant
        File dir = new File("/sys/class/net");
        // listFiles returns null when the directory is missing or cannot be read, and the map is
        // then left unchanged.
        File[] files = dir.listFiles();
        if (files != null)
        {
        	Arrays.stream(files).forEach(f -> addAddressLinux(macAddresses, f));
        }
    }


    /**
     * Reads the first line of the interface's address file and stores it under the interface's
     * directory name, with colons turned into hyphens. A missing or unreadable file is logged and
     * skipped, so one bad interface does not stop the others. No length check is applied here,
     * unlike the other collectors.
     */
    private static void addAddressLinux(Map<String, String> macAddresses, File file)
    {
        ExceptionUtility.assureNotNull(macAddresses, "Parameter 'macAddresses' of method 'addAddressLinux' must not be null");
        ExceptionUtility.assureNotNull(file, "Parameter 'file' of method 'addAddressLinux' must not be null");

        final String name = file.getName();
        final File addressFile = new File(file, "address");
        try (BufferedReader reader = new BufferedReader(new FileReader(addressFile)))
        {
            String nextLine = reader.readLine();
            if (nextLine != null)
            {
                String address = nextLine.trim().replace(':', '-');
                // skip loopback address
                if (!address.equals("00-00-00-00-00-00"))
                {
                    macAddresses.put(address, name);
                }
            }
            else
            {
                LOGGER.error("Nothing read from interface " + name);
            }
        }
        catch (IOException exc)
        {
            LOGGER.error("Cannot determine mac address of interface " + name, exc);
        }
    }
}
