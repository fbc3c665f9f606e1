/*
 * Holds app key/value settings in one process-wide instance that fills itself in the background.
 * The constructor starts a thread that fetches a remote text file named by a string resource,
 * retrying once. If that fails it reads a bundled raw resource instead, and both sources use one
 * key=value pair per line. getSetting can be called at once and returns the caller's fallback for
 * any key not loaded yet, so early reads may differ from later ones.
 */
package app.renderer;

import alpha.scorpion3d.livewallpaper.R;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteSettings
{
      private static RemoteSettings instance;
      private static final Object lock = new Object();
      private Context context;
      private Map<String, String> settings;
      private static Random random = new Random();

      private RemoteSettings(Context context)
      {
        // The Context given to the first getInstance call is the one kept for all resource access.
        this.context = context;
        // Filled on the loader thread while screens read it.
        this.settings = new ConcurrentHashMap<String, String>();

        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              loadRemoteSettings();
            }
            catch (Exception ex)
            {
              // Reached when both remote attempts fail or anything else throws. Entries already
              // stored by a partial remote read stay, and local values overwrite the same keys.
              loadLocalSettings();
            }
          }
        }).start();
      }

      /**
       * Only the first call constructs the instance and starts loading; contexts passed by later
       * calls are ignored.
       */
      public static RemoteSettings getInstance(Context context)
      {
        if (RemoteSettings.instance == null)
        {
          synchronized (RemoteSettings.lock)
          {
            if (RemoteSettings.instance == null)
            {
              RemoteSettings.instance = new RemoteSettings(context);
            }
          }
        }
        return RemoteSettings.instance;
      }

      /**
       * from is inclusive and to is exclusive: for a four-piece split, copyRange(pair, 2, 4)
       * returns pieces 2 and 3.
       */
      private static String[] copyRange(String[] original, int from, int to)
      {
        int newLength = to - from;
        String[] copy = new String[newLength];
        System.arraycopy(original, from, copy, 0, newLength);
        return copy;
      }

      private void loadSettingsFrom(String url) throws IOException
      {
        // Appends a random _sec parameter with the right separator, giving each request a distinct
        // URL. A URL that already has a query gets &_sec=, and one without gets ?_sec=.
        if (url.contains("?"))
        {
          url += "&";
        }
        else
        {
          url += "?";
        }

        url += "_sec=" + random.nextInt();

        InputStream in = null;
        URL settingsUrl = new URL(url);
        URLConnection connection = settingsUrl.openConnection();
        in = connection.getInputStream();

        try
        {
          if (null != in)
          {
            InputStreamReader streamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(streamReader);
            String line = null;

            do
            {
              line = reader.readLine();

              if (null != line)
              {
                // String.split drops trailing empty pieces. After rejoining, a=b=c yields key a
                // with value b=c, and a=b= yields value b. A line a= or a line with no = at all is
                // skipped.
                String[] pair = line.split("=");

                if (pair.length < 2)
                {
                  // In a do-while, continue jumps to the while test, which passes because line is
                  // non-null, so reading goes on.
                  continue;
                }

                String key = pair[0];
                StringBuilder newValue = new StringBuilder();

                newValue.append(pair[1]);

                if (pair.length > 2)
                {
                  String[] extraValues = copyRange(pair, 2, pair.length);

                  for (String extraValue : extraValues)
                  {
                    newValue.append("=");
                    newValue.append(extraValue);
                  }
                }

                String value = new String(newValue.toString());

                this.settings.put(key, value);
              }
            }
            while (line != null);
          }
        }
        finally
        {
          // Reached only after getInputStream succeeded; an exception while opening propagates
          // before this try is entered.
          in.close();
        }
      }
      private void loadLocalSettings()
      {
        InputStream in = null;

        try
        {
          in = context.getResources().openRawResource(R.raw.app_settings);

          if (null != in)
          {
            InputStreamReader streamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(streamReader);
            String line = null;

            do
            {
              line = reader.readLine();

              if (null != line)
              {
                String[] pair = line.split("=");

                if (pair.length < 2)
                {
                  continue;
                }

                String key = new String(pair[0]);

                StringBuilder newValue = new StringBuilder();

                newValue.append(pair[1]);

                if (pair.length > 2)
                {
                  String[] extraValues = copyRange(pair, 2, pair.length);

                  for (String extraValue : extraValues)
                  {
                    newValue.append("=");
                    newValue.append(extraValue);
                  }
                }

                String value = newValue.toString();

                settings.put(key, value);
              }
            }
            while (line != null);
          }
        }
        catch (Exception ex)
        {
          // Keep whatever settings were read so far
        }
        finally
        {
          try
          {
            if (null != in)
            {
              in.close();
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }

      /**
       * Both attempts use the same URL resource. An IOException from the second attempt reaches
       * the loader thread, which then loads local settings.
       */
      private void loadRemoteSettings() throws IOException
      {
        try
        {
          this.loadSettingsFrom(this.context.getString(R.string.remote_app_settings_url1));
        }
        catch (IOException ex)
        {
          // Retry
          this.loadSettingsFrom(this.context.getString(R.string.remote_app_settings_url1));
        }
      }
      /**
       * Non-blocking: returns whatever the loader has stored so far.
       */
      public String getSetting(String key, String fallback)
      {
        String result = fallback;

        if (this.settings.containsKey(key))
        {
          result = this.settings.get(key);
        }

        return result;
      }
}
