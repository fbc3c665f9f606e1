/*
 * Keeps one process-wide instance that a background thread fills once, first from a remote
 * properties file and then from a bundled raw file if that fails, and afterwards notifies its
 * observers on that same thread. Callers may read the version and texts at any time. The texts
 * field is swapped as a whole, so a reader sees either the empty set or the finished one and never
 * a half-read file.
 */
package app.renderer;

import alpha.scorpion3d.livewallpaper.R;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

/**
 * The newest minor version and the what's-new texts, one set for the whole process, filled on a
 * background thread from the remote URL with the bundled raw file as fallback. Observers are
 * notified once filling ends; before that the latest version is 0 and texts give the fallback.
 */
public class VersionInfo extends Observable
{
      private static VersionInfo instance;
      private static final Object lock = new Object();
      /**
       * Only ever replaced, never edited, and volatile makes the new set visible to reader
       * threads.
       */
      private volatile Properties texts = new Properties();
      private volatile int latestVersion;

      public static VersionInfo getInstance(Context context)
      {
        return getInstance(context, null);
      }

      /**
       * The observer is added before loading starts, so it cannot miss the notification. Only the
       * first caller's context is used.
       */
      public static VersionInfo getInstance(Context context, Observer observer)
      {
        // The lock makes creation and the single load start happen once, even when several threads
        // call at the same time.
        synchronized (VersionInfo.lock)
        {
          boolean created = VersionInfo.instance == null;
          if (created)
          {
            VersionInfo.instance = new VersionInfo();
          }
          if (observer != null)
          {
            VersionInfo.instance.addObserver(observer);
          }
          if (created)
          {
            VersionInfo.instance.load(context);
          }
          return VersionInfo.instance;
        }
      }

      private void load(final Context context)
      {
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            Properties loaded = new Properties();
            try
            {
              read(loaded, new URL(context.getString(R.string.remote_version_info_url)).openStream());
            }
            catch (Exception ex)
            {
              // A remote file read partway is dropped whole.
              loaded.clear();
              try
              {
                read(loaded, context.getResources().openRawResource(R.raw.version_info));
              }
              catch (Exception ex2)
              {
                // Keep whatever was read so far
              }
            }
            // The texts are published before the version, and both before notifying, so an
            // observer always sees the finished data.
            texts = loaded;
            try
            {
              // A missing key gives "0". Surrounding spaces are trimmed, so " 7 " gives 7, while
              // text that is not a number gives 0.
              latestVersion = Integer.parseInt(loaded.getProperty("latest_version", "0").trim());
            }
            catch (NumberFormatException ex)
            {
              latestVersion = 0;
            }
            // Observable sends nothing unless setChanged was called first. Observers run on this
            // loader thread, not the main thread.
            setChanged();
            notifyObservers();
          }
        }).start();
      }

      /**
       * Lines are key=value as java.util.Properties reads them, in UTF-8.
       */
      private static void read(Properties into, InputStream in) throws Exception
      {
        try
        {
          into.load(new InputStreamReader(in, "UTF-8"));
        }
        finally
        {
          // Closes the stream even when parsing throws, so a failed read leaves no stream open.
          in.close();
        }
      }

      public int getLatestVersion()
      {
        return latestVersion;
      }

      /**
       * Looks up key + "_" + the device language first (e.g. "1.7_tit_es"), then key itself.
       */
      public String getLocalizedText(String key, String fallback)
      {
        String text = texts.getProperty(key + "_" + Locale.getDefault().getLanguage());
        // Before loading ends the set is empty, so the fallback is returned.
        return text != null ? text : texts.getProperty(key, fallback);
      }
}
