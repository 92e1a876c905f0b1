package com.galtenor.lbsdk.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.galtenor.lbsdk.ssl.TlsSocketFactory;
import com.galtenor.lbsdk.settings.SettingsModule;
import com.galtenor.lbsdk.log.Logger;
import com.galtenor.lbsdk.module.BaseModule;
import com.galtenor.lbsdk.invoke.ReflectInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NetworkClient extends BaseModule {

    private String rewriteUrlForDomain(Context ctx, String url) {
        int domainType = ((SettingsModule) getModule("GlobalSettings")).getRegion();
        String oldDomain;
        String newDomain;
        // switch to https and to the host that serves it for the current region
        if (domainType == 2) {
            url = url.replace("http://", "https://");
            oldDomain = "region.service-one.example";
            newDomain = "regionssl.service-one.example";
        } else {
            url = url.replace("http://", "https://");
            oldDomain = ".service-two.example";
            newDomain = ".service-three.example";
        }

        return url.replace(oldDomain, newDomain);
    }

    private String resolveUrl(String defaultUrl, String type, String remoteUrl) {
        Context context = getContext();
        ReflectInvoker invoker = new ReflectInvoker("com.galtenor.lbsdk.base.BaseUtil", context);
        Object util = invoker.invokeStatic("getInstance", new Class[]{Context.class}, context);
        invoker.invokeNoArgs(util, "checkDomain");
        if (type == null) {
            type = "r";
        }
        String urlRoot = (String) invoker.invoke(util, "getUrlRoot", new Class[]{String.class}, new Object[]{type});
        return remoteUrl.replace(defaultUrl, urlRoot);
    }

    private HttpURLConnection configureConnection(HttpURLConnection connection, boolean useTlsFactory) {
        if (connection instanceof HttpsURLConnection) {
            if (useTlsFactory) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
            }
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifierFor(connection.getURL().getHost()));
        }
        return connection;
    }

    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (true) {
            int n = in.read(buf);
            if (-1 == n) {
                break;
            }
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static byte[] xorBytes(byte[] data) {
        // key used to XOR-decode the bundled certificate files
        byte[] key = new byte[]{0, 0, 0};
        byte[] res = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            res[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return res;
    }

    private static InputStream toInputStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    private static HostnameVerifier hostnameVerifierFor(String host) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
        };
    }

    private static SSLContext buildSslContext(Context ctx, String certName) {
        SSLContext sslContext = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            String assetPath = "lebian/crt" + File.separator + certName + ".bin";
            AssetManager assetManager = ctx.getAssets();
            InputStream assetIn = assetManager.open(assetPath);
            byte[] raw = readAllBytes(assetIn);
            byte[] decoded = xorBytes(raw);
            InputStream decodedStream = toInputStream(decoded);

            Certificate ca = certFactory.generateCertificate(decodedStream);
            decodedStream.close();

            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(null, null);
            keystore.setCertificateEntry("ca", ca);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(keystore, null);
            KeyManager[] keyManagers = kmf.getKeyManagers();

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(keystore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            sslContext = SSLContext.getInstance("TLSv1", "AndroidOpenSSL");
            sslContext.init(keyManagers, trustManagers, null);

            return sslContext;
        } catch (Exception e) {
            Logger.logThrowable("NetworkUtil", e);
            return sslContext;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getSslMode() {
        return ((SettingsModule) getModule("GlobalSettings")).getSslMode();
    }

    public HttpResult fetch(String url, Context ctx) {
        return fetchWithFallback(null, null, url, ctx);
    }

    public HttpResult fetchWithSuffix(String url, Context ctx, String optionalSuffix) {
        return doHttpRequest(null, null, url, ctx, optionalSuffix);
    }

    public HttpResult fetchWithFallback(String defaultUrl, String type,
                                                  String url, Context ctx) {
        String suffix;
        int aishengjiIdx = url.indexOf("aishengji");
        if (aishengjiIdx == -1) {
            int dotIdx = url.indexOf(".");
            suffix = url.substring(dotIdx + 1, Math.min(dotIdx + 5, url.length()));
        } else {
            suffix = "aishengji";
        }
        if (url.startsWith("https://")) {
            return doHttpsRequest(defaultUrl, type, url, ctx, suffix);
        }
        return doHttpRequest(defaultUrl, type, url, ctx, suffix);
    }

    public HttpResult doHttpRequest(String defaultUrl, String type,
                                                  String url, Context ctx, String optionalSuffix) {
        HttpResult result = new HttpResult();
        result.responseCode = -1;
        HttpURLConnection con = null;
        try {
            URL realUrl = new URL(url);
            con = (HttpURLConnection) realUrl.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(60000);  // 60s
            con.setReadTimeout(60000);     // 60s
            result.responseCode = con.getResponseCode();
            Logger.logFormat("NetworkUtil", "responseCode=%d, url=%s", result.responseCode, realUrl);
            if (result.responseCode == 200) {
                byte[] buf = new byte[1024];
                InputStream in = con.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while (true) {
                    int n = in.read(buf);
                    if (n == -1) {
                        break;
                    }
                    bytes.write(buf, 0, n);
                }
                result.response = new String(bytes.toByteArray());
                Logger.logFormat("NetworkUtil", "response=%s", result.response);
                in.close();
                bytes.close();
            }
        } catch (Exception e) {
            Logger.logFormat("NetworkUtil", "url=%s, e=%s", url, e.toString());
            if (e.toString().toLowerCase().contains("cleartext")) {
                String s = rewriteUrlForDomain(ctx, url);
                Logger.logFormat("NetworkUtil", "reqHttp: change url to https");
                result = fetchHttpsWithSuffix(s, ctx, optionalSuffix);
            } else {
                Logger.logThrowable("NetworkUtil", e);
                if (defaultUrl != null) {
                    String s = resolveUrl(defaultUrl, type, url);
                    result = fetchWithSuffix(s, ctx, optionalSuffix);
                }
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    public HttpURLConnection openConnection(URL url, Context ctx) throws IOException {
        boolean isHttps = url.getProtocol().startsWith("https");
        if (isHttps && !url.getHost().contains(".service-three.example") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && !(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
            Logger.log("NetworkUtil", HttpsURLConnection.getDefaultSSLSocketFactory().getClass().toString());
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
        }
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        if (url.getProtocol().startsWith("https")) {
            return configureConnection(con, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        }
        return con;
    }

    public boolean isNetworkAvailable(Context ctx) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(ctx);
        // only Wi-Fi or Ethernet connections count
        return activeNetwork != null && activeNetwork.isConnected()
                && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public HttpResult fetchHttpsWithSuffix(String url, Context ctx, String optionalSuffix) {
        return doHttpsRequest(null, null, url, ctx, optionalSuffix);
    }

    public HttpResult doHttpsRequest(
            String defaultUrl, String type, String url, Context ctx,
            String optionalSuffix) {
        HttpResult result = new HttpResult();
        result.responseCode = -1;
        HttpsURLConnection con = null;
        try {
            URL realUrl;
            if (getSslMode() == 1) {
                SSLContext sslContext = buildSslContext(ctx, optionalSuffix);
                if (sslContext == null) {
                    throw new RuntimeException("Self Certificate Error");
                }
                realUrl = new URL(url);
                con = (HttpsURLConnection) realUrl.openConnection();
                con.setSSLSocketFactory(sslContext.getSocketFactory());
                con.setHostnameVerifier(hostnameVerifierFor(realUrl.getHost()));
            } else {
                realUrl = new URL(url);
                con = (HttpsURLConnection) realUrl.openConnection();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    con.setSSLSocketFactory(new TlsSocketFactory());
                }
            }
            con.setRequestMethod("GET");
            con.setConnectTimeout(60000); // 60s
            con.setReadTimeout(60000); // 60s
            result.responseCode = con.getResponseCode();
            Logger.logFormat("NetworkUtil", "responseCode=%d, url=%s", result.responseCode, realUrl);
            if (result.responseCode == 200) {
                byte[] buf = new byte[1024];
                InputStream in = con.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while (true) {
                    int n = in.read(buf);
                    if (n == -1) {
                        break;
                    }
                    bytes.write(buf, 0, n);
                }
                result.response = new String(bytes.toByteArray());
                Logger.logFormat("NetworkUtil", "response=%s", result.response);
                in.close();
                bytes.close();
            }
        } catch (Exception e) {
            Logger.logFormat("NetworkUtil", "url=%s", url);
            Logger.logThrowable("NetworkUtil", e);
            if (defaultUrl != null) {
                url = resolveUrl(defaultUrl, type, url);
                result = fetchHttpsWithSuffix(url, ctx, optionalSuffix);
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    public boolean hasNetwork(Context ctx) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(ctx);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
