package com.landavex.license.license.controller;

import com.landavex.license.httpclient.model.IHttpClient;
import com.landavex.license.license.foundation.LicenseUtilities;
import com.landavex.license.license.model.LicenseState;
import com.landavex.license.license.model.ProductDescriptor;
import com.landavex.license.utilities.ExceptionUtility;
import com.landavex.license.utilities.ILogger;
import com.landavex.license.utilities.LoggerFactory;
import com.landavex.license.utilities.OperationResult;
import com.landavex.license.utilities.Platform;
import com.landavex.license.utilities.PropertiesParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides licensing functionality for client products.
 */
public final class LicenseProvider
{
    public static final String ACTIVATION_CODE = "ActivationCode";
    public static final String EXPIRATION = "Expiration";
    final static String LINE_SEPARATOR = "\n";
    final static String TICKET_EXPIRATION = "TicketExpiration";
    final static String TICKET_ID = "TicketId";
    final static String TICKET_MAGIC = "TicketMagic";
    private final static String PRODUCT = "Product";
    private final static String LOGIN = "Login";
    private final static String MAC_ADDRESSES = "MacAddresses";
    private static final ILogger LOGGER = LoggerFactory.getLogger(LicenseProvider.class);
    private static final String EQUALS = "=";
    private final static String ALGORITHM = "DSA";
    private final static String ENCODING = "UTF-8";
    private final static String PUBLIC_KEY = "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100A9C50F744F98DFFD639CB15E427AF645AF20565A8EBB6B4502A74873B076A6CC62B9AB796BB3BF49732DB186DDCD0D4AB0C8535668F2C9C998B3BE39A447D18270D166FD25EDF4A55C6588F03D9E5BE57E9E612B4B9410C95D64AED25D585842BA260B3D223DF1572BB8542F9270ECADD89C48FC096E7651CA0049F97F762746";
    /**
     * The key text is converted once at class load and shared by every verification.
     */
    private final static byte[] PUBLIC_KEY_BYTES = LicenseUtilities.convert(PUBLIC_KEY);
    private final static String LICENSE_SERVER_PUBLIC_KEY = "308201B83082012C06072A8648CE3804013082011F0262906F8FC22C95720BD0A1EDE04F38BBCF5C2A0878D07C2761DD89A83D5728353427DC68E56371C2D5FC6C5D8CC1CA0E5741D87A60CE09F923A7769AB08E343698BC75CA3B5ED11BE2745C9B89375E68E776FB976351E07574BB576A7928F4B87E62FBB78036C9579D82DE1BBBE2CCEF0C965A34A01340F8EE27D8FEB973096F5202CA393E8E67B4DD9B8C0C78998BBF4D7224CB9752B5D8CDCD7C918D7E5B2E177C2410897B1BB25B1E6C1A160DA6D86B2153E3E9F4377052E84E95C63797C3DFACE35D30CAF0C0A43A564679D65C05F773DFC9EE1D6A347C03FE42A5C825C887416964AD45A5C8E18960AB7D3CE7981A289ED678D577F966E25EDCA12C2DD315240F2BFF0132E6911B09D9F32F04CEA502039BA44B9D890C52A10F0C56B2CDE0DE7707E4A631AD36C2C7AAEFFEDB8D213BA248C75713CC70A687C44E9096D8BFBDD09CD90E69E49F20FF9D56B4A3C8564121B88DAFC8077C33CD50F0A8E1832F8A12903F90F2B225D7657E1413CDF88DD06F3D954E2BEC0342418BA5A57130D612742AFB33FD4054AB31BA4B53146C0F8C25171D4BB4185B478A2BAE27EE349BF6D9236F4F";
    private final static byte[] LICENSE_SERVER_PUBLIC_KEY_BYTES = LicenseUtilities.convert(LICENSE_SERVER_PUBLIC_KEY);
    private final static String SIGNATURE_KEY = "Signature";
    private final static String HEART_BEAT_SECONDS = "HeartBeatSeconds";
    /**
     * The interval is one hour, 60 × 60 × 1000 ms.
     */
    private static final long EXPIRATION_CHECK_INTERVAL_MS = 3600000L; // 1 hour
    private final Consumer<String> m_lostLicenseEventConsumer;
    private final ProductDescriptor m_productDescriptor;
    private final String m_productName;
    private final File m_productDir;
    private final LicenseTicketRequester m_ticketRequester;
    private volatile Map<String, String> m_currentLicense;
    private Timer m_expirationTimer;

    /**
     * Initializes a new instance and reads the product descriptor.
     * 
     * @param licenseServerUrl
     *            The Url of the license ticket server.
     * @param httpClient
     *            The Http client to use for connecting to the server.
     * @param productName
     *            The product name which is also the file name of the product descriptor which must be located in the root folder of the jar.
     * @param result
     *            An instance of an operation result to collect errors and warnings.
     */
    public LicenseProvider(String licenseServerUrl, IHttpClient httpClient, String productName, OperationResult result)
    {
        // This overload ignores lost-license events, so a license loss is never reported to the
        // caller.
        this(licenseServerUrl, httpClient, s -> {}, productName, Platform.getProductDir(productName), result);
    }

    /**
     * Initializes a new instance and reads the product descriptor.
     * 
     * @param licenseServerUrl
     *            The Url of the license ticket server.
     * @param httpClient
     *            The Http client to use for connecting to the server.
     * @param lostLicenseEventConsumer
     *            A function which is invoked with an error message if the license ticket becomes invalid.
     * @param productName
     *            The product name which is also the file name of the product descriptor which must be located in the root folder of the jar.
     * @param result
     *            An instance of an operation result to collect errors and warnings.
     */
    public LicenseProvider(String licenseServerUrl, IHttpClient httpClient, Consumer<String> lostLicenseEventConsumer, String productName,
        OperationResult result)
    {
        this(licenseServerUrl, httpClient, lostLicenseEventConsumer, productName, Platform.getProductDir(productName), result);
    }

    /**
     * Initializes a new instance and reads the product descriptor.
     * 
     * @param licenseServerUrl
     *            The Url of the license ticket server.
     * @param httpClient
     *            The Http client to use for connecting to the server.
     * @param lostLicenseEventConsumer
     *            A function which is invoked with an error message if the license ticket becomes invalid.
     * @param productName
     *            The product name which is also the file name of the product descriptor which must be located in the root folder of the jar.
     * @param productDir
     *            Directory where the product stores its license file.
     * @param result
     *            An instance of an operation result to collect errors and warnings.
     */
    public LicenseProvider(String licenseServerUrl, IHttpClient httpClient, Consumer<String> lostLicenseEventConsumer, String productName, File productDir,
        OperationResult result)
    {
        ExceptionUtility.assureNotNull(productDir, "Parameter 'productDir' of method 'LicenseProvider' must not be null");
        // The directory must already exist, because license files are created inside it and never
        // create it.
        ExceptionUtility.assureTrue(productDir.isDirectory(), "Parameter 'productDir' of method 'LicenseProvider' must be a directory");
        m_lostLicenseEventConsumer = lostLicenseEventConsumer;
        m_productName = productName;
        // If reading fails, this stays null and the reason is left in the caller's result. The
        // constructor itself does not fail.
        m_productDescriptor = readProductDescriptor(productName, result);
        m_productDir = productDir;
        m_ticketRequester = new LicenseTicketRequester(httpClient, licenseServerUrl, m_lostLicenseEventConsumer);
    }

    /**
     * Sets the function to fetch the current user name.
     * 
     * @param userNameProvider
     *            The user name provider.
     */
    void setUserNameProvider(Supplier<String> userNameProvider)
    {
        m_ticketRequester.setUserNameProvider(userNameProvider);
    }

    /**
     * Returns the state of the license.
     * 
     * @return The state of the license.
     */
    public synchronized LicenseState getLicenseState()
    {
        return m_ticketRequester.getLicenseState();
    }

    /**
     * Checks if a ticket could be released and the license invalidated.
     */
    public synchronized boolean canReleaseLicense()
    {
        return hasValidLicense() && m_ticketRequester.canReleaseTicket();
    }

    /**
     * Releases a ticket and invalidates the licenses. The ticket can be acquired again.
     * 
     * @return The result of releasing the ticket; on success the license has been invalidated.
     */
    public synchronized OperationResult releaseLicenseTicket()
    {
        // The monitor is stopped even if the release then fails.
        stopExpirationMonitor();
        OperationResult result = m_ticketRequester.releaseTicket();
        if (result.isSuccess())
        {
            // The license and its file are dropped only after the server confirms the release.
            m_currentLicense = null;
            File licenseFile = getLicenseFile();
            if (licenseFile.exists() && !licenseFile.delete())
            {
                LOGGER.error("Failed to delete license file: " + licenseFile.getAbsolutePath());
            }
        }
        return result;
    }

    private boolean verify(String data, byte[] signature, boolean fromLicenseServer) throws GeneralSecurityException
    {
        ExceptionUtility.assureNotNull(data, "Parameter 'data' of method 'verify' must not be null");
        Signature sig = Signature.getInstance(ALGORITHM);
        byte[] publicKey = PUBLIC_KEY_BYTES;
        if (fromLicenseServer)
        {
            publicKey = LICENSE_SERVER_PUBLIC_KEY_BYTES;
        }
        PublicKey key = LicenseUtilities.getPublic(publicKey);
        sig.initVerify(key);
        try
        {
            // Data is signed as UTF-8 bytes, so non-ASCII values verify only if the signer used
            // the same encoding.
            sig.update(data.getBytes(ENCODING));
        }
        catch (UnsupportedEncodingException e)
        {
            LOGGER.error("Failed to verify signature: " + e.getMessage(), e);
            return false;
        }
        return sig.verify(signature);
    }

    private ProductDescriptor readProductDescriptor(String productName, OperationResult result)
    {
        ExceptionUtility.assureNotEmpty(productName);
        // The result must still be successful on entry, so any failure it reports afterwards comes
        // from reading this descriptor.
        ExceptionUtility.assureTrue(
            result != null && result.isSuccess(),
            "Parameter 'result' of method 'ProductDescriptor' must be successful");

        // The descriptor is looked up at the classpath root under the product name plus
        // ".properties".
        try (InputStream inputStream = getClass().getResourceAsStream("/" + productName + ".properties"))
        {
            if (inputStream == null)
            {
                result.addError("Could not find product descriptor file: " + productName + ".properties");
                return null;
            }
            Map<String, String> propsMap = PropertiesParser.parse(inputStream);
            // The product descriptor must carry a valid signature just like a license. An unsigned
            // or altered descriptor yields null.
            validate(result, propsMap);
            if (!result.isSuccess())
            {
                return null;
            }

            return new ProductDescriptor(propsMap.get(PRODUCT), propsMap.get("Version"), propsMap.get("BuildDate"), propsMap.get("Licensor"), propsMap.get("Copyright"));
        }
        catch (IOException e)
        {
            result.addError("Could not read product descriptor file: " + productName + ".properties", e);
            LOGGER.error("Could not read product descriptor file: " + productName + ".properties", e);
        }
        return null;
    }

    /**
     * Loads and validates properties from a property file. If the file is not found,
     * an error is added to the result and {@code null} is returned.
     * 
     * @param file the properties file to load
     * @param result the result to accumulate errors and warnings
     * @return a map of properties, or {@code null} if the file is not found or an error occurs
     */
    public Map<String, String> loadProperties(File file, OperationResult result)
    {
        ExceptionUtility.assureNotNull(file, "Parameter 'file' of method 'loadProperties' must not be null");
        ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'loadProperties' must not be null");

        if (!file.exists())
        {
            result.addError("File not found: " + file.getAbsolutePath());
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file))
        {
            Map<String, String> props = PropertiesParser.parse(fis);
            validate(result, props);
            if (result.isSuccess())
            {
                return props;
            }
        }
        catch (IOException e)
        {
            result.addError("Failed to read properties file: " + file.getAbsolutePath(), e);
        }
        return null;
    }

    private String validate(OperationResult result, Map<String, String> content)
    {
        ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'parseAndValidate' must not be null");
        ExceptionUtility.assureNotNull(content, "Parameter 'content' of method 'parseAndValidate' must not be null");

        StringBuilder licenseContentBuffer = new StringBuilder(1024);
        String signature = null;
        try
        {
            for (String currentKey : content.keySet())
            {
                String value = content.get(currentKey);
                if (!currentKey.equals(SIGNATURE_KEY))
                {
                    // The signed text is every entry except Signature, written as key=value plus a
                    // newline, in the map's iteration order. The verifier sees the same bytes only
                    // if PropertiesParser returns entries in the order the signer used. For
                    // example, Product=X and Login=any become "Product=X\nLogin=any\n".
                    licenseContentBuffer.append(currentKey).append(EQUALS).append(value).append(LINE_SEPARATOR);
                }
                else
                {
                    signature = value;
                }
            }

            // A missing or empty signature counts as corruption, so unsigned property files are
            // always rejected.
            if (signature == null || signature.isEmpty())
            {
                result.addError("License corrupted no signature");
                return null;
            }

            // A LicenseServerGenerated entry with any value selects the license server key.
            // Without the entry, the product key is used. The entry itself stays inside the signed
            // text, so it cannot be added or removed without breaking the signature.
            boolean isValid = verify(licenseContentBuffer.toString(), LicenseUtilities.convert(signature), content.get("LicenseServerGenerated") != null);

            if (!isValid)
            {
                result.addError("License corrupted signature not valid");
                return null;
            }
        }
        catch (IllegalArgumentException | GeneralSecurityException e)
        {
            result.addError("License corrupted signature not valid", e);
            return null;
        }

        // The returned text is the signed content, an empty line, then the Signature entry. This
        // is the exact file content that fetchLicenseFromServer writes. Loading it again must
        // rebuild the same signed text, so the order of steps here has to match the loop above.
        licenseContentBuffer.append('\n').append(SIGNATURE_KEY).append(EQUALS).append(signature).append(LINE_SEPARATOR);
        return licenseContentBuffer.toString();
    }

    /**
     * Checks if a given activation code has the correct format.
     *
     * @param validationCode The activation code.
     *
     * @return True if the code is valid.
     */
    public boolean validateActivationCodeFormat(String validationCode)
    {
        ExceptionUtility.assureNotNull(validationCode, "Parameter 'validationCode' of method 'validateActivationCodeFormat' must not be null");

        // Four groups of four digits or uppercase letters, joined by dashes, as in
        // "AB12-CD34-EF56-7890". Lowercase letters are rejected.
        String validationPattern = "^([\\dA-Z]{4}-){3}[\\dA-Z]{4}$";
        Pattern p = Pattern.compile(validationPattern);
        Matcher m = p.matcher(validationCode);
        return m.matches();
    }

    /**
     * Returns the number of days left until the license expires.
     *
     * @return The number of days left until the license expires or <code>-1</code> if no valid license is available.
     */
    public int getDaysLeft()
    {
        // The volatile field is read once into a local, so a concurrent clear cannot turn it null
        // between the check and the use.
        Map<String, String> license = m_currentLicense;
        if (license == null)
        {
            return -1;
        }
        String expirationString = license.get(EXPIRATION);
        if (expirationString == null || expirationString.length() < 10)
        {
            return -1;
        }
        try
        {
            // Only the first ten characters are parsed as an ISO date, so any time suffix is
            // ignored. An expiration ten days after today gives 10, and a past date gives a
            // negative count.
            LocalDate expiration = LocalDate.parse(expirationString.substring(0, 10));
            return (int) ChronoUnit.DAYS.between(LocalDate.now(), expiration);
        }
        catch (DateTimeParseException e)
        {
            LOGGER.error("Cannot parse expiration '" + expirationString + "'", e);
            return -1;
        }
    }

    /**
     * Returns the product descriptor.
     *
     * @return The product descriptor.
     */
    public ProductDescriptor getProductDescriptor()
    {
        return m_productDescriptor;
    }

    synchronized void checkTicketAsync(String activationCode, String id, String magic, File licenseFile)
    {
        ExceptionUtility.assureNotNull(activationCode, "Parameter 'activationCode' of method 'checkTicketAsync' must not be null");
        ExceptionUtility.assureNotNull(id, "Parameter 'id' of method 'checkTicketAsync' must not be null");
        ExceptionUtility.assureNotNull(magic, "Parameter 'magic' of method 'checkTicketAsync' must not be null");
        ExceptionUtility.assureNotNull(licenseFile, "Parameter 'licenseFile' of method 'checkTicketAsync' must not be null");

        // A rejected ticket causes one refetch with the same activation code. Only when that also
        // fails is the license dropped.
        if (! m_ticketRequester.checkTicket(id, magic))
        {
            // Ticket is not valid on the server. Attempt to refetch a new ticket.
            OperationResult result = new OperationResult("Fetch license from server");
            if (!fetchLicenseFromServer(activationCode, result, licenseFile))
            {
                loseLicense(result, "License activation failed");
            }
        }
    }

    synchronized void checkTicketExpiration()
    {
        Map<String, String> license = m_currentLicense;
        if (license == null)
        {
            return;
        }
        String ticketExpirationString = license.get(LicenseProvider.TICKET_EXPIRATION);
        if (ticketExpirationString == null || ticketExpirationString.length() < 10)
        {
            return;
        }
        LocalDate ticketExpiration;
        try
        {
            ticketExpiration = LocalDate.parse(ticketExpirationString.substring(0, 10));
        }
        catch (DateTimeParseException e)
        {
            LOGGER.error("Cannot parse ticket expiration '" + ticketExpirationString + "'", e);
            return;
        }
        // isAfter means the ticket is still usable on its expiration day and expires the day
        // after.
        if (LocalDate.now().isAfter(ticketExpiration))
        {
            String activationCode = license.get(ACTIVATION_CODE);
            OperationResult result = new OperationResult("Refetch expired license");
            if (activationCode != null)
            {
                // Activation code available: attempt to refetch from server.
                if (!fetchLicenseFromServer(activationCode, result, getLicenseFile()))
                {
                    loseLicense(result, "License expired");
                }
            }
            else
            {
                // No activation code: the license cannot be refetched.
                loseLicense(null, "License expired");
            }
        }
    }

    private void loseLicense(OperationResult result, String fallbackMessage)
    {
        m_currentLicense = null;
        stopExpirationMonitor();
        // The first error of the result is reported when there is one. Otherwise the fallback text
        // is sent to the lost-license consumer.
        m_lostLicenseEventConsumer.accept(result != null && result.hasErrors() ? result.getErrors().getFirst() : fallbackMessage);
    }

    private synchronized void startExpirationMonitor()
    {
        if (m_expirationTimer != null)
        {
            return;
        }
        Map<String, String> license = m_currentLicense;
        // Tickets with a heart beat are not monitored here, and a running timer is never started
        // twice.
        if (license == null || license.get(HEART_BEAT_SECONDS) != null)
        {
            // No license or heart beat monitoring is used.
            return;
        }
        // This is a daemon timer, so it does not keep the JVM alive. The first check runs one
        // interval after start, not at once.
        m_expirationTimer = new Timer("LicenseExpirationMonitor", true);
        m_expirationTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the timer thread and takes the provider's lock, so it waits for any
                // public call that is in progress.
                checkTicketExpiration();
            }
        }, EXPIRATION_CHECK_INTERVAL_MS, EXPIRATION_CHECK_INTERVAL_MS);
    }

    /**
     * Stops the expiration monitor if it is running.
     */
    private synchronized void stopExpirationMonitor()
    {
        if (m_expirationTimer != null)
        {
            m_expirationTimer.cancel();
            m_expirationTimer = null;
        }
    }

    /**
     * Removes the current license and deletes the license file. The ticket is not released on the license server.
     */
    public synchronized void clearLicense()
    {
        m_currentLicense = null;
        stopExpirationMonitor();
        // This resets only the local state. The server still holds the ticket.
        m_ticketRequester.setLicenseState(LicenseState.UNINITIALIZED);
        File licenseFile = getLicenseFile();
        if (licenseFile.exists() && !licenseFile.delete())
        {
            LOGGER.error("Failed to delete license file: " + licenseFile.getAbsolutePath());
        }
    }

    public File getLicenseFile()
    {
        return new File(m_productDir, m_productName + ".license");
    }

    /**
     * Colons and dashes are treated as the same separator and case is ignored. For example,
     * "AA:bb:01" matches "aa-BB-01".
     */
    private boolean matches(String mac1, String mac2)
    {
        if (mac1.contains(":"))
        {
            mac1 = mac1.replace(":", "-");
        }
        if (mac2.contains(":"))
        {
            mac2 = mac2.replace(":", "-");
        }
        return mac1.equalsIgnoreCase(mac2);
    }

    /**
     * Reads a ticket from a license file or fetches a ticket from the license server and stores the license file.
     *
     * @param fileBased Flag indicating a file based license; if set, no ticket is fetched from the server.
     * @param result Collects errors and warnings.
     *
     * @return True if the license could be activated.
     */
    public synchronized boolean activateLicenseOnStartup(boolean fileBased, OperationResult result)
    {
        ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'activateLicenseOnStartup' must not be null");
        ExceptionUtility.assureTrue(result.isSuccess(), "Parameter 'result' of method 'activateLicenseOnStartup' must be successful");

        File licenseFile = getLicenseFile();
        if (licenseFile.canRead())
        {
            OperationResult readPropertyResult = new OperationResult("Reading license file");
            Map<String, String> license = loadProperties(licenseFile, readPropertyResult);
            // Only a failed read skips this branch, so warnings still allow the loaded license to
            // be used.
            if (!readPropertyResult.isFailure())
            {
                ExceptionUtility.assureNotNull(license, "Loaded license properties must not be null");
                if (validateTicket(license, new OperationResult("Validating license ticket")))
                {
                    String id = license.get(TICKET_ID);
                    String magic = license.get(TICKET_MAGIC);
                    String activationCode = license.get(ACTIVATION_CODE);
                    m_ticketRequester.setIdAndMagic(id, magic);
                    if (activationCode != null && id != null && magic != null)
                    {
                        // Verify the ticket on the server asynchronously.
                        CompletableFuture.runAsync(() -> checkTicketAsync(activationCode, id, magic, licenseFile));
                    }
                    // The license must be set before the monitor starts, because
                    // startExpirationMonitor reads it and does nothing while it is null.
                    m_currentLicense = license;
                    m_ticketRequester.setLicenseState(LicenseState.VALID);
                    startExpirationMonitor();
                    return true;
                }

                // For file based licenses an invalid file is final. Otherwise the activation code
                // stored in the file is used to ask the server again.
                if (!fileBased)
                {
                    // The license file appears invalid, re-fetch the license ticket from the server.
                    boolean activated = fetchLicenseFromServer(license.get(LicenseProvider.ACTIVATION_CODE), result, licenseFile);
                    if (activated)
                    {
                        startExpirationMonitor();
                        return true;
                    }
                }
            }
        }
        else
        {
            // An existing file that cannot be read gets this same message.
            result.addError("No license installed");
        }

        return false;
    }

    /**
     * Check if the user has a valid license and is allowed to use the product on the current host.
     *
     * @param licenseTicket The license ticket properties to check.
     * @param result Collects errors and warnings.
     *
     * @return {@code true} if the ticket is considered valid. Otherwise {@code false} and a message to display to the user is added to
     *         the result.
     */
    private boolean validateTicket(Map<String, String> licenseTicket, OperationResult result)
    {
        ExceptionUtility.assureNotNull(licenseTicket, "Parameter 'licenseTicket' of method 'validateTicket' must not be null");

        String product = licenseTicket.get(PRODUCT);
        if (!m_productName.equals(product))
        {
            result.addError("Invalid license ticket: product name does not match");
            return false;
        }

        String ticketExpirationString = licenseTicket.get(LicenseProvider.TICKET_EXPIRATION);
        // "never" in any case turns off the expiration check.
        if (!"never".equalsIgnoreCase(ticketExpirationString))
        {
            if (ticketExpirationString == null || ticketExpirationString.length() < 10)
            {
                result.addError("Invalid license ticket: malformed or missing ticket expiration date");
                return false;
            }
            try
            {
                // Unlike the other date checks, the whole string is parsed here, so text after the
                // date is not ignored.
                final LocalDate ticketExpiration = LocalDate.parse(ticketExpirationString);
                if (LocalDate.now().isAfter(ticketExpiration))
                {
                    result.addError("Invalid license ticket: ticket has expired");
                    return false;
                }
            }
            catch (DateTimeParseException e)
            {
                result.addError("Invalid license ticket: malformed or missing ticket expiration date: " + ticketExpirationString);
            }
        }

        String userName = licenseTicket.get(LOGIN);
        // A login of "any" in any case accepts every user. Otherwise the name must match exactly,
        // case included.
        if (!"any".equalsIgnoreCase(userName) && !Platform.getUserName().equals(userName))
        {
            result.addError("Invalid license ticket: user name does not match");
            return false;
        }

        String macAddresses = licenseTicket.get(MAC_ADDRESSES);
        // A missing MacAddresses entry, or "any", binds the ticket to no host.
        if (macAddresses == null || "any".equalsIgnoreCase(macAddresses))
            return true;

        // Verify one of the known mac addresses matches.
        Set<String> macAddressesSet = LicenseUtilities.getMacAddresses().keySet();
        boolean foundMatch = false;
        // The list is comma separated, and one matching local address is enough.
        for (String macAddress : macAddresses.split(","))
        {
            if (macAddressesSet.stream().anyMatch(mac -> matches(mac, macAddress)))
            {
                foundMatch = true;
                break;
            }
        }
        if (!foundMatch)
        {
            result.addError("Invalid license ticket: MAC addresses do not match");
            return false;
        }
        return true;
    }

    /**
     * Send activation code to the license server and check if a valid ticket could be acquired.
     *
     * @param activationCode The activation code
     *
     * @return True if a valid ticket could be acquired.
     */
    public synchronized boolean fetchLicense(String activationCode, OperationResult result)
    {
        ExceptionUtility.assureNotNull(activationCode, "Parameter 'activationCode' of method 'fetchLicense' must not be null");
        ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'fetchLicense' must not be null");

        // A failed fetch also stops monitoring, because no license remains to watch.
        boolean fetched = fetchLicenseFromServer(activationCode, result, getLicenseFile());
        if (fetched)
        {
            startExpirationMonitor();
        }
        else
        {
            stopExpirationMonitor();
        }
        return fetched;
    }

    /**
     * Attempts to load a license file, validate it, and copies it to the local licence directory overwriting any previously installed license.
     *
     * @param licenseFile The license file
     * @param result Collects errors and warnings.
     *
     * @return {@code true} on success. Otherwise {@code false}.
     */
    public synchronized boolean installFileBasedLicense(File licenseFile, OperationResult result)
    {
        ExceptionUtility.assureNotNull(licenseFile, "Parameter 'licenseFile' of method 'installFileBasedLicense' must not be null");
        ExceptionUtility.assureNotNull(result, "Parameter 'result' of method 'installFileBasedLicense' must not be null");

        if (!licenseFile.canRead())
        {
            result.addError("License file '" + licenseFile.getAbsolutePath() + "' cannot be read");
            return false;
        }
        Map<String, String> licenseTicket = loadProperties(licenseFile, result);
        if (licenseTicket == null)
        {
            return false;
        }

        if (!validateTicket(licenseTicket, result))
        {
            return false;
        }

        try
        {
            // The original file is copied byte for byte, so it keeps its own signature layout.
            Files.copy(licenseFile.toPath(), getLicenseFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            result.addError("Could not copy license file '" + licenseFile.getAbsolutePath() + "' to '" + getLicenseFile().getAbsolutePath() + "'", e);
            return false;
        }

        // The in-memory license is set only after the copy succeeded, so memory and disk agree.
        m_currentLicense = licenseTicket;
        m_ticketRequester.setLicenseState(LicenseState.VALID);

        String id = licenseTicket.get(TICKET_ID);
        String magic = licenseTicket.get(TICKET_MAGIC);
        m_ticketRequester.setIdAndMagic(id, magic);

        startExpirationMonitor();

        return true;
    }

    /**
     * Connect to the license server, request a license for an activation code, validate it and write it to the license file.
     *
     * @param activationCode The activation code.
     *
     * @return {@code true} if a valid license was fetched and stored, otherwise {@code false}.
     */
    private boolean fetchLicenseFromServer(String activationCode, OperationResult result, File licenseFile)
    {
        // The in-memory license is cleared on every failure path, so hasValidLicense turns false
        // whenever a fetch fails.
        Map<String, String> properties = m_ticketRequester.request(m_productDescriptor, activationCode, result);
        if (properties == null)
        {
            m_currentLicense = null;
            return false;
        }

        final String licenseText = validate(result, properties);
        if (result.isFailure())
        {
            m_currentLicense = null;
            return false;
        }

        ExceptionUtility.assureNotNull(licenseText);
        try {
            // The file is written as UTF-8, matching the encoding used when the signature is
            // checked.
            Files.writeString(licenseFile.toPath(), licenseText);
            // The stored map is the server's properties, not the file text.
            m_currentLicense = properties;
            return true;
        } catch (IOException e) {
            m_currentLicense = null;
            result.addError("Failed to write license file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Retrieves a specific property from the current license.
     * 
     * @param key The property key to retrieve.
     * @return The property value for the given key, or {@code null} if the property is not set or no license is available.
     */
    public synchronized String getLicenseProperty(String key) {
        return m_currentLicense != null ? m_currentLicense.get(key) : null;
    }

    /**
     * Checks if a valid license is currently available.
     * 
     * @return {@code true} if a valid license is available, {@code false} otherwise.
     */
    public boolean hasValidLicense() {
        // This is not synchronized and relies on the field being volatile.
        return m_currentLicense != null;
    }
}
