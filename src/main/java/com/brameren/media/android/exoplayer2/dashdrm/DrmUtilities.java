/*
 * Decides whether a DASH stream needs Widevine DRM. It downloads the manifest, reads a license
 * server URL from a ContentProtection attribute, and builds a DefaultDrmSessionManager only when
 * that URL is non-empty. Parser, network and XPath failures all end in a null manager. Callers
 * therefore see a session manager or null, plus UnsupportedDrmException when the device cannot
 * create the Widevine media DRM.
 */
package com.brameren.media.android.exoplayer2.dashdrm;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.brameren.environment.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class DrmUtilities {

    private static final String TAG = DrmUtilities.class.getSimpleName();

    private static final UUID DRM_TYPE = C.WIDEVINE_UUID;
    /**
     * Absolute path to a custom attribute. When several adaptation sets carry it, string
     * evaluation returns only the first match in document order.
     */
    private static final String WIDEVINE_LICENSE_PATH = "/MPD/Period/AdaptationSet/ContentProtection/@widevineLicenseServerUrl";

    private DrmUtilities() {
    }

    /**
     * Try to extract the Widevine license server url from the manifest.
     *
     * @param url - manifest url
     * @return decoded license url, empty if the manifest does not contain it, or null if the XPath evaluation fails
     */
    static String extractWidevineLicenseUrl(String url) throws ParserConfigurationException, IOException, SAXException {
        try {
            Logger.debug(TAG, "Try to parse DRM license from [" + url + "]");
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities of the downloaded manifest
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignore) {
                // Feature not supported by the platform parser
            }
            documentBuilderFactory.setExpandEntityReferences(false);
            // parse(String) treats the argument as a URI, so the manifest is downloaded here,
            // separately from the load DashMediaSource makes for playback.
            Document document = documentBuilderFactory.newDocumentBuilder().parse(url);
            // A missing attribute evaluates to an empty string rather than an exception.
            // URLDecoder then turns percent escapes back into characters and each '+' into a
            // space.
            return URLDecoder.decode(XPathFactory.newInstance().newXPath().evaluate(WIDEVINE_LICENSE_PATH, document),
                    "UTF-8");
        } catch (XPathExpressionException ignore) {
            Logger.debug(TAG, "Widevine license url not found");
            return null;
        }
    }

    static DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(String url, String userAgent,
                                                                           Handler mainHandler, DefaultDrmSessionManager.EventListener eventListener)
            throws UnsupportedDrmException {
        String drmLicenseUrl;
        try {
            drmLicenseUrl = extractWidevineLicenseUrl(url);
        } catch (ParserConfigurationException | SAXException e) {
            Logger.error(TAG, "Check manifest DRM license parser configuration", e);
            drmLicenseUrl = null;
        } catch (IOException e) {
            Logger.warn(TAG, "Cannot access manifest file: [" + url + "]", e);
            drmLicenseUrl = null;
        }
        // Null and empty both mean no license server, so the caller builds the player without DRM.
        if (drmLicenseUrl != null && !drmLicenseUrl.isEmpty()) {
            Logger.debug(TAG, "DRM license url: [" + drmLicenseUrl + "]");
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmLicenseUrl, new DefaultHttpDataSourceFactory(userAgent));
            // The manager receives the wrapper, not the HTTP callback directly.
            JsonExpectedMediaDrmCallback jsonDrmCallback = new JsonExpectedMediaDrmCallback(drmCallback);
            // The null argument is the optional key request parameters. Events go to eventListener
            // on mainHandler, which DashDrmPlayerFactory fills with its worker handler.
            return new DefaultDrmSessionManager<>(DRM_TYPE,
                    FrameworkMediaDrm.newInstance(DRM_TYPE), jsonDrmCallback, null, mainHandler, eventListener);
        }
        Logger.debug(TAG, "There is no license url for constructing DRM session manager");
        return null;
    }

}
