package cn.zalsazo.maibaoxian.web;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web pages (WebActivity, ElectriDetailFragment); no page of the app
 * needs more than what WebChromeClient does.
 */
public class BrokerChromeClient extends WebChromeClient {
}
