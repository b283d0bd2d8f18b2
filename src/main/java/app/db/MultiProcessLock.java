package app.db;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@RestrictTo(LIBRARY_GROUP_PREFIX)
public class MultiProcessLock {
  public final File lockFile;
  public final Lock threadLock;
  public final boolean processLock;

  /**
   * Thread locks shared by all instances, keyed by the absolute path of the lock file, so that
   * instances using the same lock file use the same lock.
   */
  public static final Map<String, Lock> sharedLocks = new HashMap<>();

  public FileChannel fileChannel;

  public MultiProcessLock(@NonNull String name, @NonNull File dir, boolean processLock) {
    // The lock file is the name with ".lck" added in dir, so "app" gives "app.lck".
    lockFile = new File(dir, name + ".lck");
    // Instances with the same absolute path share one ReentrantLock.
    threadLock = getThreadLock(lockFile.getAbsolutePath());
    this.processLock = processLock;
  }

  /**
   * Takes the thread lock and, with processLock, an exclusive lock on the lock file (its folder
   * made if missing), held in fileChannel until unlock.
   */
  public void lock() {
    threadLock.lock();
    if (processLock) {
      try {
        File parentDir = lockFile.getParentFile();
        if (parentDir != null) {
          parentDir.mkdirs();
        }
        fileChannel = new FileOutputStream(lockFile).getChannel();
        fileChannel.lock();
      } catch (IOException e) {
        threadLock.unlock();
        throw new IllegalStateException("Unable to lock " + lockFile, e);
      }
    }
  }

  /**
   * Closing the channel releases any file lock on it before the thread lock is released.
   */
  public void unlock() {
    if (fileChannel != null) {
      try {
        fileChannel.close();
      } catch (IOException ignored) {
      }
    }
    threadLock.unlock();
  }

  private static Lock getThreadLock(String lockPath) {
    // Synchronized so two threads cannot create separate locks for one path. Entries are never
    // removed.
    synchronized (sharedLocks) {
      Lock threadLock = sharedLocks.get(lockPath);
      if (threadLock == null) {
        threadLock = new ReentrantLock();
        sharedLocks.put(lockPath, threadLock);
      }
      return threadLock;
    }
  }
}
