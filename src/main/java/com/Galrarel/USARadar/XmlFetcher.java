/*
 * Downloads text, usually XML, from one of several server endpoints chosen by service number and
 * provider, then optionally runs it through a SAX handler. getXmlWithRetry drives the attempts
 * through fetchXmlParsed, which calls fetchUrl for the HTTP GET and then parses; every layer
 * reports failure as an empty string. The current provider for each service is kept in the static
 * providerIndex array and switched when the alternative answers. fetchUrl adds identification
 * headers, including a checksum of the request timestamp and a cached signature string, and
 * reports size, elapsed seconds and error text through one-element arrays.
 */
package com.Galrarel.USARadar;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;

public final class XmlFetcher {
    /**
     * Host addresses used instead of the mirror names when buildUrl is called with useStaticIp
     * true.
     */
    public static String primaryIp = "203.0.113.10";
    public static String backupIp = "203.0.113.20";
    public static String thirdIp = "203.0.113.30";
    /**
     * Current provider (0 or 1) per service number, indexed directly by service; it starts at 0
     * and is shared by all callers.
     */
    private static int[] providerIndex = new int[2 + 11];
    /**
     * Built on the first request that has an activity available, then reused for all later
     * requests.
     */
    private static String appSignature = null;

    /**
     * Returns a base URL for the service, provider and addressing mode; a provider other than 1 or
     * 2 selects the third mirror or primaryIp. A service number not listed returns null.
     */
    private static String buildUrl(int service, int provider, boolean useStaticIp) {
        String str = null;
        if (service == 1) {
            str = !useStaticIp ? provider == 2 ? "http://foreca.mirror-one.example/foreca/wsiservices.aspx?"
                    : provider == 1 ? "http://foreca.mirror-two.example/foreca/wsiservices.aspx?"
                    : "http://foreca.mirror-three.example/foreca/wsiservices.aspx?"
                    : provider == 2 ? "http://" + backupIp + "/foreca/wsiservices.aspx?"
                    : provider == 1 ? "http://" + thirdIp + "/foreca/wsiservices.aspx?"
                    : "http://" + primaryIp + "/foreca/wsiservices.aspx?";
        } else if (service == 0) {
            str = !useStaticIp ? provider == 2 ? "http://wsi.mirror-one.example/wsi/wsiservices.aspx?"
                    : provider == 1 ? "http://wsi.mirror-two.example/wsi/wsiservices.aspx?" : "http://wsi.mirror-three.example/wsi/wsiservices.aspx?"
                    : provider == 2 ? "http://" + backupIp + "/wsi/wsiservices.aspx?"
                    : provider == 1 ? "http://" + thirdIp + "/wsi/wsiservices.aspx?"
                    : "http://" + primaryIp + "/wsi/wsiservices.aspx?";
        } else if (service == 2) {
            // In this static branch, and in those of services 9 and 3, provider 1 maps to backupIp
            // and provider 2 to thirdIp, the reverse of the other services.
            str = !useStaticIp ? provider == 2 ? "http://ridge.mirror-one.example/ridge/" : provider == 1 ? "http://ridge.mirror-two.example/ridge/"
                    : "http://ridge.mirror-three.example/ridge/" : provider == 1 ? "http://" + backupIp + "/ridge/" : provider == 2 ? "http://" + thirdIp + "/ridge/"
                    : "http://" + primaryIp + "/ridge/";
        } else if (service == 9) {
            str = !useStaticIp ? provider == 2 ? "http://ridgepng.mirror-one.example/ridge/" : provider == 1 ? "http://ridgepng.mirror-two.example/ridge/"
                    : "http://ridgepng.mirror-three.example/ridge/" : provider == 1 ? "http://" + backupIp + "/ridge/" : provider == 2 ? "http://" + thirdIp + "/ridge/"
                    : "http://" + primaryIp + "/ridge/";
        } else if (service == 7) {
            str = !useStaticIp ? provider == 2 ? "http://goes.mirror-one.example/goes/" : provider == 1 ? "http://goes.mirror-two.example/goes/"
                    : "http://goes.mirror-three.example/goes/" : provider == 2 ? "http://" + backupIp + "/goes/" : provider == 1 ? "http://" + thirdIp + "/goes/"
                    : "http://" + primaryIp + "/goes/";
        } else if (service == 3) {
            // Here the named mirrors also differ from the other services: provider 1 selects
            // mirror-one and provider 2 selects mirror-two.
            str = !useStaticIp ? provider == 1 ? "http://osm.mirror-one.example/OSM/" : provider == 2 ? "http://osm.mirror-two.example/OSM/"
                    : "http://osm.mirror-three.example/OSM/" : provider == 1 ? "http://" + backupIp + "/OSM/" : provider == 2 ? "http://" + thirdIp + "/OSM/"
                    : "http://" + primaryIp + "/OSM/";
        } else if (service == 4) {
            // This URL already carries a query parameter, so whatever query the caller appends
            // follows it directly.
            str = !useStaticIp ? provider == 2 ? "http://alert.mirror-one.example/alertasp/getAlert.aspx?type=2"
                    : provider == 1 ? "http://alert.mirror-two.example/alertasp/getAlert.aspx?type=2"
                    : "http://alert.mirror-three.example/alertasp/getAlert.aspx?type=2"
                    : provider == 2 ? "http://" + backupIp + "/alertasp/getAlert.aspx?type=2"
                    : provider == 1 ? "http://" + thirdIp + "/alertasp/getAlert.aspx?type=2"
                    : "http://" + primaryIp + "/alertasp/getAlert.aspx?type=2";
        } else if (service == 5) {
            str = !useStaticIp ? provider == 2 ? "http://sst.mirror-one.example/sstservice/getSST.aspx?" : provider == 1 ? "http://sst.mirror-two.example/sstservice/getSST.aspx?"
                    : "http://sst.mirror-three.example/sstservice/getSST.aspx?" : provider == 2 ? "http://" + backupIp + "/sstservice/getSST.aspx?"
                    : provider == 1 ? "http://" + thirdIp + "/sstservice/getSST.aspx?" : "http://" + primaryIp + "/sstservice/getSST.aspx?";
        } else if (service == 6) {
            str = !useStaticIp ? provider == 2 ? "http://region.mirror-one.example/wsi/wsiservices.aspx?url=regionfind&"
                    : provider == 1 ? "http://region.mirror-two.example/wsi/wsiservices.aspx?url=regionfind&"
                    : "http://region.mirror-three.example/wsi/wsiservices.aspx?url=regionfind&"
                    : provider == 2 ? "http://" + backupIp + "/wsi/wsiservices.aspx?url=regionfind&"
                    : provider == 1 ? "http://" + thirdIp + "/wsi/wsiservices.aspx?url=regionfind&"
                    : "http://" + primaryIp + "/wsi/wsiservices.aspx?url=regionfind&";
        } else if (service == 8) {
            str = !useStaticIp ? provider == 2 ? "http://location.mirror-one.example/locationservice/getLocation.aspx"
                    : provider == 1 ? "http://location.mirror-two.example/locationservice/getLocation.aspx"
                    : "http://location.mirror-three.example/locationservice/getLocation.aspx"
                    : provider == 2 ? "http://" + backupIp + "/locationservice/getLocation.aspx"
                    : provider == 1 ? "http://" + thirdIp + "/locationservice/getLocation.aspx"
                    : "http://" + primaryIp + "/locationservice/getLocation.aspx";
        }
        return str;
    }

    // Tries the current provider, then the other one, then both by static IP, and finally provider 2,
    // with growing timeouts; a provider that answers becomes the current one. Null when none answers.
    public static String getXmlWithRetry(Preferences store, int service, String query, int[] sizeall, int[] time_sec, String[] exception_check, XmlParseHandler xmlHandler) {
        // Each attempt sets both the connect and the read timeout to the given milliseconds. The
        // worst case across all six attempts is 9 + 18 + 30 + 60 + 120 + 120 seconds per phase.
        String str = fetchXmlParsed(store, buildUrl(service, providerIndex[service], false) + query, sizeall, time_sec, exception_check, 9000, xmlHandler);
        if (str.length() <= 0) {
            // If the current provider is 0 this tries 1, and vice versa. For example, with
            // providerIndex[4] = 1, a failed attempt on provider 1 is followed by provider 0, and
            // success there stores 0 for service 4.
            str = fetchXmlParsed(store, buildUrl(service, providerIndex[service] == 0 ? 1 : 0, false) + query, sizeall, time_sec, exception_check, 18000, xmlHandler);
            if (str.length() > 0) {
                providerIndex[service] = providerIndex[service] == 0 ? 1 : 0;
                AppLog.log("GetXMLFromURLStaticRepeat iter#2 changed provider to " + providerIndex[service]);
            } else {
                // The static-IP attempts reuse the same provider-then-alternative order, with
                // longer timeouts.
                str = fetchXmlParsed(store, buildUrl(service, providerIndex[service], true) + query, sizeall, time_sec, exception_check, 30000, xmlHandler);
                if (str.length() <= 0) {
                    str = fetchXmlParsed(store, buildUrl(service, providerIndex[service] == 0 ? 1 : 0, true) + query, sizeall, time_sec, exception_check, 60000, xmlHandler);
                    if (str.length() > 0) {
                        providerIndex[service] = providerIndex[service] == 0 ? 1 : 0;
                        AppLog.log("GetXMLFromURLStaticRepeat iter#4 changed provider to " + providerIndex[service]);
                    } else {
                        // Provider 2 is tried last, by name and then by address, and a success
                        // here does not change providerIndex.
                        str = fetchXmlParsed(store, buildUrl(service, 2, false) + query, sizeall, time_sec, exception_check, 120000, xmlHandler);
                        if (str.length() <= 0) {
                            str = fetchXmlParsed(store, buildUrl(service, 2, true) + query, sizeall, time_sec, exception_check, 120000, xmlHandler);
                        }
                    }
                }
            }
        }
        // The retry checks rely on fetchXmlParsed never returning null, only text or an empty
        // string.
        return str.length() > 0 ? str : null;
    }

    /**
     * Performs one GET and returns the whole body as text, or an empty string on any failure.
     * sizeall receives the Content-Length, time_sec the whole seconds taken, and exception_check
     * the error text.
     */
    private static String fetchUrl(Preferences store, String filename, int[] sizeall, int[] time_sec, String[] exception_check, int socketTimeout) {
        try {
            // The outputs are reset first so that a failed request reports zeros rather than
            // values from an earlier call.
            if (sizeall != null) {
                sizeall[0] = 0;
            }
            if (time_sec != null) {
                time_sec[0] = 0;
            }
            Date date = new Date();
            long starttime = date.getTime();
            if (filename != null) {
                InputStream inputStream;
                // The same 14-character timestamp is sent as the origin parameter and fed to
                // computeChecksum, so both come from one Date and agree.
                String originString = DateFormat.format("yyyyMMddkkmmss", date).toString();
                BasicHttpParams localHttpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(localHttpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(localHttpParams, "ISO-8859-1");
                HttpProtocolParams.setUseExpectContinue(localHttpParams, true);
                HttpConnectionParams.setSoTimeout(localHttpParams, socketTimeout);
                HttpConnectionParams.setConnectionTimeout(localHttpParams, socketTimeout);
                HttpClient httpClient = new DefaultHttpClient(localHttpParams);
                // The origin parameter is joined with '&', so it becomes part of a query string
                // only if the URL already has one.
                filename = filename + "&origin=" + originString;
                HttpGet httpRequest = new HttpGet(filename);
                // Any failure while building headers is logged and the request is still sent with
                // the headers added so far.
                try {
                    httpRequest.addHeader("UA-Z", "1");
                    String str = "";
                    USARadarActivity mainActivity = USARadarActivity.getInstance();
                    if (mainActivity != null) {
                        str = mainActivity.getAppId();
                    }
                    httpRequest.addHeader("UA-ID", str);
                    httpRequest.addHeader("UA-A", str);
                    httpRequest.addHeader("UA-R", BuildInfo.getBuildCode());
                    httpRequest.addHeader("UA-OS", "Android-" + Build.VERSION.RELEASE);
                    // UA-V combines the build version with the marketplace allow and not-allow
                    // dates from the settings store.
                    httpRequest.addHeader("UA-V", new StringBuilder(String.valueOf(BuildInfo.getVersion())).append(" a=").append(store.getMarketPlaceLastAllowDate()).append(" d=").append(store.getMarketPlaceLastNotAllowDate()).toString());
                    // UA-CPU packs the activation state with screen height and width, separated by
                    // 'x'.
                    httpRequest.addHeader("UA-CPU", new StringBuilder(String.valueOf(store.isActivated())).append("x").append(USARadarActivity.getScreenHeight()).append("x").append(USARadarActivity.getScreenWidth()).toString());
                    httpRequest.addHeader("UA-TZ", Integer.valueOf(TimeZone.getDefault().getOffset(new Date().getTime())).toString());
                    String userChecksum = computeChecksum(originString);
                    if (userChecksum != null) {
                        httpRequest.addHeader("UA-B", userChecksum);
                    }
                    // Build code followed by the hex hash codes of the package signatures, computed once.
                    if (appSignature == null && mainActivity != null) {
                        // appSignature is set to the bare build code before the package lookup, so
                        // if that lookup throws, later requests send the build code alone and the
                        // lookup is not attempted again.
                        appSignature = BuildInfo.getBuildCode();
                        String signature = BuildInfo.getBuildCode();
                        PackageManager packageManager = mainActivity.getPackageManager();
                        if (packageManager != null) {
                            PackageInfo packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_SIGNATURES);
                            if (packageInfo != null) {
                                Signature[] signatures = packageInfo.signatures;
                                if (signatures != null) {
                                    for (Signature signature2 : signatures) {
                                        if (signature2 != null) {
                                            if (signature.length() > 0) {
                                                signature = signature + " ";
                                            }
                                            signature = signature + Integer.toHexString(signature2.hashCode());
                                        }
                                    }
                                }
                            }
                        }
                        appSignature = signature;
                    }
                    if (appSignature != null) {
                        httpRequest.addHeader("UA-VS", appSignature);
                    }
                } catch (Throwable ec) {
                    AppLog.logException("Exception on add headers ", ec);
                }
                AppLog.log("GetXMLFromURLStatic start url=" + filename + " File=null timeout=" + socketTimeout);
                HttpResponse postHttpRequest = httpClient.execute(httpRequest);
                // HttpEntity.getContentLength is negative when the server gives no length; that
                // value is passed through to sizeall unchanged.
                long bufflen = postHttpRequest.getEntity().getContentLength();
                StatusLine statusLine = postHttpRequest.getStatusLine();
                // A non-200 status is only logged; the body is still read and returned like a
                // success.
                if (statusLine.getStatusCode() != 200) {
                    AppLog.logMessage("Internet update return wrong status:" + statusLine.toString());
                }
                HttpEntity httpEntity = postHttpRequest.getEntity();
                boolean isGzip = false;
                InputStream gzipInputStream = null;
                Reader gzipReader = null;
                inputStream = httpEntity.getContent();
                Header header = postHttpRequest.getFirstHeader("Content-Encoding");
                // Gzip bodies are decoded as UTF-8; otherwise the reader uses the platform default
                // charset.
                if (header != null && header.getValue().compareToIgnoreCase("gzip") == 0) {
                    isGzip = true;
                    gzipInputStream = new GZIPInputStream(inputStream);
                    gzipReader = new InputStreamReader(gzipInputStream, "UTF-8");
                }
                if (gzipReader == null) {
                    gzipReader = new InputStreamReader(inputStream);
                }
                BufferedReader buffer = new BufferedReader(gzipReader);
                StringBuilder xmlValueBuffer = new StringBuilder();
                boolean failed = false;
                try {
                    // Lines are rejoined with '\n', so line endings are normalised and the result
                    // always ends with a newline when the body is non-empty.
                    while (true) {
                        String line = buffer.readLine();
                        if (line == null) {
                            break;
                        }
                        xmlValueBuffer.append(line);
                        xmlValueBuffer.append('\n');
                    }
                } catch (Throwable ev) {
                    failed = true;
                    exception_check[0] = ev.toString();
                    AppLog.logException("GetXMLFromURL failed in read time. " + filename, ev);
                }
                // Readers are closed from the outermost inward, and each close failure is logged
                // without stopping the rest.
                try {
                    buffer.close();
                } catch (IOException ex) {
                    AppLog.logException("GetXMLFromURL buffer.close exception ", ex);
                }
                if (gzipReader != null) {
                    try {
                        gzipReader.close();
                    } catch (IOException ex2) {
                        AppLog.logException("GetXMLFromURL reader.close exception ", ex2);
                    }
                }
                if (gzipInputStream != null) {
                    try {
                        gzipInputStream.close();
                    } catch (IOException ex3) {
                        AppLog.logException("GetXMLFromURL gzipInputStream.close exception ", ex3);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex4) {
                        AppLog.logException("GetXMLFromURL inputStream.close exception ", ex4);
                    }
                }
                if (failed) {
                    return "";
                }
                String result = xmlValueBuffer.toString();
                if (sizeall != null) {
                    // This is the size on the wire, so for a gzip body it is the compressed
                    // length, not result.length().
                    sizeall[0] = (int) bufflen;
                }
                long stoptime = System.currentTimeMillis();
                long timelen = stoptime - starttime;
                if (time_sec != null) {
                    // Division truncates: 2999 ms reports 0 seconds and 3000 ms reports 3.
                    time_sec[0] = (int) (timelen / 1000);
                }
                if (result == null) {
                    result = "";
                }
                AppLog.log("GetXMLFromURLStatic time=" + timelen + " sizeZip=" + bufflen + " sizeAll=" + result.length() + " zip=" + isGzip + " url=" + filename + " File=null timeout=" + socketTimeout);
                return result;
            } else {
                return "";
            }
        } catch (Throwable ee) {
            exception_check[0] = ee.toString();
            AppLog.logException("Internet update failed:", ee);
            return "";
        }
    }

    /**
     * Returns the raw downloaded text when the download succeeds and, if a handler is given, the
     * handler accepts it; otherwise returns an empty string. The parse fills the handler's own
     * state, which callers read after this returns.
     */
    private static String fetchXmlParsed(Preferences store, String url, int[] sizeall, int[] time_sec, String[] exception_check, int socketTimeout, XmlParseHandler xmlHandler) {
        String str = "";
        try {
            str = fetchUrl(store, url, sizeall, time_sec, exception_check, socketTimeout);
            if (str.length() <= 0) {
                return "";
            }
            if (xmlHandler != null) {
                // A fresh namespace-aware parser is created for each attempt.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser sp = factory.newSAXParser();
                Reader oReader = new StringReader(str);
                InputSource is = new InputSource(oReader);
                sp.parse(is, xmlHandler);
                // Even well-formed XML is rejected when the handler reports it invalid, which
                // makes getXmlWithRetry move on to the next endpoint.
                if (!xmlHandler.isValid()) {
                    AppLog.logMessage("GetXMLFromURLStaticInternalWithXML !xmlHandler.isValid() " + url);
                    return "";
                }
            }
        } catch (Exception e) {
            AppLog.logException("GetXMLFromURLStaticInternalWithXML " + url, e);
            str = "";
        }
        return str;
    }

    // Checksum of the 14-digit origin timestamp, sent as the "UA-B" header.
    private static String computeChecksum(String originString) {
        String userChecksum = null;
        if (originString != null) {
            try {
                // Strings of any other length produce no checksum, and then the UA-B header is
                // left out.
                if (originString.length() == 14) {
                    // The 14 digits are split into groups of 3, 3, 3, 2 and 3 characters.
                    Long a = Long.parseLong(originString.substring(0, 3));
                    Long b = Long.parseLong(originString.substring(3, 6));
                    Long c = Long.parseLong(originString.substring(6, 9));
                    Long d = Long.parseLong(originString.substring(9, 11));
                    Long e = Long.parseLong(originString.substring(11, 14));
                    // The result is b*e + d*d*d*4 + a*5 + b*b*9 + (c/10)^3*3 + 3, using integer
                    // division. Groups 1, 2, 345, 6 and 7 give 14 + 864 + 5 + 36 + 117912 + 3 =
                    // 118834.
                    long res = (b.longValue() * e.longValue()) + (((d.longValue() * d.longValue()) * (d.longValue() * 4)) + ((a.longValue() * 5) + ((b.longValue() * b.longValue()) * 9) + ((c.longValue() / 10) * (c.longValue() / 10) * (c.longValue() / 10) * 3))) + 3;
                    userChecksum = Long.valueOf(res).toString();
                }
            } catch (Exception e2) {
                userChecksum = null;
            }
        }
        return userChecksum;
    }
}
