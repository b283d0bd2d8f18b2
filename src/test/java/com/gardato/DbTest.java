/*
 * Tests two database helpers under Robolectric without the shared app setup. The first is a lock
 * that pairs a per-name in-process lock with a file lock; the second is a column lookup on
 * cursors. The lock test holds the lock through one instance and checks that the lock file is
 * really locked. It also checks that a second instance with the same name blocks on another thread
 * until the lock is released.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import app.db.CursorUtil;
import app.db.MultiProcessLock;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    @Test
    public void lockIsSharedByNameAndHeldAcrossThreadsAndProcesses() throws Exception {
        // The lock directory is a subdirectory that does not exist yet; the lock file is found in
        // it after lock().
        File dir = new File(Files.createTempDirectory("locks").toFile(), "sub");
        MultiProcessLock first = new MultiProcessLock("db", dir, true);
        MultiProcessLock second = new MultiProcessLock("db", dir, false);
        // Two instances with the same name share one thread-lock object.
        assertSame(first.threadLock, second.threadLock);
        first.lock();
        assertTrue(first.lockFile.exists());
        // Within one JVM, tryLock on a region that this process already holds throws
        // OverlappingFileLockException, which proves the file lock is held.
        try (FileChannel other = FileChannel.open(first.lockFile.toPath(), StandardOpenOption.WRITE)) {
            try {
                other.tryLock();
                throw new AssertionError("the lock file is not locked");
            } catch (OverlappingFileLockException expected) {
            }
            AtomicBoolean taken = new AtomicBoolean();
            Thread t = new Thread(() -> {
                second.lock();
                taken.set(true);
                second.unlock();
            });
            t.start();
            // After 300 ms the other thread must still be waiting. Unlocking the first instance
            // then lets it take and release the lock.
            t.join(300);
            assertFalse(taken.get());
            first.unlock();
            t.join(5000);
            assertTrue(taken.get());
            // Once both instances have unlocked, the file lock can be taken and released through
            // the other channel.
            other.tryLock().release();
        }
    }

    @Test
    public void columnIsFoundPlainOrInBackticks() {
        // The second column name is stored with backticks, yet a lookup by the bare name finds
        // index 1. An unknown name throws IllegalArgumentException.
        MatrixCursor cursor = new MatrixCursor(new String[] {"id", "`name`"});
        assertEquals(0, CursorUtil.getColumnIndexSafe(cursor, "id"));
        assertEquals(1, CursorUtil.getColumnIndexSafe(cursor, "name"));
        try {
            CursorUtil.getColumnIndexSafe(cursor, "missing");
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
        }
    }
}
