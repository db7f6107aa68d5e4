package com.landavex.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version of this Sonargraph MCP server build, read from the classpath resource {@code SonargraphMcp.properties}.
 */
public final class ServerVersion
{
   public static final String UNKNOWN = "unknown";

   private static final String RESOURCE = "/SonargraphMcp.properties";
   /**
    * Loaded once when the class initializes; a missing or unreadable resource leaves it empty, so
    * every accessor returns UNKNOWN.
    */
   private static final Properties PROPERTIES = load();

   private ServerVersion()
   {
   }

   private static Properties load()
   {
      Properties properties = new Properties();
      try (InputStream in = ServerVersion.class.getResourceAsStream(RESOURCE))
      {
         // A missing resource is not an error here, unlike the release notes.
         if (in != null)
         {
            properties.load(in);
         }
      }
      catch (IOException ignored)
      {
         //-- The fallback UNKNOWN accessors apply
      }
      return properties;
   }

   /** The version of this build, or {@link #UNKNOWN}. */
   public static String version()
   {
      return PROPERTIES.getProperty("Version", UNKNOWN);
   }

   /** The date at which this build was made, or {@link #UNKNOWN}. */
   public static String buildDate()
   {
      return PROPERTIES.getProperty("BuildDate", UNKNOWN);
   }

   /** "version (built date)". */
   public static String describe()
   {
      return version() + " (built " + buildDate() + ")";
   }
}
