/*
 * Copies resources out of a jar file whose path is fixed at construction, and reads their
 * timestamps. Each public method opens the jar and walks its entries in enumeration order,
 * skipping directory entries. It closes the jar once it has found a match or run out of entries,
 * and throws FileNotFoundException when nothing matched. Extracted files get the entry's
 * modification time, and when Trace.ci is set each matched entry is logged with the text built by
 * dumpJarEntry.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import solberel.util.RB;
import solberel.util.Trace;

public final class JarUtils {

  /**
   * Only the path is kept; every call reopens the jar, so no open handle lives between calls.
   */
  private String jarFileName;

  public JarUtils(String jarFileName) {
    this.jarFileName = jarFileName;
  }

  public void extractToFile(String resourceName, String outputFile)
                            throws IOException
  {
    JarFile jf = new JarFile(jarFileName);
    Enumeration e = jf.entries();
    byte[] jarBytes = new byte[4096];

    ZipEntry ze;
    while (e.hasMoreElements()) {
      ze = (ZipEntry)e.nextElement();

      // Exact name match; the first matching entry is copied and the method returns without
      // looking further.
      if (!ze.isDirectory() && ze.getName().equals(resourceName)) {
        if (Trace.ci) {
          Trace.trace(RB.getString(this, "CI.JarResource",
                                 dumpJarEntry(ze), outputFile));
        }
        FileOutputStream output = new FileOutputStream(outputFile);
        InputStream input = jf.getInputStream(ze);
        int len;
        while ((len = input.read(jarBytes)) != -1) {
          output.write(jarBytes, 0, len);
        }
        input.close();
        output.close();
        File newFile = new File(outputFile);
        // Stamps the new file with the entry's time so it matches the copy inside the jar.
        newFile.setLastModified(ze.getTime());
        jf.close();
        return;
      }
    }
    jf.close();

    throw new FileNotFoundException(resourceName);
  }

  public void extractToDir(String resourceDir, String outputDir)
                            throws IOException
  {
    JarFile jf = new JarFile(jarFileName);
    Enumeration e = jf.entries();
    byte[] jarBytes = new byte[4096];

    ZipEntry ze;
    int fileCnt = 0;
    while (e.hasMoreElements()) {
      ze = (ZipEntry)e.nextElement();

      // Plain prefix test: "lib" matches "lib/a.jar" and also "libs/b.jar".
      if (!ze.isDirectory() && ze.getName().startsWith(resourceDir)) {
        if (Trace.ci) {
          Trace.trace(RB.getString(this, "CI.JarResource",
                                 dumpJarEntry(ze), resourceDir));
        }

        // Keeps only the last name component, so "lib/sub/b.jar" lands at outputDir/b.jar; entries
        // sharing that last name overwrite each other, and the later one in enumeration order
        // wins.
        String outputFile = outputDir + File.separatorChar + new File(ze.getName()).getName();
        FileOutputStream output = new FileOutputStream(outputFile);
        InputStream input = jf.getInputStream(ze);
        int len;
        while ((len = input.read(jarBytes)) != -1) {
          output.write(jarBytes, 0, len);
        }
        input.close();
        output.close();
        File newFile = new File(outputFile);
        newFile.setLastModified(ze.getTime());
        fileCnt++;
      }
    }
    jf.close();

    if (Trace.ci)
      Trace.trace("extracted " + fileCnt + " files from " + resourceDir + " to " + outputDir);

    // A run with no matching files is reported as a missing resource, after the jar has been
    // closed.
    if (fileCnt == 0)
      throw new FileNotFoundException(resourceDir);
  }

  public long getLastModified(String resourceName) throws IOException {
    JarFile jf = new JarFile(jarFileName);
    Enumeration e = jf.entries();

    ZipEntry ze;
    while (e.hasMoreElements()) {
      ze = (ZipEntry)e.nextElement();
      if (!ze.isDirectory() && ze.getName().equals(resourceName)) {
        jf.close();
        return ze.getTime();
      }
    }
    jf.close();
    throw new FileNotFoundException(resourceName);
  }

  private String dumpJarEntry(ZipEntry ze) {
    StringBuffer sb = new StringBuffer();

    sb.append(ze.getName());
    sb.append("\n\t");

    if (ze.isDirectory())
      sb.append("directory ");
    else
      sb.append("file ");

    // Any method other than STORED is labeled "defaulted".
    if (ze.getMethod() == ZipEntry.STORED)
      sb.append("stored   ");
    else
      sb.append("defaulted ");

    sb.append("\n\t");
    sb.append("last modification date: " + new Date(ze.getTime()).toString());
    sb.append("\n\t");
    sb.append("size/compressed size: " + ze.getSize());
    // For a deflated entry this reads, for example, "size/compressed size: 1000/420".
    if (ze.getMethod() == ZipEntry.DEFLATED)
      sb.append("/" + ze.getCompressedSize());
    sb.append("\n");

    return sb.toString();
  }

  /**
   * Exits with status 1 unless given exactly the jar, resource and output file arguments.
   */
  public static void main(String[] args) throws IOException {
    if (args.length != 3) {
      System.err.println("usage: java JarUtils <jar file name> <resource name> <output file>");
      System.exit(1);
    }
    JarUtils jr = new JarUtils(args[0]);
    jr.extractToFile(args[1], args[2]);
  }
}
