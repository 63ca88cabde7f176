/*
 * Downloads a zipped EPUB over HTTP into a temporary file in the app cache directory and extracts
 * it into a folder named by the hash of the URI string. Before extracting, it checks that every
 * entry stays inside that folder. The path helpers point inside that folder, and a book counts as
 * ready once OEBPS/detail.html exists. init must run first, because every path is built from the
 * static cache directory it sets. The download is synchronized because all downloads share one
 * temporary file.
 */
package pl.evsavia.data.epub;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public final class EPubUtils
{
    /**
     * Used both as the BufferedInputStream size and as the copy chunk size.
     */
    private static final int INTERNET_BUFFER_SIZE = 1024;

    /**
     * Until init runs this is null, and the path methods would build strings starting with "null".
     */
    private static String epubsDir;

    private EPubUtils()
    {
    }

    public static void init(Application application)
    {
        // The system may clear the cache directory when storage is low, so isEPubReady can become
        // false again later.
        epubsDir = application.getCacheDir().getAbsolutePath();
    }

    private static String getFilenameForURI(Uri epub)
    {
        // The same URI always maps to the same folder; the decimal hash may be negative, giving a
        // name such as "-12345".
        return String.valueOf(epub.toString().hashCode());
    }

    private static void readFile(File tmpFile, InputStream inputStream) throws IOException
    {
        byte data[] = new byte[INTERNET_BUFFER_SIZE];

        OutputStream out = new FileOutputStream(tmpFile);
        try
        {
            // Copies until read returns -1; an empty stream leaves an empty file.
            int count = inputStream.read(data);
            while (count != -1)
            {
                out.write(data, 0, count);
                out.flush();
                count = inputStream.read(data);
            }
        }
        finally
        {
            // The nested finally still closes the file if the final flush throws.
            try
            {
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
    }

    private static void checkEntriesInsideDir(ZipFile zipFile, String destDir) throws IOException, ZipException
    {
        // With no headers, there is nothing to check.
        List<?> headers = zipFile.getFileHeaders();
        if (headers == null)
        {
            return;
        }
        // Canonical paths resolve ".." and links. With destDir /cache/123, an entry named "../x"
        // resolves to /cache/x, which fails the check below and throws. The appended separator
        // stops /cache/1234 from passing as if it were inside /cache/123.
        String basePath = new File(destDir).getCanonicalPath();
        for (Object header : headers)
        {
            String name = ((FileHeader) header).getFileName();
            String entryPath = new File(destDir, name).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator))
            {
                throw new ZipException("Zip entry outside of target directory: " + name);
            }
        }
    }

    public static String getEPubFilename(Uri epub)
    {
        return epubsDir + "/" + getFilenameForURI(epub) + "/OEBPS/detail.html";
    }

    public static String getOEBPSDirPath(Uri epub)
    {
        return epubsDir + "/" + getFilenameForURI(epub) + "/OEBPS/";
    }

    public static boolean isEPubReady(Uri epub)
    {
        File file = new File(getEPubFilename(epub));
        return file.exists();
    }

    /**
     * Class-level lock: one download at a time, because every download writes and deletes the same
     * epub.tmp.
     */
    public static synchronized void downloadEPub(Uri epub) throws URISyntaxException, IOException, ZipException
    {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(new URI(epub.toString()));
        getRequest.addHeader(new BasicHeader("X-Onet-App", "YOUR_APP_ID"));

        HttpResponse response = client.execute(getRequest);

        //make a temp dir
        File tmpFile = new File(epubsDir + "/epub.tmp");

        // mkdir also returns false when the directory already exists, so this warning is logged in
        // that case too.
        if (!new File(tmpFile.getParent()).mkdir())
        {
            Log.w("ReaderApp", "Problem makiing temporary epub directory.");
        }

        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();
        try
        {
            readFile(tmpFile, new BufferedInputStream(inputStream, INTERNET_BUFFER_SIZE));
        }
        finally
        {
            // Releases the connection whether or not the copy succeeded.
            client.getConnectionManager().shutdown();
        }

        //unpack the epub
        ZipFile zipFile = new ZipFile(epubsDir + "/epub.tmp");
        String extractDir = epubsDir + "/" + getFilenameForURI(epub);
        // Runs before extractAll, so an archive with any escaping entry writes nothing into the
        // folder.
        checkEntriesInsideDir(zipFile, extractDir);
        zipFile.extractAll(extractDir);

        //delete temp file
        if (!new File(epubsDir + "/epub.tmp").delete())
        {
            Log.w("ReaderApp", "Problem deleting temporary epub file.");
        }
    }
}
