package com.landavex.license.utilities;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * Platform abstraction.
 */
public final class Platform {

    /**
     * Value used when a property is not available.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Represents an operating system.
     */
    public enum OperatingSystem {
        WINDOWS_32("Windows X86"), WINDOWS_64("Windows X86-64"), WINDOWS_ARM_64("Windows ARM64"),
        LINUX_32("Linux X86"), LINUX_64("Linux X86-64"), LINUX_ARM_64("Linux ARM64"),
        MAC_32("Mac X86"), MAC_64("Mac X86-64"), MAC_ARM_64("Mac ARM64"),
        UNKNOWN_OS(UNKNOWN);

        private final String m_presentationName;

        OperatingSystem(final String presentationName) {
            m_presentationName = presentationName;
        }

        public String getPresentationName() {
            return m_presentationName;
        }
    }

    private static final String VENDOR_IBM = "ibm corporation";
    private static final String VENDOR_ORACLE = "oracle";

    private static final ILogger LOGGER = LoggerFactory.getLogger(Platform.class);

    private static final String PROPERTY_OS_NAME = System.getProperty("os.name", UNKNOWN).trim();
    private static final String PROPERTY_OS_ARCH = System.getProperty("os.arch", UNKNOWN).trim();
    private static final String PROPERTY_OS_VERSION = System.getProperty("os.version", UNKNOWN).trim();
    private static final String PROPERTY_JAVA_VENDOR = System.getProperty("java.vendor", UNKNOWN).trim();
    private static final String PROPERTY_JAVA_VERSION = System.getProperty("java.specification.version", UNKNOWN).trim();
    private static final String PROPERTY_JRE_VERSION = System.getProperty("java.version", UNKNOWN).trim();

    /**
     * Final operating system type.
     */
    private static final OperatingSystem OS;

    /**
     * The Java version, -1 if it cannot be determined.
     */
    private static int JAVA_VERSION;

    static {
        // operating system
        OperatingSystem os = null;
        // Both properties are lowercased so the substring tests below match any capitalisation the
        // JVM reports.
        String osNameLowerCase = PROPERTY_OS_NAME.toLowerCase();
        String osArchLowerCase = PROPERTY_OS_ARCH.toLowerCase();
        if (osNameLowerCase.contains("windows")) {
            // The ARM test comes before the "64" test because an arch such as "aarch64" also
            // contains "64" and would otherwise land on the x86-64 value. Any ARM arch maps to the
            // 64-bit ARM value, so a 32-bit "arm" arch is reported as ARM64 too.
            if (osArchLowerCase.contains("aarch64") || osArchLowerCase.contains("arm")) {
                os = OperatingSystem.WINDOWS_ARM_64;
            } else {
                os = osArchLowerCase.contains("64") ? OperatingSystem.WINDOWS_64 : OperatingSystem.WINDOWS_32;
            }
        } else if (osNameLowerCase.contains("linux")) {
            if (osArchLowerCase.contains("aarch64") || osArchLowerCase.contains("arm")) {
                os = OperatingSystem.LINUX_ARM_64;
            } else {
                os = osArchLowerCase.contains("64") ? OperatingSystem.LINUX_64 : OperatingSystem.LINUX_32;
            }
        } else if (osNameLowerCase.contains("mac") && osNameLowerCase.contains("x")) {
            if (osArchLowerCase.contains("aarch64") || osArchLowerCase.contains("arm")) {
                os = OperatingSystem.MAC_ARM_64;
            } else {
                os = osArchLowerCase.contains("64") ? OperatingSystem.MAC_64 : OperatingSystem.MAC_32;
            }
        }

        // Any OS name not matched above ends up here, so OS is never null after this block.
        if (os == null) {
            os = OperatingSystem.UNKNOWN_OS;
            // The data model property is only used in this warning, as a hint about the bitness of
            // the unmatched platform.
            LOGGER.warn("Unknown operating system: " + PROPERTY_OS_NAME + " [" + System.getProperty("sun.arch.data.model",
                    UNKNOWN) + "]");
        }
        OS = os;

        // Java version
        switch (PROPERTY_JAVA_VERSION) {
            case "1.5":
                JAVA_VERSION = 5;
                break;
            case "1.6":
                JAVA_VERSION = 6;
                break;
            case "1.7":
                JAVA_VERSION = 7;
                break;
            case "1.8":
                JAVA_VERSION = 8;
                break;
            default:
                // JAVA_VERSION stays -1 when the property is missing ("unknown") or not an
                // integer; getJavaVersionAsString turns -1 back into "unknown".
                int asInt = -1;
                try {
                    asInt = Integer.parseInt(PROPERTY_JAVA_VERSION);
                }
                catch (NumberFormatException ex) {
                    LOGGER.error("Unable to parse Java version: " + PROPERTY_JAVA_VERSION);
                }
                JAVA_VERSION = asInt;
                break;
        }
    }

    private static final String PATH;

    static {
        // The lookup tries "PATH" first, then "Path", because Windows may expose the variable with
        // that spelling. When neither is set, PATH becomes an empty string, so getPath never
        // returns null.
        String path = System.getenv("PATH");
        if (path == null) {
            path = System.getenv("Path");
        }
        PATH = path != null ? path : "";
    }

    /**
     * Private constructor.
     */
    private Platform() {}

    /**
     * Return the Java vendor property.
     *
     * @return Java vendor property
     */
    public static String getJavaVendor() {
        return PROPERTY_JAVA_VENDOR;
    }

    /**
     * Return the name of the OS.
     *
     * @return OS name
     */
    public static String getOperatingSystemName() {
        return PROPERTY_OS_NAME;
    }

    /**
     * Get the current Operating System.
     *
     * @return current operating system
     */
    public static OperatingSystem getOperatingSystem() {
        return OS;
    }

    /**
     * Returns the operating system version.
     *
     * @return operation system version
     */
    public static String getOperatingSystemVersion() {
        return PROPERTY_OS_VERSION;
    }

    /**
     * Returns the system architecture.
     *
     * @return system architecture
     */
    public static String getOperatingSystemArch() {
        return PROPERTY_OS_ARCH;
    }

    /**
     * Gets the Java version of the current JVM.
     *
     * @return Java version
     */
    public static int getJavaVersion() {
        return JAVA_VERSION;
    }

    /**
     * Gets the Java version of the current JVM.
     *
     * @return Java version
     */
    public static String getJavaVersionAsString() {
        // This returns only the major version number, for example "8" or "17", not the full
        // version string that "java.version" holds.
        return JAVA_VERSION != -1 ? Integer.toString(JAVA_VERSION) : UNKNOWN;
    }

    /**
     * Get the PATH environment variable.
     *
     * @return PATH environment variable
     */
    public static String getPath() {
        return PATH;
    }

    /**
     * Gets the user name of the current user.
     * <p>
     * Tries to get the OS user and falls back to the "user.name" system property if no OS user can be obtained.
     *
     * @return user name
     */
    public static String getUserName() {
        // The OS lookup classes are loaded by reflection so this class has no compile-time
        // dependency on vendor-specific modules. Any lookup failure is only logged and falls
        // through to the "user.name" fallback.
        String result = null;
        try {
            final String vendorLowerCase = getJavaVendor().toLowerCase();
            // The vendor is matched by prefix on the lowercased property, for example "oracle
            // corporation".
            if (vendorLowerCase.startsWith(VENDOR_ORACLE)) {
                // UNKNOWN_OS has no case here, so result stays null and the fallback below
                // applies.
                switch (getOperatingSystem()) {
                    case WINDOWS_32:
                    case WINDOWS_64:
                    case WINDOWS_ARM_64:
                        final Class<?> windowsSystemClass = Class.forName("com.sun.security.auth.module.NTSystem");
                        result = (String)windowsSystemClass.getMethod("getName").invoke(windowsSystemClass.getDeclaredConstructor().newInstance());
                        break;
                    case LINUX_32:
                    case LINUX_64:
                    case LINUX_ARM_64:
                    case MAC_32:
                    case MAC_64:
                    case MAC_ARM_64:
                        final Class<?> unixSystemClass = Class.forName("com.sun.security.auth.module.UnixSystem");
                        result = (String)unixSystemClass.getMethod("getUsername").invoke(unixSystemClass.getDeclaredConstructor().newInstance());
                        break;
                }
            }
            else if (vendorLowerCase.startsWith(VENDOR_IBM)) {
                // The IBM branch handles only Windows and Linux; on macOS it leaves result null.
                switch (getOperatingSystem()) {
                    case WINDOWS_32:
                    case WINDOWS_64:
                    case WINDOWS_ARM_64:
                        final Class<?> windowsSystemClass = Class.forName("com.ibm.security.auth.module.NTSystem");
                        result = (String)windowsSystemClass.getMethod("getName").invoke(windowsSystemClass.getDeclaredConstructor().newInstance());
                        break;
                    case LINUX_32:
                    case LINUX_64:
                    case LINUX_ARM_64:
                        final Class<?> linuxSystemClass = Class.forName("com.ibm.security.auth.module.LinuxSystem");
                        result = (String)linuxSystemClass.getMethod("getUsername").invoke(linuxSystemClass.getDeclaredConstructor().newInstance());
                        break;
                }
            }
        }
        catch (final InvocationTargetException ite) {
            // The cause's message is logged because the reflective wrapper carries no useful
            // message of its own.
            LOGGER.warn(ite.getCause().getMessage());
        }
        catch (final Throwable t) {
            LOGGER.warn("Cannot get user name from operating system: ", t);
        }

        // A blank OS user name is treated the same as a missing one.
        if (result == null || result.isBlank()) {
            result = System.getProperty("user.name");
        }

        // "Unknown" is returned only when "user.name" is also absent, so callers never receive
        // null.
        return result != null ? result : "Unknown";
    }

    /**
     * Check if the current operating system is a 64 bit.
     *
     * @return true if operating system is a 64 bit, false otherwise
     */
    public static boolean isOperatingSystem64Bit() {
        final boolean result;
        switch (getOperatingSystem()) {
            case WINDOWS_32:
            case LINUX_32:
            case MAC_32:
            case UNKNOWN_OS:
                result = false;
                break;
            case WINDOWS_64:
            case WINDOWS_ARM_64:
            case LINUX_64:
            case LINUX_ARM_64:
            case MAC_64:
            case MAC_ARM_64:
                result = true;
                break;
            // Every constant is listed above, so this branch is reached only if a new
            // OperatingSystem constant is added without updating this switch.
            default:
                ExceptionUtility.assureTrue(false, "Unhandled OS: " + getOperatingSystem());
                result = false;
        }
        return result;
    }

    /**
     * Check if the current operating system is case sensitive.
     *
     * @return true if the current operating system is case sensitive
     */
    public static boolean isOperatingSystemCaseSensitive() {
        // Only Linux counts as case sensitive; macOS and Windows, like UNKNOWN_OS, report false.
        final boolean result;
        switch (getOperatingSystem()) {
            case LINUX_32:
            case LINUX_64:
            case LINUX_ARM_64:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Check if the current operating system is Unix-based.
     *
     * @return true if the current operating system is Unix-based, otherwise false
     */
    public static boolean isOperatingSystemUnixBased() {
        final boolean result;
        switch (getOperatingSystem()) {
            case LINUX_32:
            case LINUX_64:
            case LINUX_ARM_64:
            case MAC_32:
            case MAC_64:
            case MAC_ARM_64:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Check if the current operating system is macOS.
     *
     * @return true if the current operating system is macOS, otherwise false
     */
    public static boolean isMac() {
        final boolean result;
        switch (getOperatingSystem()) {
            case MAC_32:
            case MAC_64:
            case MAC_ARM_64:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Check if the current operating system is Linux.
     *
     * @return true if the current operating system is Linux, otherwise false
     */
    public static boolean isLinux() {
        final boolean result;
        switch (getOperatingSystem()) {
            case LINUX_32:
            case LINUX_64:
            case LINUX_ARM_64:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Check if the current operating system is Windows.
     *
     * @return true if the current operating system is Windows, otherwise false
     */
    public static boolean isWindows() {
        final boolean result;
        switch (getOperatingSystem()) {
            case WINDOWS_32:
            case WINDOWS_64:
            case WINDOWS_ARM_64:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Get directory for a given product name in the home folder.
     *
     * @param productName name of the product
     * @return directory for a given product name in the home folder
     */
    public static File getProductDir(final String productName) {
        final String userHome = System.getProperty("user.home");
        final String appDataDir;
        // On Windows the directory sits under APPDATA. If APPDATA is unset, the code builds the
        // usual roaming path under the user's home directory instead.
        if (isWindows()) {
            final String appDataEnvVar = System.getenv("APPDATA");
            if (appDataEnvVar != null) {
                appDataDir = String.format("%s\\hello2morrow\\%s", appDataEnvVar, productName);
            } else {
                LOGGER.error("Environment variable APPDATA is not set");
                appDataDir = String.format("%s\\AppData\\Roaming\\hello2morrow\\%s", userHome, productName);
            }
        } else if (isMac()) {
            appDataDir = String.format("%s/Library/Application Support/landavex/%s", userHome, productName);
        } else {
            appDataDir = String.format("%s/.landavex/%s", userHome, productName);
        }
        final File userHomeDirectory = new File(appDataDir);
        // A failed mkdirs is only logged; the returned File may point to a directory that does not
        // exist.
        if (!userHomeDirectory.exists() && !userHomeDirectory.mkdirs()) {
            LOGGER.error("Failed to create directory '" + userHomeDirectory.getAbsolutePath() + "'.");
        }
        return userHomeDirectory;
    }
}
