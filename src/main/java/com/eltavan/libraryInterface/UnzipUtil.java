package com.eltavan.libraryInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtil
{
    private UnzipUtil()
    {
    }

    /**
     * Copies the one named entry of a zip file, such as the APK, to destDir/destName. An entry
     * that isn't in the zip is an IOException.
     */
    public static void extractFile(String zipPath, String entryName, String destDir, String destName) throws IOException
    {
        try (ZipFile zip = new ZipFile(zipPath))
        {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null)
            {
                throw new IOException(entryName + " is not in " + zipPath);
            }

            try (InputStream in = zip.getInputStream(entry);
                 OutputStream out = new FileOutputStream(new File(destDir, destName)))
            {
                byte[] buffer = new byte[8192];
                int nRead;
                while ((nRead = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, nRead);
                }
            }
        }
    }
}
