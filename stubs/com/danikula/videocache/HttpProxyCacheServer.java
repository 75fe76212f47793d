/* Stand-in for danikula AndroidVideoCache (not served here): only the members this app calls. */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video cache. getProxyUrl returns a file:// url for a remote video that has been downloaded
 * completely; otherwise it returns the original url (so playback streams from the network) and
 * downloads the video into the cache in the background for the next time. Non-http urls are
 * returned unchanged.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheRoot = new File(base, "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = new File(cacheRoot, name(url));
        if (cached.exists() && cached.length() > 0) {
            // Touching the file changes nothing else in this stub, which never deletes cached
            // videos, so the cache grows without limit; the library by default keeps its cache to
            // 512 MB, removing the least recently used files first.
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (downloading.add(url)) {
            executor.execute(() -> {
                try {
                    download(url, cached);
                } finally {
                    downloading.remove(url);
                }
            });
        }
        return url;
    }

    private static void download(String url, File target) {
        File dir = target.getParentFile();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        File partial = new File(dir, target.getName() + ".download");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                return;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!partial.renameTo(target)) {
                partial.delete();
            }
        } catch (IOException e) {
            partial.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The cache file name: md5 of the url, keeping the url's extension. */
    private static String name(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        String extension = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5) {
                extension = path.substring(dot);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb + extension;
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode()) + extension;
        }
    }
}
