package com.cytara.mahjongsolitaire;

import com.sun.jna.Library;
import com.sun.jna.Native;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Test rule: while a test runs, the engine stand-in's stderr lines go to a file, so that the test
 * can read what reached the engine.
 */
public class EngineLog extends ExternalResource {

    interface LibC extends Library {
        LibC INSTANCE = Native.load("c", LibC.class);

        int dup(int fd);

        int dup2(int fd, int fd2);

        int close(int fd);
    }

    private File file;
    private int savedStderr;

    @Override
    protected void before() throws IOException {
        file = File.createTempFile("engine", ".log");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            savedStderr = LibC.INSTANCE.dup(2);
            LibC.INSTANCE.dup2(ReflectionHelpers.<Integer>getField(out.getFD(), "fd"), 2);
        }
    }

    @Override
    protected void after() {
        LibC.INSTANCE.dup2(savedStderr, 2);
        LibC.INSTANCE.close(savedStderr);
        file.delete();
    }

    public List<String> lines() throws IOException {
        return Files.readAllLines(file.toPath());
    }

    /** Forgets what the engine was told so far. */
    public void clear() throws IOException {
        Files.write(file.toPath(), new byte[0]);
    }
}
