/*
 * Reads bytes at absolute positions from a file held either as a RandomAccessFile or as a
 * FileChannel, chosen by the kind byte. Each of read, size and close switches on kind and hands
 * off to a synchronized helper that casts the shared handle to the matching type. A positioned
 * read first moves the handle's file position and then reads, so the lock stops two reads from
 * interleaving. Checked I/O exceptions escape unchecked through sneakyThrow.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileSource extends RandomAccessSource {
   // 0: handle is a RandomAccessFile, otherwise a FileChannel
   public final byte kind;
   public final Closeable handle;

   private final synchronized long rafLength() throws IOException {
      return ((RandomAccessFile)this.handle).length();
   }

   private final synchronized long channelSize() throws IOException {
      return ((FileChannel)this.handle).size();
   }

   /**
    * Closing holds the same lock as reads, so it waits for a read in progress to finish.
    */
   private final synchronized void closeRaf() {
      try {
         ((RandomAccessFile)this.handle).close();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final synchronized void closeChannel() {
      try {
         ((FileChannel)this.handle).close();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Seeks, then keeps reading until length bytes are in or end of file is reached. It returns the
    * count, or -1 only when end of file comes before any byte. Example: length 100 with 40 bytes
    * left returns 40, with none left returns -1, and length 0 returns 0 without reading.
    */
   private final synchronized int readRaf(long position, byte[] buffer, int offset, int length) {
      try {
         ((RandomAccessFile)this.handle).seek(position);
         int total = 0;

         while(true) {
            if (total < length) {
               // Each pass writes just past the bytes already read, with the remaining count.
               int n = ((RandomAccessFile)this.handle).read(buffer, offset + total, length - total);
               if (n != -1) {
                  total += n;
                  continue;
               }

               if (total == 0) {
                  total = -1;
               }
            }

            return total;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final synchronized int readChannel(long position, byte[] buffer, int offset, int length) {
      try {
         ((FileChannel)this.handle).position(position);
         // The wrapped buffer starts at offset and its limit is offset + length, so each read
         // continues after the earlier bytes and never writes past the requested range.
         ByteBuffer buf = ByteBuffer.wrap(buffer, offset, length);
         int total = 0;

         while(true) {
            if (total < length) {
               int n = ((FileChannel)this.handle).read(buf);
               if (n != -1) {
                  total += n;
                  continue;
               }

               if (total == 0) {
                  total = -1;
               }
            }

            return total;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final void close() {
      switch (this.kind) {
         case 0:
            this.closeRaf();
            break;
         default:
            this.closeChannel();
      }

   }

   @Override
   public final int read(long position, byte[] buffer, int offset, int length) {
      int result;
      switch (this.kind) {
         case 0:
            result = this.readRaf(position, buffer, offset, length);
            break;
         default:
            result = this.readChannel(position, buffer, offset, length);
      }

      return result;
   }

   @Override
   public final long size() throws IOException {
      long result;
      switch (this.kind) {
         case 0:
            result = this.rafLength();
            break;
         default:
            result = this.channelSize();
      }

      return result;
   }

   /**
    * kind must match the handle's real type, since every helper casts without checking; a mismatch
    * fails with ClassCastException on first use.
    */
   public FileSource(Closeable handle, byte kind) {
      super();
      this.kind = kind;
      this.handle = handle;
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
