/*
 * Keeps an in-memory, newest-first log of timestamped messages and turns it into a plain-text
 * support report sent through an Android share intent. The log, logMessage and logException calls
 * all feed addEntry, which fills the shared static list. buildReport reads that list along with
 * device, build and preference details, and sendEmail wraps the result in an ACTION_SEND intent.
 */
package com.Galrarel.USARadar;

import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public final class AppLog
{
  /**
   * Text waiting for showPendingToast; cleared as soon as it is taken.
   */
  private static String pendingToast = null;
  /**
   * LogEntry objects with the newest at index 0, capped at 401 by addEntry.
   */
  protected static ArrayList entries = new ArrayList();

  public static void showPendingToast()
  {
    USARadarActivity activity = USARadarActivity.getInstance();
    if (activity != null)
    {
      String str = pendingToast;
      if (str != null)
      {
        // Cleared before showing, so the message appears at most once even if the toast fails.
        pendingToast = null;
        try
        {
          Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        }
        catch (Throwable e)
        {
        }
      }
    }
  }

  public static void sendEmail(USARadarActivity parent, String report)
  {
    // Any exception while building or launching the intent is reported and shown as a short error
    // toast instead of propagating.
    try
    {
      Intent emailActivity = new Intent(Intent.ACTION_SEND);
      emailActivity.putExtra(Intent.EXTRA_EMAIL, new String[] { "weather@support.example" });
      emailActivity.putExtra(Intent.EXTRA_SUBJECT, "about USA radar (" + USARadarActivity.getInstance().getAppId() + " " + BuildInfo.getBuildCode() + ")");
      emailActivity.putExtra(Intent.EXTRA_TEXT, buildReport(parent, report));
      emailActivity.setType("application/octet-stream");
      parent.startActivity(emailActivity);
    }
    catch (Exception e)
    {
      BuildInfo.reportError();
      Toast.makeText(parent, "Error: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  public static void log(String message)
  {
    addEntry(message);
  }

  public static void logException(String message, Throwable t)
  {
    if (message == null)
    {
      message = "str is null";
    }
    String error;
    // Falls back from the localized message to the plain message, then toString, then a
    // placeholder, so the entry always has error text; a null t stops at the first placeholder.
    if (t == null)
    {
      error = "exc=null";
    }
    else
    {
      error = t.getLocalizedMessage();
    }
    if (error == null)
    {
      error = t.getMessage();
    }
    if (error == null)
    {
      error = t.toString();
    }
    if (error == null)
    {
      error = "exc.tostring=null";
    }
    addEntry(message + " Exception: " + error);
  }

  private static String buildReport(USARadarActivity parent, String report)
  {
    try
    {
      // If both parent and the current instance are null, device and preference details and the
      // closing prompt are left out.
      if (parent == null)
      {
        parent = USARadarActivity.getInstance();
      }
      StringBuilder text = new StringBuilder();
      if (parent != null)
      {
        if ((report != null) && (report.length() > 0))
        {
          text.append(report);
        }
        text.append(USARadarActivity.getResourceText(R.string.id_write_your_phone_model_and_message_here));
        text.append("\r\n\r\n").append(BuildInfo.getVersion()).append(" ").append(BuildInfo.getBuildCode()).append(" ").append(Build.VERSION.RELEASE).append(" ").append(USARadarActivity.getScreenHeight()).append(" x").append(USARadarActivity.getScreenWidth()).append("\r\n").append(" s=").append(parent.getPrefs().isActivated()).append(" ").append(parent.getPrefs().getActivationMessage()).append(" a=").append(parent.getPrefs().getMarketPlaceLastAllowDate()).append(" d=").append(parent.getPrefs().getMarketPlaceLastNotAllowDate());
      }

      if (USARadarActivity.getAppState() != null)
      {
        text.append(USARadarActivity.getAppState().getStatusText());
      }

      text.append("\r\n");

      // Lines come out newest first, each with a zero-padded millisecond suffix, e.g. a timeMillis
      // ending in 5007 gives .007, then the text with server names and URL fragments masked.
      for (int i = 0; i < entries.size(); i++)
      {
        LogEntry entry = (LogEntry) entries.get(i);
        // server names are masked in the report
        text.append(DateFormat.format("yyyy/MM/dd kk:mm:ss", new Date(entry.timeMillis)).toString()).append('.').append(String.format("%03d", entry.timeMillis % 1000L)).append(' ').append(entry.text.replaceAll("weather-a.example", "serverA").replaceAll("weather-b.example", "serverB").replaceAll("weather-c.example", "serverC").replaceAll("weather-d.example", "serverD").replaceAll("wsiservices.aspx", "serverE").replaceAll("weather-f.example", "serverF").replaceAll("url=", "").replaceAll("www", "").replaceAll("http", ""))
          .append("\r\n");
      }

      text.append("\r\n");
      if (parent != null)
      {
        text.append(USARadarActivity.getResourceText(R.string.id_write_your_phone_model_and_message_here));
      }

      text.append("\r\n");
      return text.toString();
    }
    catch (Exception e)
    {
      BuildInfo.reportError();
    }
    // Reached only when building failed, so the report is then empty.
    return "";
  }

  public static void logMessage(String message)
  {
    addEntry(message);
  }

  private static void addEntry(String message)
  {
    try
    {
      if (message == null)
      {
        message = "null";
      }
      // Once more than 400 entries are held, the oldest is dropped before adding, so at size 401
      // one goes and the new one brings it back to 401.
      if (entries.size() > 400)
        entries.remove(entries.size() - 1);
      entries.add(0, new LogEntry(message));
    }
    catch (Exception e)
    {
    }
  }
}
