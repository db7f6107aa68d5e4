/*
 * Checks that LicenseProvider refuses a missing product descriptor, an unsigned descriptor and a
 * license file with a bad signature, and that PropertiesParser keeps key order and raw values.
 * Failures are read from the OperationResult handed to the constructor or to loadProperties, not
 * caught as exceptions.
 */
package com.landavex.license.license.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.license.httpclient.controller.JdkHttpClient;
import com.landavex.license.utilities.OperationResult;
import com.landavex.license.utilities.PropertiesParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseProviderTest
{
    @TempDir
    Path productDir;

    /**
     * The constructor reports its failures into the result passed to it, so the helper only
     * asserts failure and returns the messages. The descriptor is looked up as productName plus
     * ".properties" in the temporary directory.
     */
    private List<String> errorsFor(String productName)
    {
        OperationResult result = new OperationResult("License Initialization");
        new LicenseProvider("http://127.0.0.1:1", new JdkHttpClient(null), s -> {}, productName, productDir.toFile(), result);
        assertFalse(result.isSuccess());
        return result.getErrors();
    }

    @Test
    void refusesMissingOrUnsignedProductDescriptor()
    {
        assertEquals("Could not find product descriptor file: no-such-product.properties", errorsFor("no-such-product").getFirst());
        assertEquals("License corrupted no signature", errorsFor("unsigned-product").getFirst());
    }

    @Test
    void refusesLicenseFileWithForgedSignature() throws Exception
    {
        File license = productDir.resolve("license.properties").toFile();
        Files.writeString(license.toPath(), "Product=X\nLogin=any\n\nSignature=302c021400\n");
        OperationResult result = new OperationResult("load");
        // The result of constructing the provider is discarded; only the errors from
        // loadProperties are checked.
        LicenseProvider provider = new LicenseProvider("http://127.0.0.1:1", new JdkHttpClient(null), s -> {}, "unsigned-product", productDir.toFile(), new OperationResult());
        provider.loadProperties(license, result);
        assertTrue(result.getErrors().getFirst().startsWith("License corrupted signature not valid"));
    }

    @Test
    void propertiesKeepTheirLineOrderAndRawValues()
    {
        // CRLF endings are accepted, and only the first '=' separates key from value. The trailing
        // blank and the backslash-n stay verbatim, blank lines are skipped, and an empty value is
        // kept as "".
        var parsed = PropertiesParser.parse("Zeta=1\r\nAlpha=a=b \\n\n\nMiddle=\nSignature=ff\n");
        assertEquals(List.of("Zeta", "Alpha", "Middle", "Signature"), List.copyOf(parsed.keySet()));
        assertEquals("a=b \\n", parsed.get("Alpha"));
        assertEquals("1", parsed.get("Zeta"));
        assertEquals("", parsed.get("Middle"));
    }
}
