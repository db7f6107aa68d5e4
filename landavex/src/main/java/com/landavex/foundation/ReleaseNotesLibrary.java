package com.landavex.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The release notes, parsed from the {@code release-notes.md} the server ships with. The single source of truth is
 * {@code docs/release-notes.md} in the repository; the build copies it onto the classpath, and {@code bundled()} reads
 * that copy.
 */
public final class ReleaseNotesLibrary
{
   /** Classpath location of the release notes copied there by the build. */
   static final String RESOURCE = "/release-notes.md";

   private static final String HEADING = "## ";
   private static final String SUB_HEADING = "### ";
   private static final String UPGRADING = "### Upgrading";
   private static final String UNRELEASED = "(unreleased)";
   private static final String SEPARATOR = "---";
   private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

   /** One version's notes; {@code upgrading} is null when the version has no {@code ### Upgrading} block. */
   public record Section(String version, String date, boolean unreleased, String upgrading, String notes)
   {
   }

   private final List<Section> m_sections;

   private ReleaseNotesLibrary(List<Section> sections)
   {
      // The copy is unmodifiable, so all() and the sublists from since() cannot change the
      // library.
      m_sections = List.copyOf(sections);
   }

   /** The notes shipped with this build, newest first. */
   public static ReleaseNotesLibrary bundled()
   {
      try (InputStream in = ReleaseNotesLibrary.class.getResourceAsStream(RESOURCE))
      {
         if (in == null)
         {
            throw new IllegalStateException("Missing classpath resource " + RESOURCE
                  + " \u2014 the build copies docs/release-notes.md there at generate-resources.");
         }
         return of(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      catch (IOException e)
      {
         throw new UncheckedIOException("Failed to read " + RESOURCE, e);
      }
   }

   /** Parses release notes Markdown. */
   static ReleaseNotesLibrary of(String markdown)
   {
      List<Section> sections = new ArrayList<>();
      // The limit -1 keeps trailing empty strings, so a section's last blank lines still reach
      // trimSeparator; a CRLF file leaves a trailing carriage return on each line.
      List<String> lines = List.of(markdown.split("\n", -1));
      // Index of the open section's heading line; -1 means none yet, so text before the first "##
      // " line belongs to no section.
      int heading = -1;
      for (int i = 0; i < lines.size(); i++)
      {
         if (lines.get(i).startsWith(HEADING))
         {
            // A new heading closes the previous section at this line.
            if (heading >= 0)
            {
               sections.add(section(lines, heading, i));
            }
            heading = i;
         }
      }
      // The last section runs to the end of the input; input with no "## " line yields an empty
      // library.
      if (heading >= 0)
      {
         sections.add(section(lines, heading, lines.size()));
      }
      return new ReleaseNotesLibrary(sections);
   }

   /** Every version that ships notes, newest first ({@code unreleased} when present). */
   public List<Section> all()
   {
      return m_sections;
   }

   /** The section for one version, or empty when that version ships no notes. */
   public Optional<Section> version(String version)
   {
      // When two sections share a version, the first one in file order wins.
      return m_sections.stream().filter(s -> s.version().equals(version)).findFirst();
   }

   /**
    * The sections newer than {@code version}, newest first — what a client on that version has not yet seen. Fails when
    * this build has no such version rather than treating an unparseable version as older than everything.
    */
   public List<Section> since(String version)
   {
      for (int i = 0; i < m_sections.size(); i++)
      {
         if (m_sections.get(i).version().equals(version))
         {
            // The sections above the match are the newer ones; asking for the newest version gives
            // an empty list.
            return m_sections.subList(0, i);
         }
      }
      throw new IllegalArgumentException("Version '" + version + "' is not in the release notes this build ships with."
            + " Known versions: " + versions() + ". A version newer than the running server is not describable from"
            + " inside it \u2014 ask server_version which build this is.");
   }

   /** The versions this build has notes for, newest first. */
   public List<String> versions()
   {
      return m_sections.stream().map(Section::version).toList();
   }

   private static Section section(List<String> lines, int heading, int end)
   {
      // The version is the first word of the title, e.g. "## 1.4.0 2024-05-01" gives "1.4.0".
      String title = lines.get(heading).substring(HEADING.length()).strip();
      String version = title.split("\\s+", 2)[0];
      // Only the first yyyy-mm-dd anywhere in the title is taken; without one the date is null.
      Matcher date = DATE.matcher(title);
      // The body starts below the heading, so the heading text never appears in notes.
      List<String> body = trimSeparator(lines.subList(heading + 1, end));
      return new Section(version, date.find() ? date.group() : null, title.contains(UNRELEASED), upgrading(body),
            String.join("\n", body).strip());
   }

   /** Drops trailing blank lines and the separator line that ends a section. */
   private static List<String> trimSeparator(List<String> body)
   {
      int end = body.size();
      while (end > 0 && body.get(end - 1).isBlank())
      {
         end--;
      }
      // Only one separator right before the trailing blanks is dropped; blank lines above it stay
      // and are removed later by strip().
      if (end > 0 && body.get(end - 1).strip().equals(SEPARATOR))
      {
         end--;
      }
      return body.subList(0, end);
   }

   /** The body of the version's {@code ### Upgrading} block, if it has one. */
   private static String upgrading(List<String> body)
   {
      int start = -1;
      for (int i = 0; i < body.size(); i++)
      {
         // Only the first Upgrading block counts; later ones stay inside it or in notes.
         if (start < 0 && body.get(i).strip().equals(UPGRADING))
         {
            start = i + 1;
         }
         else if (start >= 0 && body.get(i).startsWith(SUB_HEADING))
         {
            return String.join("\n", body.subList(start, i)).strip();
         }
      }
      return start < 0 ? null : String.join("\n", body.subList(start, body.size())).strip();
   }
}
