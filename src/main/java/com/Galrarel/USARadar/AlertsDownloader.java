/*
 * Fetches the alert list as XML through XmlFetcher, parses it with AlertsXmlParser, and keeps the
 * parsed list for getAlerts.
 */
package com.Galrarel.USARadar;

import java.util.ArrayList;

public final class AlertsDownloader extends TimedObject
{
   public final boolean load()
   {
      Preferences newSettings = Preferences.getInstance();
      AlertsXmlParser alertsXmlParser = new AlertsXmlParser(Preferences.getInstance());
      String path = "&la=en&app=radar&os=an&euro=" + (newSettings.isAlertsEU() ? "1" : "0");
      String res = XmlFetcher.getXmlWithRetry(newSettings, 4, path, resultCodes, resultFlags, errors, alertsXmlParser);
      // On a null fetch result, the previous alerts list is kept and load reports failure.
      if (res == null)
         return false;
      alerts = alertsXmlParser.alerts;
      return true;
   }

   /**
    * Returns null until the first successful load.
    */
   public final ArrayList getAlerts()
   {
      return alerts;
   }

   int resultCodes[];
   int resultFlags[];
   private String errors[] = {
      ""
   };
   private ArrayList alerts;

   public AlertsDownloader()
   {
      resultCodes = new int[1];
      resultFlags = new int[1];
      alerts = null;
   }
}
