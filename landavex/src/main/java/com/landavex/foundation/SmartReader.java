package com.landavex.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that allows to read "any" text file. The usage is the same as the one provided by the JDK but this class
 * will try to correctly detect the various character encodings usually encountered. If this fails it falls back to
 * ISO-8859-1 so that a human may recognize what is going on.
 *
 * Invalid or unmappable character sequences are replaced by a single question mark.
 *
 * This class will also ensure that every file ends with a newline
 */
public final class SmartReader extends Reader
{
   private static final int BUFSIZE = 16384;
   /**
    * Read once at class load; used when the bytes give no hint of their encoding.
    */
   private static final String SYSTEM_DEFAULT = System.getProperty("file.encoding");
   private static final String DEFAULT = "ISO-8859-1";
   private static final String UTF8 = "UTF-8";
   private static final String UTF16BE = "UTF-16BE";
   private static final String UTF16LE = "UTF-16LE";
   private final static int ENC_NONE = 0;
   private final static int ENC_DEFAULT = 1;
   private final static int ENC_UTF8 = 2;
   private final static int ENC_UTF16BE = 3;
   private final static int ENC_UTF16LE = 4;

   private final InputStream m_input;
   private final byte[] m_buffer = new byte[BUFSIZE];
   /**
    * Holds characters decoded when the caller's buffer had no room, e.g. a surrogate pair that
    * needs two chars; read() drains it first.
    */
   private final CharBuffer m_overflowBuffer = CharBuffer.wrap(new char[10]);
   private int m_validBytes = 0;
   private int m_position = 0;
   private boolean m_eofReached = false;
   private boolean m_yetToBeDeterminedIfEncodingIsUTF8 = false;
   private int m_encoding = ENC_NONE;
   private CharsetDecoder m_decoder;
   private char m_lastCharInBuffer;

   public SmartReader(InputStream input)
   {
      assert input != null : "Parameter 'input' of method 'SmartReader' must not be null";
      m_input = input;
      // A wrapped buffer starts full; flipping it at position 0 sets its limit to 0, so it starts
      // empty.
      m_overflowBuffer.flip(); // leaves the buffer empty
   }

   @Override
   public void close() throws IOException
   {
      m_input.close();
   }

   private int unprocessedBytesInBuffer()
   {
      return m_validBytes - m_position;
   }

   private void decoderChanged()
   {
      assert m_decoder != null;
      // Bad input becomes "?" instead of an exception; every new decoder must pass through here.
      m_decoder.onMalformedInput(CodingErrorAction.REPLACE);
      m_decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      m_decoder.replaceWith("?");
   }

   private void guessEncoding()
   {
      // Guessing looks only at the first bytes, so it must run before anything is consumed.
      assert m_position == 0;
      // Fewer than three bytes cannot show a byte order mark or a zero pattern.
      if (m_validBytes < 3)
      {
         m_encoding = ENC_DEFAULT;
      }
      else if (m_buffer[0] == 0 || m_buffer[0] == (byte) 0xfe && m_buffer[1] == (byte) 0xff)
      {
         m_encoding = ENC_UTF16BE;
         if (m_buffer[0] == (byte) 0xfe)
         {
            m_position = 2; // skip the byte order mark
         }
      }
      else if (m_buffer[1] == 0 || m_buffer[0] == (byte) 0xff && m_buffer[1] == (byte) 0xfe)
      {
         m_encoding = ENC_UTF16LE;
         if (m_buffer[0] == (byte) 0xff && m_buffer[1] == (byte) 0xfe)
         {
            m_position = 2; // skip the byte order mark
         }
      }
      else if (m_buffer[0] == (byte) 0xef && m_buffer[1] == (byte) 0xbb && m_buffer[2] == (byte) 0xbf)
      {
         m_encoding = ENC_UTF8;
         m_position = 3; // we already recognized the UTF-8 BOM, and we can skip it
      }
      else
      {
         m_encoding = ENC_DEFAULT;
      }
      // For unknown text ISO-8859-1 is tried first, since it maps every byte; the system encoding
      // is used only when that charset is missing or already the default.
      if (m_encoding == ENC_DEFAULT && !SYSTEM_DEFAULT.equals(DEFAULT))
      {
         try // try ISO-8859-1
         {
            m_decoder = Charset.forName(DEFAULT).newDecoder();
         }
         catch (UnsupportedCharsetException e)
         {
            // ignore
         }
      }
      switch (m_encoding)
      {
         case ENC_DEFAULT:
            if (m_decoder == null)
            {
               m_decoder = Charset.forName(SYSTEM_DEFAULT).newDecoder();
            }
            // The default decoder is provisional; the first byte above 0x7F decides whether to
            // switch to UTF-8.
            m_yetToBeDeterminedIfEncodingIsUTF8 = true;
            break;
         case ENC_UTF8:
            m_decoder = Charset.forName(UTF8).newDecoder();
            break;
         case ENC_UTF16BE:
            m_decoder = Charset.forName(UTF16BE).newDecoder();
            break;
         case ENC_UTF16LE:
            m_decoder = Charset.forName(UTF16LE).newDecoder();
            break;
         default:
            // ignore
      }
      assert m_decoder != null;
      decoderChanged();
   }

   /**
    * will set m_yetToBeDeterminedIfEncodingIsUTF8 = false if b is: a) a character in the ASCII range (before calling this
    * method) or b) obviously not part of a correct UTF-8 character sequence c) part of a correct UTF-8 character sequence,
    * but we don't have enough bytes to treat it as UTF-8 character sequence for sure d) not part of a correct UTF-8
    * character sequence
    */
   private void checkEncoding(byte b)
   {
      // The high nibble tells the UTF-8 sequence length: 0xC0/0xD0 gives 1 follower, 0xE0 gives 2,
      // 0xF0-0xF7 gives 3.
      int upperHalfByte = b & 0xf0;
      int lowerHalfByte = b & 0x0f;
      int followingBytes = 0;
      switch (upperHalfByte)
      {
         case 0xc0:
         case 0xd0:
            followingBytes = 1;
            break;
         case 0xe0:
            followingBytes = 2;
            break;
         case 0xf0:
            if (lowerHalfByte < 0x08)
            {
               followingBytes = 3;
            }
            break;
         default:
            // ignore
      }
      // ASCII never reaches here; bytes 0x80-0xBF and 0xF8-0xFF cannot start a sequence, so the
      // default decoder stays.
      if (followingBytes == 0)
      {
         // we neither have a correct start byte nor an ASCII character
         m_yetToBeDeterminedIfEncodingIsUTF8 = false;
      }
      else if (unprocessedBytesInBuffer() >= (followingBytes + 1))
      {
         for (int i = 1; i <= followingBytes; ++i)
         {
            // Each following byte must look like 10xxxxxx, e.g. 0xC3 0xA9 passes.
            if ((m_buffer[m_position + i] & 0xc0) != 0x80)
            {
               m_yetToBeDeterminedIfEncodingIsUTF8 = false;
               break;
            }
         }
         if (m_yetToBeDeterminedIfEncodingIsUTF8) // and it is correct so far
         {
            m_encoding = ENC_UTF8;
            m_decoder = Charset.forName(UTF8).newDecoder();
            decoderChanged();
            m_yetToBeDeterminedIfEncodingIsUTF8 = false;
         }
      }
      else
      {
         m_yetToBeDeterminedIfEncodingIsUTF8 = false;
      }
   }

   /**
    * Will assure that the buffer contains at least 8 bytes when returning unless EOF was reached meaning it will be the
    * last buffer that will ever be returned
    *
    * @throws IOException
    */
   private void fillBufferWithAtLeastEightBytesIfPossible() throws IOException
   {
      while (!m_eofReached && unprocessedBytesInBuffer() < 8)
      {
         // Moves the unread tail to the front so a read can append behind it; a partial sequence
         // is never split between two fills.
         if (m_position > 0 && m_position < m_validBytes)
         {
            System.arraycopy(m_buffer, m_position, m_buffer, 0, m_validBytes - m_position);
         }
         m_validBytes -= m_position;
         m_position = 0;
         // read may return fewer bytes, so the loop repeats until eight are present or the stream
         // ends.
         int bytesRead = m_input.read(m_buffer, m_validBytes, BUFSIZE - m_validBytes);
         if (bytesRead == -1)
         {
            m_eofReached = true;
         }
         else
         {
            m_validBytes += bytesRead;
         }
      }
   }

   /**
    * return the number of characters read, or -1 for EOF
    *
    * @throws IOException
    */
   private int internalRead(char[] cbuf, int off, int len) throws IOException
   {
      assert len > 0 : "no buffer space given";
      for (;;) // loop until characters were produced or EOF is reached
      {
         /*
          * We need at least eight bytes to at least ensure that for any character that took more than one byte to encode we
          * have all those bytes. If the end of the file is reached, we do not care because we then know that this is the
          * last buffer we will ever see.
          */
         fillBufferWithAtLeastEightBytesIfPossible();
         if (unprocessedBytesInBuffer() == 0)
         {
            assert m_eofReached;
            return -1;
         }
         if (m_encoding == ENC_NONE)
         {
            guessEncoding();
         }

         CharBuffer destination = CharBuffer.wrap(cbuf, off, len);

         if (m_yetToBeDeterminedIfEncodingIsUTF8)
         {
            // While the encoding is open, ASCII bytes are copied directly so they need no decoder.
            while (unprocessedBytesInBuffer() > 0 && destination.remaining() > 0)
            {
               byte b = m_buffer[m_position];
               if (b < 0)
               {
                  // now we need more bytes
                  fillBufferWithAtLeastEightBytesIfPossible();
                  checkEncoding(b);
                  // Stop so the byte goes through whichever decoder checkEncoding left in place.
                  break;
               }
               else
               {
                  destination.put((char) b);
                  ++m_position;
               }
            }
            int numberOfCharactersProduced = len - destination.remaining();
            if (numberOfCharactersProduced > 0)
            {
               return numberOfCharactersProduced;
            }
            // otherwise the CharsetDecoder has to decode the characters that exist in the buffer
         }

         // decode directly into the provided buffer
         ByteBuffer source = ByteBuffer.wrap(m_buffer, m_position, m_validBytes - m_position);
         CoderResult result = m_decoder.decode(source, destination, m_eofReached);
         // REPLACE handles malformed input, so only UNDERFLOW or OVERFLOW is expected.
         if (result != CoderResult.UNDERFLOW && result != CoderResult.OVERFLOW)
         {
            throw new UnsupportedEncodingException("Expecting: " + m_decoder.charset().name());
         }

         int newPosition = m_validBytes - source.remaining();
         if (newPosition == m_position)
         {
            // no bytes could be consumed
            if (result == CoderResult.UNDERFLOW && !m_eofReached)
            {
               // fill with more characters and try again
               continue;
            }
            else
            {
               // flush to overflowBuffer
               m_overflowBuffer.clear();
               result = m_decoder.decode(source, m_overflowBuffer, m_eofReached);
               if (result.isError())
               {
                  result.throwException();
               }
               newPosition = m_validBytes - source.remaining();
               m_overflowBuffer.flip(); // ready to transfer into cbuf
               while (destination.hasRemaining() && m_overflowBuffer.hasRemaining())
               {
                  // transfer into cbuf - this should work without encoding
                  destination.append(m_overflowBuffer.get());
               }
            }
         }
         m_position = newPosition;
         int numberOfCharactersProduced = len - destination.remaining();
         if (numberOfCharactersProduced > 0)
         {
            return numberOfCharactersProduced;
         }
      }
   }

   @Override
   public int read(char[] cbuf, int off, int len) throws IOException
   {
      // 1st copy any backed-up characters
      int result = 0;
      // Kept to find the last character delivered, because off moves below.
      final int offset = off;
      while (m_overflowBuffer.hasRemaining() && len > 0)
      {
         cbuf[off++] = m_overflowBuffer.get();
         --len;
         ++result;
      }
      // 2nd trigger the reading of more input if the buffer isn't completely filled yet
      if (len > 0)
      {
         int charsRead = internalRead(cbuf, off, len);
         if (charsRead > 0)
         {
            result += charsRead;
         }
         else if (result == 0)
         {
            // we did not receive any new character and we did not copy anything from the overFlowBuffer
            result = charsRead;// -1 if the end of the file was reached
         }
      }
      // 3rd ensure that the file is terminated with a newline on the last line
      if (result > 0)
      {
         // Remembered across calls so end of file can tell whether a newline is still missing.
         m_lastCharInBuffer = cbuf[offset + result - 1];
      }
      else
      {
         assert result == -1;
         // At end of file one newline is added when the text did not end with one; an empty file
         // yields a single "\n". The flag makes the next call return -1.
         if (m_lastCharInBuffer != '\n') // previous character
         {
            // the method guarantees buf.size >= 1. We terminate the file with a LF, for example if the file
            // is empty.
            cbuf[off] = '\n';
            m_lastCharInBuffer = '\n';
            result = 1;
         }
      }
      return result;
   }

   /**
    * reads all lines and discards the actual line terminators
    *
    * @throws IOException
    */
   public final List<String> readLines() throws IOException
   {
      ArrayList<String> lines = new ArrayList<>();
      StringBuilder line = new StringBuilder(512);
      int ch;
      while ((ch = read()) != -1)
      {
         if (ch == '\n')
         {
            // Unix /n and Windows /r/n
            lines.add(line.toString());
            line.setLength(0);
         }
         else if (ch == '\r')
         {
            // Macintosh /r and almost Windows /r/n
            lines.add(line.toString());
            line.setLength(0);
            // One character is read ahead to treat "\r\n" as a single break; a different character
            // starts the next line.
            ch = read();
            while (ch == '\r')
            {
               lines.add(line.toString());
               ch = read();
            }
            if (ch == -1)
            {
               break;
            }
            else if (ch != '\n')
            {
               line.append((char) ch);
            }
         }
         else
         {
            line.append((char) ch);
         }
      }
      // read() always ends the text with a newline, so this applies only if that guarantee
      // changes.
      if (line.length() > 0)
      {
         lines.add(line.toString());
      }
      lines.trimToSize();
      return lines;
   }

   /**
    * Reads all lines. Line terminators are normalized to \n.
    *
    * @throws IOException
    */
   public final List<String> readLinesAndNormalizeLineBreaks() throws IOException
   {
      ArrayList<String> lines = new ArrayList<>(100);
      StringBuilder line = new StringBuilder(1024);
      int ch;
      while ((ch = read()) != -1)
      {
         if (ch == '\n')
         {
            // Unix /n and almost Windows /r/n
            line.append((char) ch);
            lines.add(line.toString());
            line.setLength(0);
         }
         else if (ch == '\r')
         {
            // Macintosh /r and Windows /r/n
            line.append('\n');
            ch = read();
            while (ch == '\r')
            {
               lines.add(line.toString());
               line.setLength(0);
               line.append('\n');
               ch = read();
            }
            if (ch == -1)
            {
               // A "\r" at the very end leaves "...\n" in line, and the tail check below adds it.
               break;
            }
            else if (ch == '\n')
            {
               lines.add(line.toString());
               line.setLength(0);
               continue;
            }
            else
            {
               lines.add(line.toString());
               line.setLength(0);
               line.append((char) ch);
            }
         }
         else
         {
            line.append((char) ch);
         }
      }
      if (line.length() > 0)
      {
         lines.add(line.toString());
      }
      return lines;
   }

   public String readContent() throws IOException
   {
      StringBuilder result = new StringBuilder(512);
      int ch;
      while ((ch = read()) != -1)
      {
         if (ch == '\n')
         {
            // Unix /n and Windows /r/n
            result.append((char) ch);
         }
         else if (ch == '\r')
         {
            // Macintosh /r and almost Windows /r/n
            result.append('\n');
            ch = read();
            while (ch == '\r')
            {
               result.append('\n');
               ch = read();
            }
            if (ch == -1)
            {
               break;
            }
            else if (ch != '\n')
            {
               result.append((char) ch);
            }
         }
         else
         {
            result.append((char) ch);
         }
      }
      return result.toString();
   }
}
